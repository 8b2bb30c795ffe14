package velsato.ide;

import velsato.framework.frame.navigators.AbstractTreeContentProvider;

/**
 * Content provider for a project explorer tree
 */
public final class ProjectTreeProvider extends AbstractTreeContentProvider {

  /**
   * Class constructor
   */
  public ProjectTreeProvider(ProjectExplorer projectNavi) {
    // All tree behaviour is inherited; only the explorer reference is passed on.
    super(projectNavi);
  }
}
