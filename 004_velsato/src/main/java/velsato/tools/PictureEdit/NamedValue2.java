package velsato.tools.PictureEdit;

/**
 * A named value, holding a name and its value text.
 */
public final class NamedValue2 implements Persistable {

  /**
   * The name of the value.
   */
  private final String name;

  /**
   * The value.
   */
  private final String value;

  /**
   * Initializes this entry with the given name and value.
   *
   * @param name
   *            the name of this entry.
   * @param value
   *            the value of this entry.
   * @param context
   *            the context of the value declaration, not used
   * @param position
   *            the position of the value declaration, not used
   */
  public NamedValue2(String name, String value, Declaration context,
                    int position) {
    // Only name and value are kept; context and position are dropped, and neither field can change
    // afterwards.
    this.name = name;
    this.value = value;
  }

  /**
   * Retrieves the name of this named value.
   *
   * @return the name of the value.
   */
  public final String getName() {
    return name;
  }

  /**
   * Retrieves the value of this named value item.
   *
   * @return the value of the named value entry.
   */
  public final String getValue() {
    return value;
  }

}
