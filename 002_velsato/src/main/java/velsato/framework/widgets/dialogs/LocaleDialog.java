package velsato.framework.widgets.dialogs;

import java.util.List;

import velsato.framework.widgets.inputfields.LocaleSelector;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class LocaleDialog extends Dialog {

  public static ResourceBundle m_resourceBundle = 
    ResourceBundleFactory.getResourceBundle("velsato.util.display.swt");

  /**
   * Holds the locales selector which is embedded in
   * this dialog.
   */
  public LocaleSelector m_localeSelector;

  /**
   * Holds the locales which have been activated in
   * this currently used project.
   */
  public List m_usedLocales;

  /**
   * Creates a new instance of this locale dialog.
   * 
   * @param shell The shell which acts as a parent.
   * @param usedLocales A list containing the locales
   *   which have been activated.
   */
  public LocaleDialog(Shell shell, List usedLocales) {
    super(shell);
    m_usedLocales = usedLocales;
    
    // create() must run before the next line: it builds the dialog area, which assigns
    // m_localeSelector, and the OK and Cancel buttons fetched below.
    create();
    m_localeSelector.setUsedLocales(usedLocales);

    // Height is fixed at 400 pixels and the width is computed for it; the shell is then placed at
    // the dialog's initial location for that size.
    Point p = getShell().computeSize(-1, 400);
    Point initial = getInitialLocation(p);
    getShell().setBounds(initial.x, initial.y, p.x, p.y);
    getShell().setText(m_resourceBundle.getString(
      "dialog.locale.selector"));

    Button okButton = getButton(IDialogConstants.OK_ID);
    okButton.setText(m_resourceBundle.getString("ok"));

    Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
    cancelButton.setText(m_resourceBundle.getString("cancel"));
  }

  /**
   * Returns the list containing the locales which
   * should be used within this project.
   * 
   * @return The list of locales which should be used within this
   * project.
   */
  public List getLocales() {
    return m_usedLocales;
  }

  /**
   * Creates the dialog area.
   * 
   * @param parent The parent of this dialog.
   * @return The created dialog area.
   */
  public Control createDialogArea(Composite parent) {
    // Called from create() in the constructor, so the selector exists before the constructor goes
    // on.
    m_localeSelector = new LocaleSelector(parent, SWT.NONE);
    m_localeSelector.setLayoutData(new GridData(
      GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));
    m_localeSelector.addSelectionListener(new SelectionAdapter() {
      public final void widgetSelected(SelectionEvent event) {
        // The field is replaced on every change, so getLocales() returns the list as of the last
        // change; OK stays disabled while that list is empty.
        m_usedLocales = m_localeSelector.getUsedLocales();
        getButton(IDialogConstants.OK_ID).setEnabled(
          m_usedLocales.size() > 0);
      }
    });
    return m_localeSelector;
  }
}
