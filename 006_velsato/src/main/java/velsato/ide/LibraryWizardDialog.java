/*
 * Wizard dialog whose buttons take their labels from a resource bundle. createButtonsForButtonBar
 * relabels Next, Cancel, Back and Finish once the base class has created them. showPage gives Next
 * a preview label on the page named InfoPage.
 */
package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public final class LibraryWizardDialog extends WizardDialog {

  private static final ResourceBundle bundle=ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.library.wizard");
  
  public LibraryWizardDialog(Shell shell, IWizard wizard) {
    super(shell, wizard);
  }
  
  public final void showPage(IWizardPage page) {
    super.showPage(page);
    Button next=getButton(IDialogConstants.NEXT_ID);
    // The label is set again on every page change, so leaving InfoPage restores the Next text.
    if (page.getName().equals("InfoPage")) {
      next.setText(bundle.getString("export.lib.preview"));
    }
    else {
      next.setText(bundle.getString("next") + " >");
    }
  }
  
  public final void createButtonsForButtonBar(Composite parent) {
    // The buttons exist only after the base call, since JFace's getButton returns null for a
    // button not yet created.
    super.createButtonsForButtonBar(parent);
    Button next=getButton(IDialogConstants.NEXT_ID);
    next.setText(bundle.getString("next") + " >");
    Button cancel=getButton(IDialogConstants.CANCEL_ID);
    cancel.setText(bundle.getString("cancel"));
    Button back=getButton(IDialogConstants.BACK_ID);
    back.setText("< " + bundle.getString("back"));
    Button finish=this.getButton(IDialogConstants.FINISH_ID);
    finish.setText(bundle.getString("finish"));
  }

}
