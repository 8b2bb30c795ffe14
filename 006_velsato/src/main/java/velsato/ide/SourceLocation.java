package velsato.ide;

import velsato.util.plugin.linker.SourcePosition;

/**
 * This class represents a Sourceposition inside an opened file.
 */
public final class SourceLocation
{
  public String label;
  private SourcePosition position;

  /**
   * Constructs the location from a source position and a label.
   *
   * @param p_info SourcePosition (with internal filename)
   * @param p_label String
   */
  public SourceLocation(final SourcePosition p_info, final String p_label) {
    // Every getter delegates to position, so a null position makes them throw.
    position = p_info;
    label = p_label;
  }

    /**
     * Creates an appropriate string for the source position
     */
    @Override
    public final String toString() {
        // For example, class Foo, method bar and line 12 gives "Sourceline: Foo#bar(12)".
        return "Sourceline: " + position.getClassName() + '#'
     + position.getMethod() + '('
     + position.getLine() + ')';
    }

    /**
     * Returns the linenumber
     * @return int
     */
    public final int getLine() {
        return position.getLine();
    }

    /**
     * Returns the name of the method containing this position
     * @return String
     */
    public final String getMethodName() {
        return position.getMethod();

    }

    /**
     * Returns the name of the class containing this position
     * @return String
     */
    public final String getClassName() {
        return position.getClassName();
    }

    /**
     * Returns the name of the filename
     * @return String
     */
    public final String getFileName() {
        return position.getFileName();
    }

}
