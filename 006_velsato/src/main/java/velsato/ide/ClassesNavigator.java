package velsato.ide;

import java.util.List;

import velsato.editor.JavaClassItem;
import velsato.framework.frame.INavigatorManager;
import velsato.util.project.AbstractProjectLayer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Navigator of the project's "classes" layer: the compiled and included classes by package.
 */
public final class ClassesNavigator extends AbstractFileNavigator implements ProjectNavigator {

  public ClassesNavigator(Composite parent, INavigatorManager manager) {
    super(parent, manager);
    m_contents.setContentProvider(m_contentProvider = new ProjectTreeContentProvider(this));
    m_labelProvider = new NavigatorLabelProvider(this);
    m_contents.setLabelProvider(m_labelProvider);
  }

  @Override
  public Menu createMenu() {
    // Runs from the base constructor; the base menu adds the actions set here.
    propertiesAction = new PropertiesAction(this);
    mainClassAction = new Action(m_resourceBundle.getString("menu.main.class"), Action.AS_CHECK_BOX) {
      @Override
      public final void run() {
        setMainClass(isChecked());
      }
    };
    return super.createMenu();
  }

  @Override
  public AbstractProjectLayer createProjectLayer() {
    return m_project.getProjectLayer("classes");
  }

  /**
   * A selected class with a main method.
   */
  @Override
  public String getSelectedMainClassName() {
    List selection = getSelection();
    if(selection != null && selection.size() == 1 && selection.get(0) instanceof JavaClassItem) {
      JavaClassItem item = (JavaClassItem)selection.get(0);
      if(item.hasMainMethod()) {
        return item.getQualifiedName();
      }
    }
    return null;
  }

  @Override
  public boolean setMainClass(boolean on) {
    return applyMainClass(on);
  }

  public String getID() {
    return "classes";
  }

  public String getDescription() {
    return m_resourceBundle.getString("navigator.classes");
  }

  public Image getImage() {
    return m_labelProvider.getIcon("*CLASS*");
  }
}
