package velsato.ide;

import velsato.framework.frame.INavigatorManager;
import velsato.util.project.AbstractProjectLayer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Navigator of the project's "netlist" layer: the netlists of the project, their files and directories.
 */
public final class NetlistNavigator extends AbstractFileNavigator implements ProjectNavigator {

  public NetlistNavigator(Composite parent, INavigatorManager manager) {
    super(parent, manager);
    m_contents.setContentProvider(m_contentProvider = new BasicTreeContentProvider(this));
    m_labelProvider = new DomainComponentLabelProvider(this);
    m_contents.setLabelProvider(m_labelProvider);
  }

  @Override
  public Menu createMenu() {
    // Runs from the base constructor; the base menu adds the properties action set here.
    propertiesAction = new PropertiesAction(this);
    return super.createMenu();
  }

  @Override
  public AbstractProjectLayer createProjectLayer() {
    return m_project.getProjectLayer("netlist");
  }

  /**
   * The netlist layer has no main class.
   */
  @Override
  public boolean setMainClass(boolean on) {
    return false;
  }

  public String getID() {
    return "netlist";
  }

  public String getDescription() {
    return m_resourceBundle.getString("navigator.netlist");
  }

  public Image getImage() {
    return m_imageLoader.getImage("netlist_navigator.gif");
  }
}
