/*
 * Abstract editor holding a value of a BaseType, where subclasses implement setValue and
 * computeValue, and toString formats the computed value.
 */
package velsato.tools.FontEdit;

public abstract class ValueEditor extends TypedElement {
    public NameRegistry formatter;
    public Object value;
    
    public ValueEditor(BaseType type) {
        super(type);
    }
    
    /**
     * An unset value falls back to the type's default, or to null if the default fails.
     */
    public final Object getValue() {
        if (value != null)
            return value;
        else
            try {
                return type.getDefaultValue();
            } catch (TypeException e) {
                return null;
            }
    }
    
    public abstract void setValue(Object value) throws TypeException;
        
    public abstract Object computeValue();
    
    @Override
    public String toString() {
    	return format(computeValue());
    }
    
    /**
     * Naming tries the editor's formatter, then the type's nameRegistry, then valueToString; null
     * input gives "", and a failing conversion returns null.
     */
    public String format(Object theValue) {
        if (theValue == null)
            return "";
            
        String result = null;
        
        if (formatter != null) {
            result = formatter.nameOf(theValue);
        }
        NameRegistry format;
        if (result == null && (format = ((BaseType)type).nameRegistry) != null) {
            result = format.nameOf(theValue);
        }
        if (result == null) {
            try {
                result = ((BaseType)type).valueToString(theValue);
            } catch (Exception ex) {
                // ignore, result = null
            }
        }
        return result; 
    }
}
