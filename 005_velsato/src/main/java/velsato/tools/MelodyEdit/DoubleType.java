package velsato.tools.MelodyEdit;

/**
 * The type for <tt>double</tt> values.
 */
public class DoubleType extends AliasedType {

  /**
   * Returns a default <tt>DoubleModel</tt> instance.
   * @return a default model for this kind of type
   */
  public static DoubleModel createDefault() {
    DoubleModel def = new DoubleModel();

    return def;
  }

  /**
   * Sets up this type. Does nothing here.
   */
  @Override
  public final void initialize() {
  }

  /**
   * Get a neutral element for this type as a Java object.
   * The semantics of the neutral element refer to equality.
   * @return a neutral element
   */
  @Override
  public final Object getNeutralElement() { return new Double(0); }

  /**
   * Returns a <tt>Double</tt> object which matches the given String.
   * 
   * @param text an alias or a decimal number
   */
  @Override
  public final Object parse(String text) throws ValueException {
    Number number = null;
    // Aliases are tried before numeric parsing, so an alias hides a number with the same text.
    // Alias values may be any Number and are widened to double.
    if ((this.aliases != null) && (number = (Number) this.aliases.lookup(text)) != null) {
      return new Double(number.doubleValue());
    }

    try {
      // Double.parseDouble also accepts forms like "1e3", "NaN" and "Infinity" with surrounding
      // whitespace. A null text throws NullPointerException, which is not caught here.
      return new Double(Double.parseDouble(text));
    } catch (NumberFormatException ex) {
      // The text is quoted in the message so empty or blank input stays visible.
      throw new ValueFormatException("Not a double value: '" + text + "'");
    }
  }

  /**
   * Returns a String representation of the given value after checking it.
   * @param value to be formated
   * @return a String representation of the given instance 
   * @see #parse
   */
  @Override
  public final String format(Object value) throws ValueException {
    check(value);
    // String.valueOf gives Java's double form, e.g. "1.0", which parse() reads back.
    return String.valueOf(value);
  }

  @Override
  public final Object convert(Object value) throws ValueException {
    // Any Number is accepted; long values above 2^53 lose precision when converted.
    return new Double(((Number)value).doubleValue());
  }

  /**
   * Checks whether the given object can be considered an instance of this
   * type at all.
   * 
   * This implementation checks whether the object is a non-null
   * <code>Number</code>.
   * @param value Value to be checked
   * @throws ValueException If <tt>value</tt> is not valid
   */
  @Override
  public final void check(Object value) throws ValueException {
    // Any Number passes, not only Double, e.g. an Integer.
    if (value == null || !(value instanceof Number)) {
      throw new ValueException("Not a double value: " + this.name + " = " + value);
    }
  }

  /**
   * Sets an additional restriction for this type. The restriction must be a
   * <code>RangeRestriction</code> or a <code>PlainRenderer</code>.
   *
   * @param r A restriction for this type.
   */
  public final void setRestriction(NumberSet r) throws UnsupportedRestrictionException {
    // Only these two restriction kinds are kept; anything else, null included, throws.
    if ((r instanceof RangeRestriction) || (r instanceof PlainRenderer)) {
      this.restriction = r;
    } else {
      throw new UnsupportedRestrictionException("Unsupported restriction: " + r
          + ", for: " + this.name);
    }
  }

  public final Object copyValue(Object src) {
    // Needs a Double and returns a new instance rather than src itself.
    return new Double(((Double)src).doubleValue());
  }

  /**
   * Returns a default model for this type.
   */
  @Override
  public final AliasTable createModel() {
    return createDefault();
  }

}
