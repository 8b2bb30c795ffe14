package velsato.ide;

import java.util.List;

import velsato.editor.JavaClassItem;
import velsato.editor.JavaFileContent;
import velsato.framework.frame.INavigatorManager;
import velsato.util.project.AbstractProjectLayer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Navigator of the project's "java" layer: the Java sources by package, with their classes,
 * methods and fields.
 */
public final class JavaNavigator extends AbstractFileNavigator implements ProjectNavigator {

  public JavaNavigator(Composite parent, INavigatorManager manager) {
    super(parent, manager);
    m_contents.setContentProvider(m_contentProvider = new ProjectTreeContentProvider(this));
    m_labelProvider = new JavaLabelProvider(this);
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
    return m_project.getProjectLayer("java");
  }

  /**
   * A selected class with a main method, or the first such class of a selected source.
   */
  @Override
  public String getSelectedMainClassName() {
    List selection = getSelection();
    if(selection == null || selection.size() != 1) {
      return null;
    }
    Object element = selection.get(0);
    JavaClassItem[] classes = null;
    if(element instanceof JavaClassItem) {
      classes = new JavaClassItem[] {(JavaClassItem)element};
    } else if(element instanceof JavaFileContent) {
      classes = ((JavaFileContent)element).getClasses();
    }
    for(int i = 0; classes != null && i < classes.length; i++) {
      if(classes[i].hasMainMethod()) {
        return classes[i].getQualifiedName();
      }
    }
    return null;
  }

  @Override
  public boolean setMainClass(boolean on) {
    return applyMainClass(on);
  }

  public String getID() {
    return "java";
  }

  public String getDescription() {
    return m_resourceBundle.getString("navigator.java");
  }

  public Image getImage() {
    return m_labelProvider.getIcon("*JAVA_SOURCE*");
  }
}
