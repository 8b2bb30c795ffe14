/*
 * Stores a single value that an AliasedType checks and converts, and notifies listeners with event
 * kind 1 only when the stored value really changes.
 */
package velsato.tools.MelodyEdit;

public final class ValueProperty extends AbstractProperty {
  public Object value = null;

  public ValueProperty(AliasedType type) {
    super(type);
    this.value = defaultValue();
  }

  /**
   * The raw value is checked, converted, and then checked again, so both forms must pass; a
   * ValueException thrown here leaves the old value in place.
   */
  public final void setValue(final Object value) throws ValueException {
    ((AliasedType) type).check(value);
    Object converted = ((AliasedType) type).convert(value);
    ((AliasedType) type).check(converted);
    Object oldValue = this.value;
    this.value = converted;
    // Compares in a null-safe way with equals, so setting a value equal to the current one fires
    // nothing.
    if ((oldValue == null && this.value != null)
        || (oldValue != null && this.value == null)
        || (oldValue != null && this.value != null && !oldValue
            .equals(this.value)))
      fire(1);
  }

  public final void commit() throws ValueException {
    ((AliasedType) type).check(value);
  }

  public final Object getValue() {
    return value;
  }

  /**
   * Copies value and, when present, initialValue through the type's copyValue.
   */
  private ValueProperty duplicate() {
    ValueProperty clone = new ValueProperty((AliasedType) type);
    clone.value = type.copyValue(value);
    if (initialValue != null)
      clone.initialValue = type.copyValue(initialValue);
    return clone;
  }

  public final NotifyingItem copy() {
    return duplicate();
  }

  public final Object clone() throws CloneNotSupportedException {
    return duplicate();
  }

}
