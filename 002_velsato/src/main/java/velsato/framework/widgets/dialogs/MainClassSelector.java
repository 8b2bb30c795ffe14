package velsato.framework.widgets.dialogs;

import java.util.List;

import velsato.editor.JavaClassItem;
import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * This class can be used to select a main class for a given project.
 */
public class MainClassSelector {

  /**
   * Holds the resource bundle used within this
   * class.
   */
  public static ResourceBundle m_resourceBundle = 
    ResourceBundleFactory.getResourceBundle("velsato.framework.widgets.dialogs");

  /**
   * This method can be used to select a main class for the given project.
   * 
   * @param project The project for which a main class needs to be selected.
   * @return <code>true</code> when the user selected a main class or chose
   * to continue without one, otherwise <code>false</code> is returned.
   */
  public static boolean selectMainClass(Project project) {

    // Obtain the classes layer
    ClassesProjectLayer layer = (ClassesProjectLayer)project.getProjectLayer(ClassesProjectLayer.class);
    List availableMainClasses = layer.listAvailableMainClasses();

    // With no candidates the dialog is never shown; the user's answer alone decides the result.
    if(availableMainClasses.size() == 0) {
      // No main classes are available
      if(ask(m_resourceBundle.getString("error.no.main.classes"))) {
        return true;
      }
      else {
        // Please set the main class manually or add a new
        // class containing a main method which might be
        // used as a default main class.
        return false;
      }
    }
    else {
      // At least one main method containing class has
      // been found within this project.

      Display d = Display.getDefault();
      // May be null when no shell of this display is active; the dialog is then created without a
      // parent.
      Shell shell = d.getActiveShell();

      // Each pass builds a fresh dialog, since the previous one was closed. The loop ends only
      // with OK plus a chosen class, a yes or cancel answer to the warning, or a close without OK.
      MAIN: while(true) {
        // Create the dialog window
        MainClassDialog dialog = new MainClassDialog(shell, project);
  
        // Open the dialog window
        switch(dialog.open()) {
          case SWT.OK : {
  
            // The user pressed OK
            JavaClassItem file = dialog.getMainClassFile();
    
            if(file == null) {
              int choice = askWithCancel(m_resourceBundle.getString("error.no.main.class.selected"));
  
              // Any other answer, including the default for a null message, reopens the dialog.
              if(choice == 64) {
  
                // Continue without selecting a main class
                return true;
              }
              else if(choice == 256) {
                // Do not open the classes project layer!
                return false;
              }
              else {
                // Please select the main class manually
                // The dialog is opened again...
                continue MAIN;
              }
            }
            else {
              // Update the project
              project.setMainClassName(file.getQualifiedName());

              // Mark the main class for saving and
              // update the project
              project.setSaveMain(true);
              // Only this path changes the project; every other exit leaves its main class as it
              // was.
              project.update(true);
              
              return true;
            }
          }
          // Cancel, or closing the window, returns false without touching the project.
          default : {
            // The project layer will not be selected
            return false;
          }
        }
      }
    }
  }

  /**
   * This method can be used to ask the user whether he wants to keep
   * the current selection, change the selection or cancel the selection.
   * 
   * @param message The message which will be displayed within this
   *   message box.
   * @return One of <code>SWT.YES</code> when the user wants to
   *   continue without a main class, <code>SWT.NO</code> when the
   *   user wants to select another main class or <code>SWT.CANCEL</code>
   *   when the user does not want to open the classes layer.
   *   <code>SWT.NO</code> is returned when no message is given.
   */
  private static int askWithCancel(String message) {

    // Without a message no box is shown, and the caller's loop reopens the dialog.
    if(message == null) {
      // Return the default value
      return SWT.NO;
    }

    Display d = Display.getDefault();
    Shell shell = d.getActiveShell();
    int style = SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING;
    MessageBox b = new MessageBox(shell, style);
    b.setText(m_resourceBundle.getString("headline.warning"));

    b.setMessage(message);
    return b.open();
  }

  /**
   * This method can be used to ask a question.
   * 
   * @param message The message which will be displayed within this
   *   question dialog.
   * @return <code>true</code> if the result was positive, otherwise
   *   <code>false</code> is returned.
   */
  private static boolean ask(String message) {
    // Without a message no question is shown and the result counts as a no.
    if(message == null) {
      // Default return code
      return false;
    }
    else {
      Display d = Display.getDefault();
      Shell shell = d.getActiveShell();
  
      String headline = m_resourceBundle.getString("headline.warning");
    
      return MessageDialog.openQuestion(shell, headline, message);
    }
  }
}
