/*
 * View adapter for the terminal console. Each openInternal call builds a new Configuration view
 * for the given frame and keeps it as the current view, so later project changes reach it. A
 * project set before the view opens is applied when it opens.
 */
package velsato.ide;

import velsato.framework.frame.INavigatorManager;
import velsato.framework.view.AbstractInternalViewAdapter;
import velsato.framework.view.AbstractView;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundleFactory;

public final class TerminalViewAdapter extends AbstractInternalViewAdapter {
  /**
   * Loaded once for the class from the terminal bundle and returned by getName, while
   * getDisplayName reads the terminal key from the instance bundle.
   */
  public final static String consoleLabel = ResourceBundleFactory
    .getResourceBundle("velsato.editors.terminal").getString("menu.console");
  private INavigatorManager navigatorManager;
  private Configuration terminalView;
  private LinkerFactory context;

  public TerminalViewAdapter(
    final INavigatorManager navigatorManager,
    final LinkerFactory context
  ) {
    this.navigatorManager = navigatorManager;
    this.context = context;
  }

  public final String getName() {
    return consoleLabel;
  }

  public final String getIconName() {
    return "console.gif";
  }

  public final String getResourcePath() {
    return "velsato.editors.terminal";
  }

  public final String getDisplayName() {
    return m_resourceBundle.getString("terminal");
  }

  public final AbstractView openInternal(IViewFrame frame) throws
  ViewException {
    terminalView = new Configuration(
      frame, this.preferences, navigatorManager, context
    );
    if (m_project != null) {
      terminalView.setProject(m_project);
    }
    return terminalView;
  }

  public final void setProject(Project project) throws ViewException {
    // Super stores the project first, so m_project already holds it when it is forwarded to the
    // view.
    super.setProject(project);
    if (terminalView != null) {
      terminalView.setProject(m_project);
    }
  }
}
