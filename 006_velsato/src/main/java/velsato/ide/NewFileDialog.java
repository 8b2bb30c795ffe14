/*
 * A modal SWT window asks for a file name and a target directory, and createFile then makes an
 * empty file there, with the extension taken from the first entry of the formats list. The
 * constructor builds the shell at once through create(), which calls createContents to lay out a
 * top panel with the name and path fields above a row of two buttons. A modify listener on the
 * name field keeps fileName and the OK button in step, so OK is enabled only while no file with
 * that name and extension exists in the current directory. One shared selection listener handles
 * OK, Cancel and the directory chooser, and sets the return code that createFile reads once open
 * returns.
 */
package velsato.ide;

import velsato.editor.FormatInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A Dialog to add a new file to project...
 */
public final class NewFileDialog extends Window {
  private static final ResourceBundle bundle = ResourceBundleFactory
      .getResourceBundle("velsato.ide.navigators.dialogs");

  private Text nameText;
  private Text pathText;
  private Button okButton;
  private Button cancelButton;
  private Button changePathButton;
  private Composite topPanel;

  private Project project;
  /**
   * Target directory for the new file. It starts as the project's rsc folder and is replaced by
   * the directory chooser, so it may name a folder that does not exist yet.
   */
  private File directory;
  /**
   * Stays null until the name field changes, and is set to "" while the typed name clashes with an
   * existing file.
   */
  private String fileName;
  /**
   * Only the first element is read, cast to FormatInfo, so an empty list makes getExtension throw
   * IndexOutOfBoundsException.
   */
  private List formats;

  public NewFileDialog(Shell shell, Project project, List formats) {
    super(shell);

    this.formats = formats;
    this.project = project;
    // Closing the window without pressing a button leaves this CANCEL, so createFile returns null.
    setReturnCode(SWT.CANCEL);
    setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX
        | SWT.RESIZE);
    setBlockOnOpen(true);
    // create() builds the shell and runs createContents, so the widgets exist before getShell is
    // used below.
    create();
    shell = getShell();
    shell.setText(bundle.getString("dialog.new.file"));
    constrainShellSize();
  }

  /**
   * Create the new file.
   * 
   * @return The new file or null on error.
   */

  public final File createFile() {
    // With block-on-open set, open waits until close() runs and then returns the code set by the
    // button listener.
    if (open() == SWT.OK) {
      // For example, fileName "notes" with suffix "txt" gives notes.txt inside directory.
      File file = new File(directory, fileName + getExtension());
      // The chosen directory may not exist yet. A file that already exists, or an IOException
      // while creating it, returns null.
      directory.mkdirs();
      try {
        // createNewFile returns false when the file already exists, which maps to a null result.
        if (!file.createNewFile()) {
          return null;
        }
      } catch (IOException e) {
        return null;
      }
      return file;
    } else {
      return null;
    }
  }

  /**
   * A suffix of "txt" yields ".txt". The suffix is stored without its dot, so the dot is added
   * here.
   */
  public final String getExtension() {
    return "." + ((FormatInfo) formats.get(0)).getSuffix();
  }

  /**
   * Creates and returns the contents of this window.
   * 
   * @param parent The parent of the dialog.
   * @return The SWT-control.
   */

  public final Control createContents(Composite parent) {
    FormLayout layout = new FormLayout();
    layout.marginWidth = 12;
    layout.marginHeight = 6;
    parent.setLayout(layout);

    FormData formData;
    Label label;

    topPanel = new Composite(parent, 8388608);
    Composite buttonPanel = new Composite(parent, 8388608);

    layout = new FormLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    topPanel.setLayout(layout);

    formData = new FormData();
    formData.left = new FormAttachment(0, 0);
    formData.top = new FormAttachment(0, 0);
    formData.right = new FormAttachment(100, 0);
    // The top panel fills everything above the button row and leaves a 6-pixel gap above it.
    formData.bottom = new FormAttachment(buttonPanel, -6);
    topPanel.setLayoutData(formData);

    label = new Label(topPanel, SWT.NONE);
    label.setText(bundle.getString("new.file.name"));
    formData = new FormData();
    formData.top = new FormAttachment(0, 0);
    formData.left = new FormAttachment(0, 0);
    label.setLayoutData(formData);
    nameText = new Text(topPanel, SWT.SINGLE | SWT.BORDER);
    formData = new FormData();
    formData.top = new FormAttachment(label, 3);
    formData.left = new FormAttachment(0, 0);
    formData.right = new FormAttachment(100, 0);
    nameText.setLayoutData(formData);
    nameText.addModifyListener(new ModifyListener() {
      public final void modifyText(ModifyEvent e) {
        String name = nameText.getText();
        // The check runs against the directory chosen at the time of typing. For example, typing
        // "notes" while rsc/notes.txt exists disables OK and clears fileName.
        if (! (new File(directory, name + getExtension())).exists()) {
          fileName = name;
          okButton.setEnabled(true);
        } else {
          okButton.setEnabled(false);
          fileName = "";
        }
      }
    });

    label = new Label(topPanel, SWT.NONE);
    label.setText(bundle.getString("new.file.path"));
    formData = new FormData();
    formData.top = new FormAttachment(nameText, 12);
    formData.left = new FormAttachment(0, 0);
    label.setLayoutData(formData);

    pathText = new Text(topPanel, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
    // The default folder may be missing. createFile creates it with mkdirs before the file.
    directory = new File(project.getPath(), "rsc");
    pathText.setText(directory.getAbsolutePath());

    changePathButton = new Button(topPanel, SWT.PUSH);
    changePathButton.setText(bundle.getString("new.file.change.path"));

    formData = new FormData();
    formData.top = new FormAttachment(label, 3);
    formData.left = new FormAttachment(0, 0);
    formData.right = new FormAttachment(changePathButton, -3);
    pathText.setLayoutData(formData);
    formData = new FormData();
    formData.top = new FormAttachment(label, 3);
    formData.right = new FormAttachment(100, 0);
    changePathButton.setLayoutData(formData);

    okButton = new Button(buttonPanel, SWT.PUSH);
    // OK stays disabled until the first edit of the name passes the existence check.
    okButton.setEnabled(false);
    cancelButton = new Button(buttonPanel, SWT.PUSH);
    GridLayout gridLayout = new GridLayout(2, true);
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    buttonPanel.setLayout(gridLayout);

    formData = new FormData();
    formData.right = new FormAttachment(100, 0);
    formData.bottom = new FormAttachment(100, 0);
    buttonPanel.setLayoutData(formData);

    // One listener serves all three buttons and tells them apart by the event source.
    SelectionAdapter listener = new SelectionAdapter() {
      public final void widgetSelected(SelectionEvent selection) {
        Object source = selection.getSource();
        if (source == okButton) {
          setReturnCode(SWT.OK);
          close();
        } else if (source == cancelButton) {
          setReturnCode(SWT.CANCEL);
          close();
        } else if (source == changePathButton) {
          DirectoryDialog dialog = new DirectoryDialog(getShell());
          dialog.setFilterPath(directory.getAbsolutePath());
          dialog.setMessage(bundle.getString("dialog.main.path.info"));
          String dir;
          // The chooser returns null when cancelled, and the previous directory is then kept.
          if ((dir = dialog.open()) != null) {
            directory = new File(dir);
            pathText.setText(dir);
          }
        }
      }
    };
    okButton.setText(bundle.getString("ok"));
    okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    okButton.addSelectionListener(listener);
    cancelButton.setText(bundle.getString("cancel"));
    cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cancelButton.addSelectionListener(listener);
    changePathButton.addSelectionListener(listener);
    return parent;
  }
}
