/*
 * Builds an SWT panel that edits a VmComponent's debug settings and writes each change straight
 * back to it. An optional application group at the top edits the main class name, with an icon
 * showing whether one is set and a file browser. Below it, a read-only combo of five debug modes
 * drives a StackLayout holding a port page, a shared-memory page and a monitoring page. The combo
 * index is the mode number, 0 to 4, read from and written to the component. setDebugSettings
 * pushes new values in from outside and replays the combo's selection handling so the pages match.
 */
package velsato.editor;

import velsato.framework.widgets.inputfields.IntegerNumberChooser;
import velsato.ise.framework.application.Application;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * composite used for debugging options (GUI)
 * 
 */
public final class DebugOptionsComposite extends Composite {

  /**
   * create instance and graphical controls
   * 
   * @param parent
   *          parent Composite
   * @param vmComponent
   *          the interpreter object
   * @param showApplicationGroup
   *          indicates whether the application group should be shown or not
   */
  public DebugOptionsComposite(Composite parent, VmComponent vmComponent,
      boolean showApplicationGroup) {
    super(parent, SWT.NONE);
    // The taller size leaves room for the application group.
    if (showApplicationGroup) {
      this.setSize(250, 190);
    }
    else {
      this.setSize(250, 130);
    }

    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    setLayout(layout);

    // Creating the application group first places it above the debug group in the one-column grid.
    if (showApplicationGroup) {
      createApplicationGroup(vmComponent);
    }

    createControls(vmComponent);
  }

  // images
  private static ImageLoader imageLoader = ImageLoaderFactory
      .getImageLoader("velsato.ise.util.component.view"); //$NON-NLS-1$

  // resources
  private static ResourceBundle resources = ResourceBundleFactory
      .getResourceBundle("velsato.ise.util.component.view"); //$NON-NLS-1$

  // main controls
  private Combo modeCombo;
  /**
   * These widgets are kept as fields, together with modeCombo, so setDebugSettings can update them
   * after construction.
   */
  private IntegerNumberChooser portChooser;
  private Text sharedMemoryText;

