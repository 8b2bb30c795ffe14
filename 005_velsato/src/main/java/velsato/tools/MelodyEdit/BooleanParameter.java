/*
 * Boolean kind of AliasedType whose values are Boolean objects. Text is converted first through
 * the alias table, if there is one, and otherwise by Java's parseBoolean. Formatting validates the
 * value before printing "true" or "false". Numeric set restrictions are refused, and an unset
 * value reads as FALSE.
 */
package velsato.tools.MelodyEdit;

public class BooleanParameter extends AliasedType
{
   public BooleanParameter()
   {
         super();
   }
   
   public BooleanParameter(String sName,String sHelp,int iFlags)
   {
      this();
      init(sName,sHelp,iFlags);
   }
   
   public static BooleanAttribute createBooleanAttribute()
   {
      return new BooleanAttribute();
   }

   
   @Override
   public final void reset()
   {
   }
   
   @Override
   public final Object getDefaultValue()
   {
      return Boolean.FALSE;
   }

   @Override
   public final Object fromString(String localized)
   	throws ValueException
   {
    Object value=null;

    if (aliases != null)
    {
     // An alias match wins, so a localized word mapped in the table returns its mapped object
     // without any parsing.
     value = aliases.lookup(localized);
    }
    
    if (value==null)
    {
     try
     {
      // parseBoolean gives true only for "true" in any case; any other text, including null,
      // becomes FALSE.
      value = java.lang.Boolean.parseBoolean(localized)?Boolean.TRUE:Boolean.FALSE;
     }
     catch (java.lang.NumberFormatException nfe)
     {
      throw new ValueFormatException("Not a boolean value: '"+localized+"'");
     }
    }
    
    return value;
   }

   @Override
   public final String formatValue(Object objValue)
   	throws ValueException
   {
    validate(objValue);
    return String.valueOf(((Boolean)objValue).booleanValue());
   }

   @Override
   public final Object toBoolean(Object value)
   	throws ValueException
   {
   	return (Boolean)value;
   }

   @Override
   public final void validate(Object value)
   	throws ValueException
   {
    if (value==null || !(value instanceof java.lang.Boolean))
    {
     throw new ValueException("Not a boolean value: "+name+" = "+value);
    }
   }
   
   
   public final void load(NumberSet set)
      throws UnsupportedRestrictionException
   {
   	// Always throws, so no NumberSet restriction can be attached to a boolean parameter.
   	throw new UnsupportedRestrictionException("Unsupported restriction: "+set+
      										", for: "+name);
   }

   public final Object copyValue(Object value)
   {
   	return new Boolean(((Boolean)value).booleanValue());
   }
   
   
   @Override
   public final Object getValue()
   	throws ValueException
   {
   	Object value = super.getValue();
      
   	// A null from the base class becomes FALSE, so callers of getValue never receive null.
   	if (value == null) return Boolean.FALSE;
   	else return value;
   }
   
   @Override
   public final AliasTable createBuilder()
      {
         return createBooleanAttribute();
      }
}
