package velsato.tools.PictureEdit;

import java.lang.reflect.Array;

/**
 * This class defines an editable value in a parameter declaration. It contains
 * an array of values for the parameter elements.
 *
 */
public final class ArrayValue extends EditableValue {

  /**
   * An array containing the values of each element.
   */
  public Object array;

  /**
   * Creates a new parameter configuration value without elements.
   *
   * @param param  the parameter of this
   * parameter configuration
   */
  public ArrayValue(AbstractParameter param) {
    super(param);
  }

  /**
   * Formats all elements of the given array, separated by semicolons.
   *
   * @return the formatted elements, or <code>null
   * </code> if <code>value</code> is not a non-empty array
   */
  @Override
  public final String format(Object value) {
    // The result stays null for null, non-array or zero-length input.
    String s = null;
    if (value != null && value.getClass().isArray()) {

      for (int i = 0, limit = Array.getLength(value); i < limit; ++i) {
        Object element = Array.get(value, i);
        String formattedElement = null;

        // Each element tries the converter first, then the parameter's binding name, then the
        // parameter's own formatting. Any exception from formatValue is dropped.
        if (converter != null) {
          formattedElement = converter.format(element);
        }
        if (formattedElement == null) {
          ObjectNameMap binding = ((AbstractParameter) target).binding;
          if (binding != null) {
            formattedElement = binding.nameOf(element);
          }
        }
        if (formattedElement == null) {
          try {
            formattedElement = ((AbstractParameter) target).formatValue(element);

          } catch (Exception e) {
          }
        }
        // Example: elements formatted as "1" and "2" give "1;2".
        s = s == null
            ? formattedElement
            : s + ";" + formattedElement;
      }
    }
    return s;
  }

  /**
   * Sets the array value of this parameter configuration. The
   * previous value is restored if the new one cannot be prepared.
   *
   * @param newValue  the reference to a value array
   */
  @Override
  public final void setValue(Object newValue) throws PictureEditException {

    // The old array is restored if prepare or fireChange throws PictureEditException, and the
    // exception is rethrown.
    Object oldArray = array;
    array = newValue;

    try {
      prepare();
      fireChange(1);

    } catch (PictureEditException configEx) {
      array = oldArray;
      throw configEx;
    }
  }

  /**
   * Prepares the elements of this parameter configuration. Replaces a
   * single element value by an array of <code>mode</code> elements.
   * Invokes the <code>setValidatedValue</code> method of the parameter
   * for each element value.
   *
   * @throws PictureEditException  when any of the elements of this
   * configuration cannot be edited
   */
  @Override
  public final void prepare()
      throws PictureEditException {

    if (array != null) {
      if (!array.getClass().isArray()) {
        // Example: mode 3 and value x give [x, x, x], with the class of x as element type. Mode 0
        // gives an empty array, and a negative mode makes Array.newInstance throw
        // NegativeArraySizeException.
        int mode = ((AbstractParameter) target).mode;
        Object bindingArray = Array.newInstance(array.getClass(), mode);
        for (int i = 0; i < mode; ++i)
          Array.set(bindingArray, i, array);

        array = bindingArray;
      }
    }
    if (array != null) {
      // Every element is validated in order; the first element that is rejected ends the loop with
      // its exception.
      for (int i = 0, limit = Array.getLength(array); i < limit; ++i)
        ((AbstractParameter) target).setValidatedValue(Array.get(array, i));
    }
  }

  /**
   * Retrieves the element array of this parameter configuration.
   *
   * @return the internal element array of this parameter configuration
   */
  @Override
  public final Object getValue() {
    // Returns the internal array itself, so changes made by the caller affect this value.
    return array;
  }

  // --- Copyable interface ------
  /**
   * Creates and returns a copy of this object.
   *
   * @return a copy of this parameter configuration
   */
  @Override
  public final Copyable snapshot() {
    return copy();
  }

  /**
   * The element type of the copy comes from the first element. If that is missing or null, the
   * parameter's current value is used, and Object otherwise. Each copied element must fit that
   * type.
   */
  private ArrayValue copy() {
    ArrayValue copy = new ArrayValue((AbstractParameter) target);
    if (array != null) {
      Object firstElement = null;
      int length = Array.getLength(array);

      if (length > 0) {
        firstElement = Array.get(array, 0);
      }
      if (firstElement == null) {

        try {
          firstElement = ((AbstractParameter) target).getValue();
        } catch (PictureEditException e) {
        }
      }
      Class componentType = firstElement == null
          ? Object.class
          : firstElement.getClass();

      Object array2 = Array.newInstance(componentType, length);
      for (int i = 0; i < length; i++) {
        // Elements are copied through copyValue, not shared with this value.
        Array.set(array2, i, ((AbstractParameter) target).copyValue(Array.get(array, i)));
      }
      copy.array = array2;
    }

    return copy;
  }

  @Override
  public final Object clone()
      throws CloneNotSupportedException {

    // Makes the same copy as snapshot; super.clone is never called.
    return copy();
  }

}
