/*
 * Declares a final checked exception that either carries no text or passes a message on to
 * Exception.
 */
package velsato.editor;

public final class ConfigurationException2 extends Exception {

   private static final long serialVersionUID = 1L;

   public ConfigurationException2() { }
   
   public ConfigurationException2( String message ) {
      super( message );
   }

}
