/*
 * Integer value type: narrows the inherited range to int bounds, resolves text through an optional
 * environment before parsing, and returns every value as an int.
 */
package velsato.tools.FontEdit;

/**
 * The value type of integer values.
 */
public class IntegerEditor extends LongValueType implements Environment
{

   //
   // Constructor
   //
   public IntegerEditor() {
      try {
        this.newRangeRestriction().setRange (
             Integer.valueOf (Integer.MIN_VALUE),
             Integer.valueOf (Integer.MAX_VALUE),
             Integer.valueOf (1), null);
      }
      catch (PointException e) {}	 
   }

    public final Object lookup (String text) throws TypeException {
        Number value;
        // A name bound in the environment wins over parsing; a bound 7L comes back as 7, while
        // unbound "42" parses to 42.
        if (environment != null &&
            (value = (Number)environment.lookup(text)) != null) {
            return value.intValue();
        }

        try {
            return Integer.parseInt (text);
        }
        catch (NumberFormatException e) {
            // Reached for non-numeric text and for out-of-range text such as "3000000000".
            throw new InvalidValueException ("Not a int value: '" + text + "'");
        }
    }

    public final Object getDefaultValue() {
        return 0;
    }

    public final Object copyValue (Object value) {
        return new Integer (((Number)value).intValue());
    }

    public final Object convertValue (Object num) throws TypeException {
        return ((Number) num).intValue();
    }

    /** Возвращает значение типа int */
    public final Object getValue() throws TypeException {
        Number 	value;
	value  = (Number) super.getValue();
	return value.intValue();
    }

    /** Creates and stores a new collection. */
    public final ObjectCollection getRoot() {
        // Each call replaces the stored collection with a new empty one.
        collection = new ObjectCollection();
        return (ObjectCollection)collection;
    }
}