  /**
   * create main controls and publish listeners
   * 
   * @param vmComponent
   *          the interpreter object
   */
  private void createControls(final VmComponent vmComponent) {
    // get properties from Interpreter
    final int debugMode = vmComponent.sharedMemory;
    // The component's sharedMemory field holds the mode index used for the combo and for all the
    // visibility checks below.
    final int port = vmComponent.port;
    final String sharedMemAddr = vmComponent.memory;

    final Group debugGroup = new Group(this, SWT.NONE);
    debugGroup.setText(resources.getString("options.debug")); //$NON-NLS-1$
    GridData gdmodegrp = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
    debugGroup.setLayoutData(gdmodegrp);

    GridLayout gmg = new GridLayout(2, false);
    debugGroup.setLayout(gmg);

    // MODE
    final Label lblModus = new Label(debugGroup, SWT.NULL);
    lblModus.setText(resources.getString("options.debug.mode")); //$NON-NLS-1$
    GridData gdModus = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
    lblModus.setLayoutData(gdModus);

    // combo
    modeCombo = new Combo(debugGroup, SWT.READ_ONLY);
    GridData gdCb = new GridData(GridData.FILL_HORIZONTAL);
    gdCb.horizontalAlignment = GridData.FILL;
    gdCb.grabExcessHorizontalSpace = true;
    modeCombo.setLayoutData(gdCb);
    // Entries must stay in this order, because an entry's index is its mode value: 0 off, 1
    // monitoring, 2 manual TCP, 3 automatic TCP, 4 shared memory.
    modeCombo.add(resources.getString("options.debug.mode.off", 0)); //$NON-NLS-1$
    modeCombo.add(resources.getString("options.debug.mode.monitoring", 1)); //$NON-NLS-1$
    modeCombo.add(resources.getString("options.debug.mode.tcpmanual", 2)); //$NON-NLS-1$
    modeCombo.add(resources.getString("options.debug.mode.tcpauto", 3)); //$NON-NLS-1$
    modeCombo.add(resources.getString("options.debug.mode.sharedmemory", 4)); //$NON-NLS-1$

    final Composite stackHost = new Composite(debugGroup, SWT.NONE);
    GridData gdStack = new GridData(GridData.FILL_HORIZONTAL);
    gdStack.grabExcessHorizontalSpace = true;
    gdStack.horizontalAlignment = GridData.FILL;
    // Spanning both columns puts the page area on its own row under the label and combo.
    gdStack.horizontalSpan = 2;
    stackHost.setLayoutData(gdStack);

    final StackLayout currentLayout = new StackLayout();
    stackHost.setLayout(currentLayout);

    // This is the port page. It is also the top page for modes 0 and 3, where its controls are
    // hidden, so those modes show an empty area.
    final Composite pLayout = new Composite(stackHost, SWT.NONE);
    pLayout.setLayout(new GridLayout(2, false));

    // PORT
    final Label portLabel = new Label(pLayout, SWT.NULL);
    portLabel.setText(resources.getString("options.debug.tcpport")); //$NON-NLS-1$
    // The port label and field are visible only in manual TCP mode (2).
    portLabel.setVisible(debugMode == 2);

    portChooser = new IntegerNumberChooser(pLayout, SWT.NONE);
    GridData gdPortField = new GridData(GridData.FILL_HORIZONTAL);
    gdPortField.horizontalAlignment = GridData.FILL;
    gdPortField.grabExcessHorizontalSpace = true;
    portChooser.setLayoutData(gdPortField);
    portChooser.setMaxDigits(0);
    // The chooser is bounded to ports 1024 to 65535.
    portChooser.setMinimum(1024);
    portChooser.setMaximum(65535);

    portChooser.setSelection(port);
    portChooser.setVisible(debugMode == 2);
    portChooser.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // The value is clamped again before it is stored: 80 becomes 1024 and 70000 becomes 65535.
        // The clamped value is both shown and sent to the component.
        long v1 = (long) portChooser.getSelection();
        v1 = java.lang.Math.min((int) v1, 65535);
        v1 = java.lang.Math.max((int) v1, 1024);
        portChooser.setSelection((int) v1);
        vmComponent.setDebugPort((int) v1);
      }
    });

    final Composite sLayout = new Composite(stackHost, SWT.NONE);
    sLayout.setLayout(new GridLayout(2, false));

    // SHARED MEMORY
    final Label sharedMemoryLabel = new Label(sLayout, SWT.NULL);
    sharedMemoryLabel.setText(resources
        .getString("options.debug.sharedmemory")); //$NON-NLS-1$
    sharedMemoryLabel.setVisible(debugMode == 4);

    sharedMemoryText = new Text(sLayout, SWT.BORDER);
    GridData gdSMem = new GridData(GridData.FILL_HORIZONTAL);
    gdSMem.horizontalAlignment = GridData.FILL;
    gdSMem.grabExcessHorizontalSpace = true;
    sharedMemoryText.setLayoutData(gdSMem);
    // The field is filled before the modify listener is added, so the initial text is not written
    // back to the component.
    sharedMemoryText.setText(sharedMemAddr);
    sharedMemoryText.setVisible(debugMode == 4);
    // Every edit sends the whole text to the component; setText from setDebugSettings also fires
    // this listener.
    sharedMemoryText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        vmComponent.setDebugMemory(sharedMemoryText.getText());
      }
    });

    final Composite mLayout = new Composite(stackHost, SWT.NONE);
    mLayout.setLayout(new GridLayout(2, false));

    // MONITORING
    final Label monitoringLabel = new Label(mLayout, SWT.NULL);
    monitoringLabel.setText(resources.getString("options.debug.monitoring")); //$NON-NLS-1$
    monitoringLabel.setVisible(debugMode == 1);

    // EVENT_HANDLER
    modeCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Shows the controls for the new mode and picks the page: the port page for 0, 2 and 3,
        // monitoring for 1, shared memory for 4. It then stores the mode and lays out the host so
        // the new top page appears.
        int nextMode = modeCombo.getSelectionIndex();
        portLabel.setVisible(nextMode == 2);
        portChooser.setVisible(nextMode == 2);
        sharedMemoryLabel.setVisible(nextMode == 4);
        sharedMemoryText.setVisible(nextMode == 4);
        switch (nextMode) {
        case 0:
          currentLayout.topControl = pLayout;
          break;
        case 1:
          currentLayout.topControl = mLayout;
          break;
        case 2:
          currentLayout.topControl = pLayout;
          break;
        case 3:
          currentLayout.topControl = pLayout;
          break;
        case 4:
          currentLayout.topControl = sLayout;
          break;
        }
        vmComponent.setDebugSharedMemory(nextMode);
        // StackLayout only switches pages during a layout pass, so this call is what makes the
        // change visible.
        stackHost.layout();
      }
    });
    // A programmatic select does not fire the selection listener. Initial visibility therefore
    // comes from the setVisible calls above and the top control set below.
    modeCombo.select(debugMode);
    // Example: mode 4 starts on the shared-memory page; any value other than 1 or 4 starts on the
    // port page.
    currentLayout.topControl = (debugMode == 1) ? mLayout : ((debugMode == 4) ? sLayout : pLayout);

    // RIGHT SIDE
    GridData gdSep = new GridData();
    gdSep.horizontalSpan = 3;
    gdSep.horizontalAlignment = GridData.END;
    // Closing only hides the composite; it stays alive and keeps its state, so it can be shown
    // again.
    Button closeButton = new Button(this, SWT.FLAT | SWT.PUSH);
    closeButton.setLayoutData(gdSep);
    closeButton.setText(resources.getString("close")); //$NON-NLS-1$
    closeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setVisible(false);
      }
    });
  }

  /**
   * create application group
   * 
   * @param vmComponent
   *          the interpreter component to communicate with
   */
  private void createApplicationGroup(final VmComponent vmComponent) {

    // The dispose listener added at the end of this method disposes these three images.
    final Image errorImage = imageLoader.getImage("icon_error.gif"); //$NON-NLS-1$
    final Image okImage = imageLoader.getImage("icon_ok.gif"); //$NON-NLS-1$
    final Image fileImage = imageLoader.getImage("file_open.gif"); //$NON-NLS-1$

    // GROUP
    final Group group = new Group(this, SWT.NONE);
    group.setText(resources.getString("application")); //$NON-NLS-1$
    GridData gdgrp = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
    group.setLayoutData(gdgrp);
    GridLayout gml = new GridLayout(3, false);
    group.setLayout(gml);

    // Determine Icon
    final Label appIcon = new Label(group, SWT.NONE);
    // The group is shown while no application is configured, so there may be none yet.
    applicationPath = vmComponent.application != null ? vmComponent.application.getMainClassName() : null;
    // A missing or empty main class name shows the error icon; any other name shows the ok icon.
    if ((applicationPath == null) || applicationPath.equals("")) { //$NON-NLS-1$
      appIcon.setImage(errorImage);
    }
    else {
      appIcon.setImage(okImage);
    }

    // TEXTFIELD
    final Text applicationText = new Text(group, SWT.BORDER);
    GridData gdTextField = new GridData(GridData.FILL_HORIZONTAL);
    applicationText.setLayoutData(gdTextField);
    // The text is set before the modify listener exists, so showing the current name does not
    // create a new Application.
    if (applicationPath != null) {
      applicationText.setText(applicationPath);
      // Puts the caret at the end, so the tail of a long path stays in view.
      applicationText.setSelection(applicationPath.length());
    }
    else {
      applicationText.setText(resources
          .getString("application.not.selected")); //$NON-NLS-1$
    }

    applicationText.addModifyListener(new ModifyListener() {
      // Any edit installs a new Application with the entered main class name; an empty field
      // shows the error icon, as above.
      public void modifyText(ModifyEvent e) {
        applicationPath = applicationText.getText();

        Application newApp = new Application();
        newApp.setMainClassName(applicationPath);
        vmComponent.setApplication(newApp);
        applicationText.setToolTipText(applicationPath);
        appIcon.setImage(applicationPath.equals("") ? errorImage : okImage); //$NON-NLS-1$
      }
    });

    applicationText.addFocusListener(new FocusAdapter() {
      // Focusing the field while it shows the placeholder empties it. The resulting modify event
      // installs an Application with an empty main class name and shows the error icon.
      public void focusGained(FocusEvent e) {
        // Text field on click clears
        if (applicationText.getText().equals(
            resources.getString("application.not.selected"))) { //$NON-NLS-1$
          applicationText.setText(""); //$NON-NLS-1$
        }
      }
    });

    // BUTTON
    Button fileBrowseButton = new Button(group, SWT.PUSH);
    fileBrowseButton.setImage(fileImage);
    fileBrowseButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(DebugOptionsComposite.this
            .getShell(), SWT.OPEN);
        dialog.setText(resources.getString("application.please.select")); //$NON-NLS-1$
        // With no application yet, the dialog opens without a starting folder.
        dialog.setFilterPath(vmComponent.application != null ? vmComponent.application.getPath() : null);
        String[] filterExt = { "*.jcp" }; //$NON-NLS-1$
        // application extension
        dialog.setFilterExtensions(filterExt);
        // open returns null when the dialog is cancelled, which leaves the field unchanged. A
        // chosen path goes through setText, whose modify event makes that path the main class name
        // of a new Application.
        String selectedPath = dialog.open();
        if (selectedPath != null) {
          if (!selectedPath.equals("")) { //$NON-NLS-1$
            applicationText.setText(selectedPath);
            applicationText.setSelection(selectedPath.length());
          }
          else {
            applicationText.setText(resources
                .getString("application.not.selected")); //$NON-NLS-1$
          }
        }
      }
    });

    // The listener is registered on the whole composite, so the images are freed when the panel is
    // disposed; the isDisposed checks skip any that are already freed.
    this.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        if ((errorImage != null) && !errorImage.isDisposed()) {
          errorImage.dispose();
        }
        if ((okImage != null) && !okImage.isDisposed()) {
          okImage.dispose();
        }
        if ((fileImage != null) && !fileImage.isDisposed()) {
          fileImage.dispose();
        }
      }
    });

  }

  /**
   * application path
   */
  private String applicationPath;

  /**
   * set debug settings on GUI widgets
   * 
   * @param mode
   *          debug mode
   * @param port
   *          TCP port
   * @param memory
   *          shared memory address
   */
  public final void setDebugSettings(int mode, int port, String memory) {
    // Each widget is skipped if it was never created or has been disposed.
    if ((modeCombo != null) && !modeCombo.isDisposed()) {
      modeCombo.select(mode);
      // Only a mode the combo holds is passed on, so the listener stores the same mode again.
      if (modeCombo.getSelectionIndex() == mode) {
        // Firing Selection by hand runs the combo listener, which select alone does not. This
        // brings page, visibility and the component's mode into line.
        modeCombo.notifyListeners(SWT.Selection, new Event());
      }
    }
    if ((portChooser != null) && !portChooser.isDisposed()) {
      portChooser.setSelection(port);
    }
    if ((sharedMemoryText != null) && !sharedMemoryText.isDisposed()) {
      // This setText fires the modify listener, so the memory address is also sent to the
      // component.
      sharedMemoryText.setText(memory);
    }
  }

}
