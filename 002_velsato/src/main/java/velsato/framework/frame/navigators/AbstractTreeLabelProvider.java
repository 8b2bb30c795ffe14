package velsato.framework.frame.navigators;

/**
 * Label providers provide the Strings and Images which are
 * to be displayed in the tree for a given object (resource).
 */
public abstract class AbstractTreeLabelProvider extends AbstractLabelProvider
{
  /**
   * Creates a new label provider.
   * 
   * @param navigator the navigator for which this class provides labels
   */
  public AbstractTreeLabelProvider(INavigator navigator)
  {
    // The navigator is passed straight to AbstractLabelProvider. This class adds no behaviour of
    // its own.
    super(navigator);
  }

}
