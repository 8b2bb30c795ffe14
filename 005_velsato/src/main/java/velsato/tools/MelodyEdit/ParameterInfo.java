/*
 * Plain holder of one parameter's name, label, numeric type code, default value text and localized
 * restriction map, kept as public mutable fields with no methods.
 */
package velsato.tools.MelodyEdit;

  
  public final class ParameterInfo
  {
    public String name;
    public String label;
    public int type;
    public String defaultValue;
    public LocalizedStringMap restriction;
    
    
    static
    {
      String[] typeNames =
      { "boolean", "int", "String", "MacAdress", "IPAdress" };
      int[] typeCodes =
      { 1, 2, 3, 4, 5 };
    
      char[] accessNames = { 'r', 'w' };
      int[] accessCodes = { 1, 2 };
    }
  }
