/*
 * Lets the user choose a project's main class and saves it. It returns true when a class was
 * stored or the user agreed to go on without one, and false when they back out. With no candidate
 * classes it only asks a question. Otherwise it opens a new MainClassDialog after each OK without
 * a checked class, until a class is chosen, a Yes or Cancel answer is given, or the dialog is
 * cancelled.
 */
package velsato.framework.widgets.dialogs;

import java.util.List;

import velsato.ide.JavaClassContent;
import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MainClassSelector {

    public static ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.framework.widgets.dialogs");

    public static boolean selectMainClass(Project project) {
        ClassesProjectLayer classesLayer = (ClassesProjectLayer) project.getProjectLayer(ClassesProjectLayer.class);
        List files = classesLayer.listAvailableMainClasses();
        // With no candidates, the answer is returned directly; Yes gives true even though no main
        // class is set.
        if (files.size() == 0) {
            if (!ask(m_resourceBundle.getString("error.no.main.classes"))) {
                return false;
            }
            else {
                return true;
            }
        }
        Display display = Display.getDefault();
        Shell activeShell = display.getActiveShell();
        MainClassDialog dialog;
        // a new dialog is shown each time no main class was selected
        while ((dialog = new MainClassDialog(activeShell, project)).open() == SWT.OK) {
            JavaClassContent classContent = dialog.getMainClassFile();
            if (classContent == null) {
                // Yes accepts having no main class, Cancel gives up, and No falls through to
                // continue, which opens a fresh dialog.
                switch (askWithCancel(m_resourceBundle
                        .getString("error.no.main.class.selected"))) {
                case SWT.YES:
                    return true;
                case SWT.CANCEL:
                    return false;
                }
                continue;
            }
            // Stores the unconverted qualified name, marks it for saving and updates the project
            // before reporting success.
            project.setMainClassName(classContent.getQualifiedName());
            project.setSaveMain(true);
            project.update(true);
            return true;
        }
        return false;
    }

    private static int askWithCancel(String message) {
        // A missing message counts as No, which in the caller's loop means showing the dialog
        // again.
        if (message == null) return SWT.NO;
        Display display = Display.getDefault();
        Shell shell = display.getActiveShell();
        MessageBox mb = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING);
        mb.setText(m_resourceBundle.getString("headline.warning"));
        mb.setMessage(message);
        return mb.open();
    }
    
    private static boolean ask(String message) {
        // A missing message counts as No, so the caller returns false without asking.
        if (message == null) return false;
        Display display = Display.getDefault();
        return MessageDialog.openQuestion(display.getActiveShell(), m_resourceBundle.getString("headline.warning"), message);
    }

}
