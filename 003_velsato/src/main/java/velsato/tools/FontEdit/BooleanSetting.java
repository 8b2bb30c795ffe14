package velsato.tools.FontEdit;

/** Registry entry setter for boolean values. */
public final class BooleanSetting extends NameRegistry {

   /**
    * Stores status in the registry under name.
    */
   public final void setBoolean (Boolean status, String name) {
      register (status, name);        
   }
}
