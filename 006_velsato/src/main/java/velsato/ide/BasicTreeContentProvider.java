package velsato.ide;

import velsato.framework.frame.navigators.AbstractTreeContentProvider;

/**
 * Basic content provider for navigator trees.
 */
public final class BasicTreeContentProvider extends AbstractTreeContentProvider {

  /**
   * Default constructor using the NavigatorData of the parent.
   * @param navigator The corresponding Navigator.
   */
  public BasicTreeContentProvider(final AbstractProjectNavigator navigator) {
    // Adds nothing to the base provider; all tree behaviour is inherited.
    super(navigator);
  }
}
