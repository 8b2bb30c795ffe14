/*
 * Shows one partition's name, description and size as read-only labels, plus three checkboxes for
 * its protection and system attributes. createContents builds the widgets and fills them and three
 * boolean fields from the partition's current state. One shared listener copies each checkbox
 * change into its field. performOk writes the fields back through setAttributes, and
 * performDefaults reloads fields and checkboxes from the partition.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents a preference page used to display or modify
 * the properties of a partition.
 */
public class PartitionPropertiesPage extends PreferencePage {

  /**
   * Images and strings come from the same device browser resource name.
   */
  private static ImageLoader imageLoader = ImageLoaderFactory
    .getImageLoader("velsato.ide.devicebrowser");

  private static ResourceBundle resourceBundle = ResourceBundleFactory
    .getResourceBundle("velsato.ide.devicebrowser");

  private ProjectSession partition;

  private Button readOnlyButton;

  private Button writeProtectedButton;

  private Button systemButton;

  /**
   * These three fields hold the pending choices until performOk applies them; readProtected and
   * writeProtected are stored inverted, true meaning not readable or not writable.
   */
  private boolean readProtected;

  private boolean writeProtected;

  private boolean system;

  /**
   * Constructs a <code>PartitionPropertiesPage</code> for the given
   * partition.
   *
   * @param partition  a partition in the Device Browser tree.
   */
  public PartitionPropertiesPage(ProjectSession partition) {
    super(resourceBundle.getString("partition"),
          imageLoader.getImageDescriptor("chip.gif"));

    this.partition = partition;
    // The page starts valid, so it can be confirmed without any checkbox being touched.
    setValid(true);
  }

  /*
   * @see PreferencePage.createContents
   */
  public Control createContents(Composite parent) {
    Composite composite, upperGroup, lowerGroup;
    GridLayout layout;
    FormLayout formLayout;
    FormData formData;
    GridData gridData;
    Label nameLabel, nameValue, descriptionLabel, descriptionValue,
      sizeLabel, sizeValue, separator, attributeLabel;
    SelectionAdapter selectionAdapter;

    // Create root composite.
    composite = new Composite(parent, SWT.NULL);
    formLayout = new FormLayout();
    formLayout.marginHeight = 6;
    formLayout.marginWidth = 0;
    composite.setLayout(formLayout);

    // Create upper composite.
    upperGroup = new Composite(composite, SWT.NONE);
    layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.horizontalSpacing = 12;
    upperGroup.setLayout(layout);
    formData = new FormData();
    formData.left = new FormAttachment(0, 0);
    formData.top = new FormAttachment(0, 0);
    composite.setLayoutData(formData);

    // Fill upper composite.
    nameLabel = new Label(upperGroup, SWT.LEFT);
    nameLabel.setText(resourceBundle.getString("name") + ":");
    nameValue = new Label(upperGroup, SWT.LEFT);
    nameValue.setText(partition.getName());
    descriptionLabel = new Label(upperGroup, SWT.LEFT);
    // Beginning alignment keeps the description caption at the top of its row when the value
    // beside it is taller.
    gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
                            | GridData.HORIZONTAL_ALIGN_BEGINNING);
    descriptionLabel.setLayoutData(gridData);
    descriptionLabel.setText(resourceBundle.getString("description") + ":");
    descriptionValue = new Label(upperGroup, SWT.LEFT);
    descriptionValue.setText(partition.getDescription());
    sizeLabel = new Label(upperGroup, SWT.LEFT);
    sizeLabel.setText(resourceBundle.getString("file.size") + ": ");
    sizeValue = new Label(upperGroup, SWT.LEFT);
    sizeValue.setText(partition.getSize() + " "
                      + resourceBundle.getString("bytes"));

    // Create horizontal separator.
    separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
    formData = new FormData();
    formData.left = new FormAttachment(0, 0);
    // The separator is attached below the upper group and stretches to the full width at 100
    // percent.
    formData.top = new FormAttachment(upperGroup, 0);
    formData.right = new FormAttachment(100, 0);
    separator.setLayoutData(formData);

    // Create lower composite.
    lowerGroup = new Composite(composite, SWT.NONE);
    layout = new GridLayout(2, false);
    layout.marginLeft = 0;
    layout.marginWidth = 0;
    layout.horizontalSpacing = 24;
    lowerGroup.setLayout(layout);
    formData = new FormData();
    formData.left = new FormAttachment(0, 0);
    // The lower group sits 6 pixels below the separator.
    formData.top = new FormAttachment(separator, 6);
    lowerGroup.setLayoutData(formData);

    // Fill lower composite.
    attributeLabel = new Label(lowerGroup, SWT.NONE);
    attributeLabel.setText(resourceBundle.getString("attributes") + ":");
    gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    // Spanning three rows keeps the caption alone in the first column, so the three checkboxes
    // stack in the second column of the two-column grid.
    gridData.verticalSpan = 3;
    attributeLabel.setLayoutData(gridData);
    readOnlyButton = new Button(lowerGroup, SWT.CHECK);
    readOnlyButton.setText(resourceBundle.getString("read.protected"));
    // The assignment sets the field and the checkbox from the same value, so the two agree before
    // any user input.
    readOnlyButton.setSelection(readProtected = !partition.isReadable());
    writeProtectedButton = new Button(lowerGroup, SWT.CHECK);
    writeProtectedButton.setText(resourceBundle.getString("write.protected"));
    writeProtectedButton.setSelection(writeProtected
                                      = !partition.isWritable());
    systemButton = new Button(lowerGroup, SWT.CHECK);
    systemButton.setText(resourceBundle.getString("system", 3));
    systemButton.setSelection(system = partition.isSecure());

    // Add selection listeners.
    selectionAdapter = new SelectionAdapter() {

      public final void widgetSelected(SelectionEvent e) {
        Object source;

        // Each checkbox is matched to its own field by comparing the event source with the button
        // reference.
        if ((source = e.getSource()) == readOnlyButton) {
          readProtected = readOnlyButton.getSelection();
        } else if (source == writeProtectedButton) {
          writeProtected = writeProtectedButton.getSelection();
        } else if (source == systemButton) {
          system = systemButton.getSelection();
        }
      }
    };
    readOnlyButton.addSelectionListener(selectionAdapter);
    writeProtectedButton.addSelectionListener(selectionAdapter);
    systemButton.addSelectionListener(selectionAdapter);
    return composite;
  }

  // From PreferencePage

  @Override
  public boolean performOk() {
    // A null button means createContents has not run, so there is nothing to apply and the page
    // reports success.
    if (readOnlyButton == null) {
      return true;
    }
    try {
      // The fields are inverted back, so ticking read protected passes false as the readable
      // argument.
      partition.setAttributes(!readProtected, !writeProtected, system);
      return true;
    } catch (DeviceException e) {
      // On a device failure the fields and checkboxes return to the partition's current state, and
      // returning false tells the preference dialog the page was not accepted.
      performDefaults();
      return false;
    }
  }

  @Override
  public void performDefaults() {
    // Reading the partition again here undoes any checkbox changes that were not applied.
    readProtected = !partition.isReadable();
    writeProtected = !partition.isWritable();
    system = partition.isSecure();
    // Each button is checked for disposal because setting the selection on a disposed SWT widget
    // throws.
    if (!readOnlyButton.isDisposed()) {
      readOnlyButton.setSelection(readProtected);
    }
    if (!writeProtectedButton.isDisposed()) {
      writeProtectedButton.setSelection(writeProtected);
    }
    if (!systemButton.isDisposed()) {
      systemButton.setSelection(system);
    }
  }
}
