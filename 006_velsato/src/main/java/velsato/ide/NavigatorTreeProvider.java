package velsato.ide;

import velsato.framework.frame.navigators.AbstractTreeContentProvider;

/**
 * Tree Content Provider für einen Navigator.
 */
public final class NavigatorTreeProvider extends AbstractTreeContentProvider {

  /**
   * Adds nothing; all content handling comes from the superclass for the given navigator.
   */
  public NavigatorTreeProvider(AbstractProjectNavigator aNavigator) {
    super(aNavigator);
  }
  
}
