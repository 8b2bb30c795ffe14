/*
 * Builds the USB driver settings panel of the port selection dialog. It shows a title, a read-only
 * driver list, an auto-reset checkbox, a restore-default button and the diagnostics part. Every
 * control writes straight into the static UsbDriver state, so apply() has nothing to do. doInit
 * fills the list from UsbDriver and records the state that reset() later writes back. Picking a
 * driver also makes the parent dialog search again.
 */
package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * USB Driver settings panel - used in the Port-Selection Dialog.
 */
public final class CommDriverPage extends PortPanel
{
  /**
   * The panel title is looked up by using the USB driver's name as the key in this bundle.
   */
  private static final ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs");

  /** Driver selection combo box */
  private Combo m_driverList;

  /**
   * Index of the library selected on the first doInit(true) call, which reset() goes back to. It
   * is -1 if that library was not in the list or no library was selected.
   */
  private int m_initialNativeLib = -1;

  /** Autoreset yes/no checkbox */
  private Button m_autoResetCheck;

  /**
   * Auto-reset state read on the latest doInit call, so a restore also moves it; reset() writes it
   * back.
   */
  private boolean m_oldAutoReset;

  public CommDriverPage(final PortSelectionDialog parentDialog, final Composite parent, final int style)
  {
    super(parentDialog, parent, style);

    setLayout(new FormLayout());
    Composite temp = createTitle(this, m_resourceBundle.getString(getDriver().getName()));
    FormData fData = new FormData();
    fData.left = new FormAttachment(0, 0);
    fData.top = new FormAttachment(0, 3);
    fData.right = new FormAttachment(100, 0);
    temp.setLayoutData(fData);

    Composite composite = new Composite(this, SWT.NONE);
    composite.setLayout(new GridLayout(1, false));

    fData = new FormData();
    fData.left = new FormAttachment(0, 0);
    // The settings area hangs 3 pixels below the title and stretches to the panel's right and
    // bottom edges.
    fData.top = new FormAttachment(temp, 3);
    fData.right = new FormAttachment(100, 0);
    fData.bottom = new FormAttachment(100, 0);
    composite.setLayoutData(fData);

    Group settings = new Group(composite, SWT.SHADOW_IN);
    settings.setText(m_resourceBundle.getString("dialog.comm.driver.settings"));
    settings.setLayoutData(new GridData(GridData.FILL_BOTH));
    FormLayout layout;
    layout = new FormLayout();
    layout.marginWidth = 3;
    layout.marginHeight = 3;
    settings.setLayout(layout);

        Label label = new Label(settings, SWT.NONE);
        label.setText(m_resourceBundle.getString("dialog.comm.driver"));
        FormData labelData = new FormData();
        labelData.left = new FormAttachment(0, 0);
        labelData.top = new FormAttachment(0, 3);
        label.setLayoutData(labelData);

        // Read-only, so only entries supplied by doInit can be chosen.
        m_driverList = new Combo(settings, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(label, 3);
        data.right = new FormAttachment(100, 0);
        m_driverList.setLayoutData(data);

        /* the control for the autoreset switch */
        m_autoResetCheck = new Button(settings, SWT.CHECK);
          data = new FormData();
          data.left = new FormAttachment(0, 0);
          data.top = new FormAttachment(m_driverList, 6);
          data.right = new FormAttachment(100, 0);
        m_autoResetCheck.setLayoutData(data);
        m_autoResetCheck.setText(m_resourceBundle.getString("dialog.comm.autoreset"));
        m_autoResetCheck.addSelectionListener(
          new SelectionAdapter()
              {
            public final void widgetSelected(final SelectionEvent event)
            {
              // Takes effect at once in UsbDriver instead of waiting for apply().
              UsbDriver.setAutoReset(m_autoResetCheck.getSelection());
            }
              });

        Button restoreButton = new Button(settings, SWT.PUSH);
          data = new FormData();
          data.right = new FormAttachment(100, 0);
          data.bottom = new FormAttachment(100, -7);
        restoreButton.setLayoutData(data);
        restoreButton.setText(m_resourceBundle.getString("restore.default"));
        restoreButton.addSelectionListener(
          new SelectionAdapter() {
            public final void widgetSelected(final SelectionEvent event) {
              // doInit(false) then refreshes the list and checkbox without touching
              // m_initialNativeLib. It does set m_oldAutoReset to true, so a later reset() keeps
              // auto-reset on.
              UsbDriver.initDeviceIds();
              UsbDriver.setAutoReset(true);
              doInit(false);
            }
          });

    m_driverList.addSelectionListener(
        new SelectionAdapter()
        {
          public final void widgetSelected(final SelectionEvent arg0)
          {
            final int index = m_driverList.getSelectionIndex();
            UsbDriver.selectLibrary(m_driverList.getItem(index));
            // The library switch is live, so the dialog searches for ports again right away.
            m_parentDialog.startSearch(false);
          }
        });

    // add diagnostics button etc.
    createDiagnosticsPart(composite);
  }

  @Override
  public final DeviceDriver getDriver()
  {
    // Looked up in the registry by key on every call. The constructor calls this for the title
    // text.
    return DriverRegistry.getDriver("USBDriver");
  }

  @Override
  public final void doInit(final boolean firstAttempt)
  {
    // setItems replaces the whole list, which also drops the current selection.
    m_driverList.setItems(UsbDriver.getAvailableLibraryNames());

    String name;
    // With no current library the list stays unselected and m_initialNativeLib keeps its earlier
    // value.
    if ((name = UsbDriver.getLibraryName()) != null)
    {
      // indexOf gives -1 for a name not in the list, and SWT ignores select(-1), so nothing is
      // selected.
      int index = m_driverList.indexOf(name);
      if (firstAttempt)
        m_initialNativeLib = index;

      m_driverList.select(index);
    }


    m_oldAutoReset = UsbDriver.isAutoReset();
    m_autoResetCheck.setSelection(m_oldAutoReset);
  }

  @Override
  public final void apply() {
    // no operation
  }

  @Override
  public final void reset() {
    final int index = m_driverList.getSelectionIndex();
    // Reselects only when the recorded index differs from the current one and still fits the list.
    // Example: recorded 2, user picked 0, 4 items, so item 2 is selected again in UsbDriver.
    if (index != m_initialNativeLib
        && m_initialNativeLib >= 0
        && m_initialNativeLib < m_driverList.getItemCount())
    {
      UsbDriver.selectLibrary(m_driverList.getItem(m_initialNativeLib));
    }
    // Runs even when the library was left alone.
    UsbDriver.setAutoReset(m_oldAutoReset);
  }

  @Override
  public final void portSelected(final TargetDevice device)
  {
    // ignore
  }
}
