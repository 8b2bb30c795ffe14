package velsato.tools.MelodyEdit;

/**
 * A <tt>LibraryEntry</tt> is used to store information about an entry of a
 * library.
 */
public final class LibraryEntry {

  /** The path to this node inside the archive. */
  public String path = "";

  /** The title of this entry. */
  public String title = "";

  /**
   * The documentation of this entry.
   */
  public String description = "";

  /**
   * The owner of this entry, if any.
   */
  public Selection owner;

  /** A set of bindings for this node. */
  public OptionSet options = new OptionSet();

  /** The position of this entry. */
  public Point2F position = new Point2F(0,0);

  /**
   * <tt>true</tt> whenever this entry is selected.
   */
  public boolean selected = false;

  /**
   * <tt>true</tt> whenever this entry is visible.
   */
  public boolean visible = false;

  /**
   * <tt>true</tt> whenever this entry is locked, otherwise <tt>false</tt>.
   */
  public boolean locked = false;

  /** The listeners attached to this entry. */
  private ListenerList listeners = new ListenerList();

  /** <tt>true</tt> if this entry has been modified. */
  public boolean modified = false;

  /** <tt>true</tt> if the attached activity is read-only. */
  public boolean readOnly = false;

  /**
   * Sets the path of this entry.
   *
   * @param path the full plain path for the new source
   */
  public final void setPath(String path) {
    // The path is stored before anything is derived from it.
    this.path = path;

    // The path must contain '/'; otherwise indexOf gives -1 and substring throws
    // StringIndexOutOfBoundsException. Only the text before the first slash is taken, e.g.
    // "lib/a/B" gives "lib".
    String jarPath = path.substring(0, path.indexOf('/'));
    jarPath.contains("components.jar");
    jarPath.contains("platform.jar");
  }

  /**
   * Returns a boolean flag to check if there is an owner assigned.
   *
   * @return <tt>true</tt> if there is an owner present
   */
  public final boolean hasOwner() {
    if (owner != null) {
      return true;
    }
    return false;
  }

}
