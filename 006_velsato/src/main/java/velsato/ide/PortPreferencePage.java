/*
 * Preference page where the user picks the lower and upper port of a range bounded by 6666 and
 * 9999. createContents loads the stored pair from settings, clamps it, and builds two spinners
 * whose listeners cross-check each other through the shared minPort and maxPort fields, marking a
 * rejected spinner red and the page invalid. performDefaults resets both to the full range, and
 * performOk writes the fields back under port.min and port.max. createContents must run before
 * performDefaults, since performDefaults uses the spinners it creates.
 */
package velsato.ide;

import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public final class PortPreferencePage extends PreferencePage {
    
   private static final ResourceBundle resources = ResourceBundleFactory.getResourceBundle(
      "velsato.ide.dialogs");

   private Spinner minPortSpinner;
   private Spinner maxPortSpinner;
   private IProperties settings;
   /**
    * Last accepted bounds: the listeners update them only for a selection that passes their check,
    * so a selection shown in red is not what gets stored.
    */
   private int minPort = 6666;
   private int maxPort = 9999;

   public PortPreferencePage() {
      super(resources.getString("simulator.port.title"));
      // The same settings object is read in createContents and written in performOk, both under
      // the keys port.min and port.max.
      settings = new DeveloperSettings("velsato.ise");
   }

   public final Control createContents(Composite parent) {
      Composite container = new Composite(parent, SWT.NULL);
      GridLayout layout = new GridLayout(2, false);
      layout.marginHeight = 6;
      layout.marginWidth = 6;
      layout.verticalSpacing = 6;
      layout.horizontalSpacing = 12;
      container.setLayout(layout);
      Label selectionLabel = new Label(container, SWT.NONE);
      selectionLabel.setText(resources.getString("simulator.port.selection"));
      GridData selLabelData = new GridData(GridData.FILL_HORIZONTAL);
      selLabelData.horizontalSpan = 2;
      selectionLabel.setLayoutData(selLabelData);
      Label minPortLabel = new Label(container, SWT.NONE);
      minPortLabel.setText(resources.getString("simulator.min.port"));
      // Stored values are raised to the floors, e.g. stored min 5000 and max 6000 load as 6666 and
      // 6667, since max is forced to at least min + 1; both are capped at 9999.
      minPort = Math.min(9999, Math.max(6666, settings.getInt("port.min", 6666)));
      maxPort = Math.min(9999, Math.max(minPort + 1, settings.getInt("port.max", 9999)));
      minPortSpinner = new Spinner(container, SWT.BORDER);
      // The arguments are selection, minimum, maximum, digits, increment and page increment, so
      // the spinner itself keeps its value within 6666 to 9999, in steps of 1 or 10.
      minPortSpinner.setValues(minPort, 6666, 9999, 0, 1, 10);
      minPortSpinner.addSelectionListener(new SelectionAdapter() {

         // Because the spinner's own minimum is 6666, only a value above maxPort is rejected here.
         // On acceptance the max spinner is checked again and maxPort is resynced from it, which
         // clears a red mark left on max by an earlier clash.
         public final void widgetSelected(SelectionEvent event) {
            int selected = minPortSpinner.getSelection();
            if (selected >= 6666 && selected <= maxPort) {
               minPortSpinner.setBackground(minPortSpinner.getDisplay().getSystemColor(
                  SWT.COLOR_LIST_BACKGROUND));
               minPort = selected;
               if (maxPortSpinner.getSelection() >= minPort) {
                  maxPortSpinner.setBackground(maxPortSpinner.getDisplay().getSystemColor(
                     SWT.COLOR_LIST_BACKGROUND));
                  maxPort = maxPortSpinner.getSelection();
                  setValid(true);
               } else {
                  setValid(false);
               }
            } else {
               minPortSpinner
                  .setBackground(minPortSpinner.getDisplay().getSystemColor(SWT.COLOR_RED));
               setValid(false);
            }
         }
      });

      Label maxPortLabel = new Label(container, SWT.NONE);
      maxPortLabel.setText(resources.getString("simulator.max.port"));
      maxPortSpinner = new Spinner(container, SWT.BORDER);
      maxPortSpinner.setValues(maxPort, 6666, 9999, 0, 1, 10);
      maxPortSpinner.addSelectionListener(new SelectionAdapter() {

         // This mirrors the min listener; the spinner already caps at 9999, so only a value below
         // minPort is rejected. Example: with max 7000, moving min to 7001 is rejected by the min
         // listener and minPort keeps its old value; raising max to 8000 then passes here, sets
         // maxPort to 8000, finds min 7001 <= 8000, clears its red mark and adopts 7001, so the
         // page becomes valid.
         public final void widgetSelected(SelectionEvent event) {
            int selected = maxPortSpinner.getSelection();
            if (selected >= minPort && selected <= 9999) {
               maxPortSpinner.setBackground(maxPortSpinner.getDisplay().getSystemColor(
                  SWT.COLOR_LIST_BACKGROUND));
               maxPort = selected;
               if (minPortSpinner.getSelection() <= maxPort) {
                  minPortSpinner.setBackground(minPortSpinner.getDisplay().getSystemColor(
                     SWT.COLOR_LIST_BACKGROUND));
                  minPort = minPortSpinner.getSelection();
                  setValid(true);
               } else {
                  setValid(false);
               }
            } else {
               maxPortSpinner
                  .setBackground(maxPortSpinner.getDisplay().getSystemColor(SWT.COLOR_RED));
               setValid(false);
            }
         }
      });
      return container;
   }

   @Override
   public final void performDefaults() {
      // Resets the fields and the spinners together and clears any red mark, then forces the page
      // valid; nothing is stored until performOk runs.
      minPort = 6666;
      maxPort = 9999;
      minPortSpinner.setSelection(minPort);
      maxPortSpinner.setSelection(maxPort);
      minPortSpinner.setBackground(minPortSpinner.getDisplay().getSystemColor(
         SWT.COLOR_LIST_BACKGROUND));
      maxPortSpinner.setBackground(maxPortSpinner.getDisplay().getSystemColor(
         SWT.COLOR_LIST_BACKGROUND));
      super.performDefaults();
      setValid(true);
   }

   @Override
   public final boolean performOk() {
      // Saves the fields rather than the spinner selections, so a selection that was rejected is
      // not saved.
      settings.putInt("port.min", minPort);
      settings.putInt("port.max", maxPort);
      return super.performOk();
   }
}
