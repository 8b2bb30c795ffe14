package velsato.tools.MelodyEdit;

/**
 * A <tt>Resolver</tt> is used to resolve a <tt>ValueHolder</tt> from the
 * content of a project file.
 */
public abstract class Resolver {

  /**
   * The only method of a <tt>Resolver</tt>.
   *
   * @param content the content this <tt>Resolver</tt> should resolve nodes in
   * @return a result produced from the given <tt>content</tt>
   */
  public abstract ValueHolder resolve(ProjectFileContent content);

}
