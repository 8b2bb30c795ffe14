package velsato.editor;

/**
 * <p>A meta-type representing 0 or more instances of the contained type.</p>
 */
public final class ListType extends BaseType {

// Attributes ///////////////////////////////////////////////////////

  /**
   * <p>The type of data which is accepted into this list.</p><p>By
   * default this value is <code>ObixContract.DEFAULT</code>.</p>
   */
  public ObixContract type;

  /**
   * <p>The minimum size this list must have.</p><p>This value is
   * <code>0</code> by default.</p>
   */
  public int min;

  /**
   * <p>The maximum size of this list.</p><p>This value is unlimited by
   * default (<code>Integer.MAX_VALUE</code>).</p>
   */
  public int max;

// Method: Kind /////////////////////////////////////////////////////

  /**
   * <p>This method always returns the value <code>"list"</code></p>
   */
  public final String getTypeName() { return "list"; }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  public final void setType(ObixContract type) {
    // A null type falls back to ObixContract.DEFAULT, so type is never null after this.
    this.type = (type == null)?ObixContract.DEFAULT:type;
  }

  public final void setMin(int min) {
    // Only negative values are rejected. Nothing here checks min against max.
    if (min < 0) throw new IllegalArgumentException("min < 0");
    this.min = min;
  }

  public final void setMax(int max) {
    if (max < 0) throw new IllegalArgumentException("max < 0");
    this.max = max;
  }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  private final void reset() {
    // The defaults are 0 and Integer.MAX_VALUE, meaning any size is accepted.
    min = 0;
    max = Integer.MAX_VALUE;
  }

  private ListType(String name, ObixContract type) {
    super(name);
    reset();
    // reset runs before setType, so a new list starts with defaults and type DEFAULT.
    setType(type);
  }

  public ListType() { this(null, null); }

}
