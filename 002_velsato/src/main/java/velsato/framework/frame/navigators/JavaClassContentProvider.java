package velsato.framework.frame.navigators;

/**
 * 
 *         Content Providers provide the data structure that is to be displayed within the table
 *         navigator. This content provider is responsible to provide a treeview for java classes
 *         including packages.
 */
public class JavaClassContentProvider extends AbstractTreeContentProvider
{
  /**
   * Creates a new content provider.
   */
  public JavaClassContentProvider()
  {
    // No navigator is given, so the inherited parent field stays null for this provider.
    super(null);
  }
}
