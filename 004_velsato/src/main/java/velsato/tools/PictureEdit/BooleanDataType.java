package velsato.tools.PictureEdit;

/** DataType implementation for a boolean value. The underlying datatype is
 * a non-nillable Boolean. */
public class BooleanDataType extends AbstractParameter {

  /** Constructs an undefined Boolean type. */
  public BooleanDataType() {}

  /** Constructs a named Boolean type.
   * @param name the parameter name */
  public BooleanDataType(String name, String title, int kind) {
    setup(name, title, kind);
  }

  /** creates the default editor */
  public static BooleanBinding createEditor() {
    return new BooleanBinding();
  }

  /** Does nothing. */
  @Override
  public final void refresh() {
  }

  //===== abstract implementation =====//

  /** get default value */
  @Override
  public final Object getDefaultValue() {
    return Boolean.FALSE;
  }

  /** parse an XML value from text */
  @Override
  public final Object parseValue(String text) throws PictureEditException {
    Object obj;
    // A name known to the binding takes precedence over parsing the text.
    if ((binding != null) && ((obj = binding.objectNamed(text)) != null)) return obj;
    boolean value;
    try {
      // parseBoolean gives false for anything other than "true" in any case, including null;
      // text other than "false" that gave false is not a boolean.
      value = Boolean.parseBoolean(text);
      if (!value && (text != null) && !"false".equalsIgnoreCase(text))
        throw new NumberFormatException(text);
    } catch (NumberFormatException ex) {
      throw new ConfigException("Not a boolean value: '" + text + "'");
    }
    return value;
  }

  /** format a value as text, this method validates the value */
  @Override
  public final String formatValue(Object value) throws PictureEditException {
    // Validates first, so a non-Boolean throws before the cast.
    storeValue(value);
    return String.valueOf((Boolean)value); // unpack and format
  }

  /** return the value as Boolean, this method does not validate the value */
  @Override
  public final Object convertValue(Object value) throws PictureEditException {
    return (Boolean) value;
  }

  /** Validates that the value is a Boolean. */
  @Override
  public final void storeValue(Object value) throws PictureEditException {
    if ((value == null) || !(value instanceof Boolean))
      throw new PictureEditException("Not a boolean value: " + name + " = " + value);
  }

  /** No restriction supported, always throws. */
  public final void read(Restriction restriction) throws RestrictionException {
    throw new RestrictionException("Unsupported restriction: " + restriction + ", for: " + name);
  }

  /** Returns a new Boolean with the same value. */
  public final Object toInternal(Object value) {
    return new Boolean(((Boolean)value).booleanValue());
  }

  /** Get the value, false if unset. */
  @Override
  public final Object getValue() throws PictureEditException {
    Object value = super.getValue();
    // An unset value reads as false, matching getDefaultValue().
    if (value == null) return Boolean.FALSE;
    return value;
  }

  @Override
  public final ObjectNameMap createBinding() {
    return createEditor();
  }
}
