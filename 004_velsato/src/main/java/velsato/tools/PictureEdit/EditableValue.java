package velsato.tools.PictureEdit;

/**
 * An abstract model for editable parameter values.
 * 
 */
public abstract class EditableValue extends Copyable {

/**
 * The value of the parameter. May be <code>null</code> if not set.
 */
public Object value;

/**
 * Optional name map, consulted before the parameter's binding when formatting.
 */
public ObjectNameMap converter;

public EditableValue(final AbstractParameter parameter) {
	super(parameter);
}

/**
 * Determines the best possible value that is suitable for use. This is either
 * the <code>value</code> property, if it is initialized, or the parameter's
 * default value.
 * 
 * @return the currently used value.
 */
public final Object getValueOrDefault() {
  if (value != null)
      return value;
  else {
    try {
        // If the parameter's value cannot be converted, the result is null.
        return parameter.getValue();
    } catch (ConversionException e) {
      return null;
    }
  }
}

public abstract void setValue(Object newValue) throws ConversionException;

public abstract Object getValue();

public String toString() {
	return format(getValue());
}

/**
 * Formats an object using this value's converter, the parameter's binding or
 * the parameter's own formatting, whichever yields a result first.
 * 
 * @param value
 *            the object to format.
 * @return a <code>String</code> that represents the object.
 */
public String format(Object value) {
  // null always formats as an empty string.
  if (value == null) {
      return "";
    }
	
  String rv = null;

	if (converter != null) {
	    rv = converter.nameOf(value);
	}

  if (rv == null) {
      // The parameter must be an AbstractParameter for the cast to succeed.
      ObjectNameMap binding = ((AbstractParameter)parameter).binding;
    
    if (binding != null) {
        rv = binding.nameOf(value);
      }
    }

  if (rv == null) {
    try {
        rv = ((AbstractParameter)parameter).formatValue(value);
    } catch (Exception e) {
        rv = String.valueOf(value);
    }
  }

  // If formatValue fails, the value's own string form is used when neither name map knows
  // the value.
  return rv;
}

}
