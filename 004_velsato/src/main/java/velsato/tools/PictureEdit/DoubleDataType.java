/*
 * Handles double parameter values: text is parsed to a Double, objects are checked to be Numbers
 * before formatting, and any Number converts to a Double. Restrictions are limited to a RangeSet
 * or a PictureEditPanel, and createBinding hands out a new ConstantReference on each call.
 */
package velsato.tools.PictureEdit;

/**
 * Implementation of the 'double' primitive data type.
 * 
 */
public class DoubleDataType extends AbstractParameter {
    
    public DoubleDataType() {
    }
    
    public static ConstantReference createTypeInfo() {
        return new ConstantReference();
    }
    
    @Override
    public final void refresh() {
    }
    
    @Override
    public final Object getDefaultValue() { 
        return new Double(0.0); 
    }
    
    /**
     * Parse double
     */
    @Override
    public final Object parseValue(String data) throws ConversionException {
        // A set binding gets the first chance to turn the text into a Number; only when it yields
        // null does plain parsing run, so "2.5" then gives 2.5 and "abc" raises
        // ColorFormatException.
        if (binding != null) {
            Number c = (Number)binding.resolve(data);
            if (c != null) {
                return new Double(c.doubleValue());
            }
        }
        try {
            return Double.parseDouble(data);
        } catch (NumberFormatException ne) {
            throw new ColorFormatException("Not a double value: '"+data+"'");
        }
    }
    
    /**
     * Format double
     */
    @Override
    public final String formatValue(Object obj) throws ConversionException {
        // storeValue rejects null and non-Number objects before formatting, so an Integer 3 passes
        // and formats as "3".
        storeValue(obj);
        return String.valueOf(obj);
    }
    
    /**
     * Convert to a Double object.
     */
    @Override
    public final Object convertValue(Object obj) throws ConversionException {
        // Any Number is widened to a Double, e.g. Long 7 becomes 7.0; a non-Number object fails
        // the cast.
        return new Double(((Number)obj).doubleValue());
    }
    
    /**
     * Verify storage type.
     */
    @Override
    public final void storeValue(Object obj) throws ConversionException {
        if (obj == null || ! (obj instanceof Number)) {
            throw new ConversionException("Not a double value: " + name+" = "+obj);
        }
    }
    
    public final void setRestriction(Restriction r) throws RestrictionException {
        if (r instanceof RangeSet || r instanceof PictureEditPanel) {
            restriction = r;
        } else {
            throw new RestrictionException("Unsupported restriction: "+r+", for: "+name);
        }
    }

    public final Object toInternal(final Object o) {
        return new Double(((Double)o).doubleValue());
    }
    
    @Override
    public final TypeFormatter createBinding() {
        
        return createTypeInfo();
         
    }
    
}
