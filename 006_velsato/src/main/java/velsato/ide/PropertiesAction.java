package velsato.ide;

import java.util.List;

import velsato.util.project.FileContent;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Opens the properties: of the first selected file of a project tree navigator, or of the project
 * navigator's selection (ProjectTableNavigator.showProperties).
 */
public final class PropertiesAction extends Action
{
 private final AbstractFileNavigator navigator;

 /**
  * The project navigator that shows the properties; null for a tree navigator's action.
  */
 private final ProjectTableNavigator owner;

 /**
  * The resource bundle of the project navigator's action.
  */
 private static final ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
 
 /**
  * Constructor.
  * 
  * @param navigator navigator whose selected file content is shown
  */
 public PropertiesAction(AbstractFileNavigator navigator)
 {
  super();
  this.navigator = navigator;
  this.owner = null;
  setId("properties");
  setEnabled(false);
  setText(AbstractFileNavigator.m_resourceBundle.getString("menu.properties"));
 }

 /**
  * Creates a new, initially disabled action for the given project navigator.
  *
  * @param owner the project navigator
  */
 public PropertiesAction(ProjectTableNavigator owner)
 {
  super();
  this.navigator = null;
  this.owner = owner;
  // The action starts disabled and stays that way until the owner enables it.
  setEnabled(false);
  setText(resources.getString("menu.properties"));
 }

 @Override
 public void run()
 {
  // The project navigator shows its selection's properties; both arguments are passed as null.
  if (owner != null) {
   owner.showProperties(null, null);
   return;
  }
  // Only the first FileContent in the selection gets a dialog; other items are skipped, and
  // without one nothing opens.
  List selection = navigator.getSelection();
  for (Object o: selection) {
   if (o instanceof FileContent) {
    FileContent fc = (FileContent)o;
    PropertiesDialog pd = new PropertiesDialog(navigator.getShell(), fc, navigator.m_project);
    pd.open();
    return;
   }
  }
 }


}
