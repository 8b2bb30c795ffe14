package velsato.ide;

import java.util.List;

import velsato.framework.frame.INavigatorManager;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Navigator of the project's "simulation" layer: the simulation environments of the project.
 */
public final class SimulationNavigator extends AbstractFileNavigator implements ProjectNavigator {

  public SimulationNavigator(Composite parent, INavigatorManager manager) {
    super(parent, manager);
    m_contents.setContentProvider(m_contentProvider = new BasicTreeContentProvider(this));
    m_labelProvider = new SimulationLabelProvider(this);
    m_contents.setLabelProvider(m_labelProvider);
  }

  @Override
  public Menu createMenu() {
    // Runs from the base constructor; the base menu adds the properties action set here.
    propertiesAction = new PropertiesAction(this);
    mainClassAction = new Action(m_resourceBundle.getString("menu.main.simulation"), Action.AS_CHECK_BOX) {
      @Override
      public final void run() {
        setMainClass(isChecked());
      }
    };
    return super.createMenu();
  }

  @Override
  public AbstractProjectLayer createProjectLayer() {
    return m_project.getProjectLayer("simulation");
  }

  /**
   * A simulation environment is the project's main simulation when its name is the project's
   * main class name.
   */
  @Override
  public String getSelectedMainClassName() {
    List selection = getSelection();
    if(selection != null && selection.size() == 1 && selection.get(0) instanceof IEditableContent) {
      IEditableContent content = (IEditableContent)selection.get(0);
      if("simulation".equals(content.getDomain())) {
        return content.getName();
      }
    }
    return null;
  }

  @Override
  public boolean setMainClass(boolean on) {
    return applyMainClass(on);
  }

  public String getID() {
    return "simulation";
  }

  public String getDescription() {
    return m_resourceBundle.getString("navigator.simulation");
  }

  public Image getImage() {
    return m_labelProvider.getIcon("*SIMULATION*");
  }
}
