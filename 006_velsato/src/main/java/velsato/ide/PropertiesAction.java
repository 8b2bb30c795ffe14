package velsato.ide;

import java.util.List;

import velsato.util.project.FileContent;

import org.eclipse.jface.action.Action;

public final class PropertiesAction extends Action
{
 private final ComponentNavigator navigator;
 
 /**
  * Constructor.
  * 
  * @param navigator navigator whose selected file content is shown
  */
 public PropertiesAction(ComponentNavigator navigator)
 {
  super();
  this.navigator = navigator;
  setId("properties");
  setEnabled(false);
  setText(ComponentNavigator.m_resourceBundle.getString("menu.properties"));
 }

 @Override
 public void run()
 {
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
