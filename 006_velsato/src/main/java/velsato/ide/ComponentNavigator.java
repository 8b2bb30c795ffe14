package velsato.ide;

import velsato.framework.frame.INavigatorManager;
import velsato.util.project.AbstractProjectLayer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Navigator of the project's "component" layer: the library components of the project, their files and directories.
 */
public final class ComponentNavigator extends AbstractFileNavigator implements ProjectNavigator {

  public ComponentNavigator(Composite parent, INavigatorManager manager) {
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
    return m_project.getProjectLayer("component");
  }

  /**
   * The component layer has no main class.
   */
  @Override
  public boolean setMainClass(boolean on) {
    return false;
  }

  public String getID() {
    return "component";
  }

  public String getDescription() {
    return m_resourceBundle.getString("navigator.component");
  }

  public Image getImage() {
    return m_imageLoader.getImage("component_navigator.gif");
  }
}
