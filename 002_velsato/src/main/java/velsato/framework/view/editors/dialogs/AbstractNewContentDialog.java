/*
 * Runs a modal SWT dialog that asks for a file name and a target directory, then creates that file
 * and returns the editable content that subclasses build from it. getEditableContent builds the
 * shell and blocks in open(); the name field and path combo re-validate on each change and enable
 * OK only for a name whose file does not yet exist and passes the filename check. When OK is
 * chosen, the accepted name, the selected directory and the format suffix make the file.
 * Subclasses supply two steps, writing initial content into the new file and wrapping it as
 * IEditableContent, and these run in that order.
 */
package velsato.framework.view.editors.dialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import velsato.editor.FormatInfo;
import velsato.util.file.FileUtils;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses must implement createFileContent and createEditableContent; everything else,
 * including layout and validation, is shared here.
 */
public abstract class AbstractNewContentDialog extends Window {

    /**
     * Static, so every dialog instance shares one image loader and one resource bundle for this
     * package.
     */
    public static ImageLoader m_imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.framework.view.editors.dialogs");

    public static ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.framework.view.editors.dialogs");

    public Button m_pathButton;

    public Label m_nameLabel;
    public Text m_nameField;

    public Button m_okButton;
    public Button m_cancelButton;

    public Composite m_mainContainer;

    public Project m_project;
    public File m_path;
    public String m_name;

    public Combo m_pathField;

    public CLabel m_warningLabel;

    public CLabel m_warningIconLabel;
    /**
     * Loaded per instance at construction and disposed by the shell's dispose listener in
     * getEditableContent.
     */
    public Image m_warningIcon = m_imageLoader.getImage("warning_icon.gif");
    public FormatInfo m_format;

    public AbstractProjectLayer m_projectLayer;

    public File m_defaultPath;

    /**
     * Constructor
     * 
     * @param parentShell
     */
    public AbstractNewContentDialog(Shell parentShell, FormatInfo format,
            AbstractProjectLayer projectLayer, File defaultPath) {
        super(parentShell);

        m_format = format;
        m_defaultPath = defaultPath;
        // With no project layer there is no project, and getSourcePaths then falls back to the
        // current directory when the layer lists no sources.
        m_project = projectLayer != null ? projectLayer.getParentProject() : null;
        m_projectLayer = projectLayer;

        // Starting as CANCEL means closing the shell by any route other than okPressed yields no
        // content.
        setReturnCode(CANCEL);
        setShellStyle(SWT.SHELL_TRIM);
        // Blocking makes open() run the event loop until the shell closes, so getEditableContent
        // can read the outcome directly afterwards.
        setBlockOnOpen(true);
    }

    /**
     * Creates a file for the new editable content
     * 
     * @param f
     */
    public abstract void createFileContent(File f);

    /**
     * Creates the editable content
     * 
     * @param f
     *            The file, which contains the content
     * 
     * @return the IEditableContent
     */
    public abstract IEditableContent createEditableContent(File f);

    /**
     * Open the dialog
     * 
     * @return the editable content
     */
    public IEditableContent getEditableContent() {
        // create() must come first: it builds the shell and calls createContents, so m_okButton
        // and the shell exist before they are used below.
        create();
        Shell shell = getShell();
        shell.setDefaultButton(m_okButton);
        shell.setText(m_resourceBundle.getString("dialog.new.file") + " - " + m_format.getType());
        // The warning icon belongs to this instance, so it is freed together with the shell.
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if (m_warningIcon != null) {
                    m_warningIcon.dispose();
                }
            }
        });
        constrainShellSize();

        // Reaching OK means m_name holds the last name the modify listener accepted, since OK is
        // enabled only in that case.
        if (open() == Window.OK) {
            // For example, path /proj/src, name intro and a format suffix of xml give
            // /proj/src/intro.xml.
            File f = new File(m_path, m_name + getSuffix());

            // The selected directory, such as a default source directory under the project, may
            // not exist yet; parent folders are created before the file.
            m_path.mkdirs();

            try {
                f.createNewFile();

                createFileContent(f);
            } catch (IOException io) {
                // Failing to create the file returns null, the same result as cancelling.
                return null;
            }

            // Content is written by createFileContent before the subclass wraps the file here.
            return createEditableContent(f);
        }

        return null;
    }

    /**
     * Returns the suffix
     * 
     * @return the suffix (with .)
     */
    public String getSuffix() {
        // The format stores the suffix without a dot, so one is prepended here.
        return "." + m_format.getSuffix();
    }

    /**
     * Returns a list of paths, which contains the possible source directories
     * for the project
     * 
     * @return a list of paths
     */
    public List getSourcePaths() {
        List projectSourceDir = m_projectLayer.listSourceDirectories();
        List srcPaths = new ArrayList();

        // The returned list always has at least one entry, so the combo always has an item to
        // select at index 0.
        if (projectSourceDir == null || projectSourceDir.isEmpty()) {
            // Fallback entry is the project path joined with the layer's default directory name,
            // or "." when there is no project.
            srcPaths.add(m_project != null ? new File(m_project.getPath(), getDefaultPathName())
                    : new File("."));
        } else {
            srcPaths.addAll(projectSourceDir);
        }

        return srcPaths;
    }

    /**
     * Returns the default path name
     * 
     * @return the default path name
     */
    public String getDefaultPathName() {
        return m_projectLayer.getDefaultDirectory();
    }

    /**
     * Returns a warning string
     * 
     * @param f
     *            the already existing file
     * 
     * @return the error warning
     */
    public String getFileExistsWarning(File f) {
        // Every "< file>" token in the message is replaced by the path with backslashes turned
        // into slashes; quoteReplacement keeps any $ or \ in the path literal, so C:\work\a.txt
        // appears as C:/work/a.txt.
        return m_resourceBundle.getString("message.file.already.exists").replaceAll("< file>",
                Matcher.quoteReplacement(f.toString().replace('\\', '/')));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
     */
    public Control createContents(Composite parent) {
        // create the layout for the parent
        FormLayout layout = new FormLayout();

        layout.marginWidth = 12;
        layout.marginHeight = 6;

        parent.setLayout(layout);

        m_mainContainer = new Composite(parent, 8388608);

        Composite buttonContainer = new Composite(parent, 8388608);

        layout = new FormLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        m_mainContainer.setLayout(layout);

        /**
         * Container, which holds the main content (labels, entry fields)
         */
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        // The main container stretches down to 6 pixels above the button row, which is pinned to
        // the bottom right below.
        data.bottom = new FormAttachment(buttonContainer, -6);
        m_mainContainer.setLayoutData(data);

        /*
         * Warning icon (beside the warning label)
         */
        m_warningIconLabel = new CLabel(m_mainContainer, 0);

        // The icon stays hidden until showWarning receives a non-empty message.
        m_warningIconLabel.setImage(m_warningIcon);
        m_warningIconLabel.setVisible(false);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        m_warningIconLabel.setLayoutData(data);

        /*
         * Warning label for the entry fields
         */
        m_warningLabel = new CLabel(m_mainContainer, 0);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        // Sits 3 pixels right of the icon and stretches to the right edge, so long messages have
        // room.
        data.left = new FormAttachment(m_warningIconLabel, 3);
        data.right = new FormAttachment(100, 0);
        m_warningLabel.setLayoutData(data);

        /*
         * Label for the name field
         */
        m_nameLabel = new Label(m_mainContainer, SWT.NONE);

        m_nameLabel.setText(m_resourceBundle.getString("new.file.name"));

        data = new FormData();
        data.top = new FormAttachment(m_warningLabel, 3);
        data.left = new FormAttachment(0, 0);
        m_nameLabel.setLayoutData(data);

        /*
         * Entry field for the name
         */
        m_nameField = new Text(m_mainContainer, SWT.BORDER | SWT.SINGLE);

        data = new FormData();
        data.top = new FormAttachment(m_nameLabel, 3);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        m_nameField.setLayoutData(data);
        // Re-checks the name on every edit. m_name holds the last accepted name or "", and the OK
        // button tracks the result. The check uses the current m_path; choosing another path
        // re-runs it once a name has been entered.
        m_nameField.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                String name = m_nameField.getText();
                File f;

                // Existence is checked first, so an existing file is reported as such even if its
                // name would also fail the filename check.
                if ((f = new File(m_path, name + getSuffix())).exists()) {
                    m_okButton.setEnabled(false);
                    m_name = "";

                    showWarning(getFileExistsWarning(f));
                } else {
                    // The full absolute path is checked, so the directory part counts as well as
                    // the typed name.
                    boolean result = FileUtils.checkFilename(f.getAbsolutePath());

                    m_okButton.setEnabled(result);

                    if (result) {
                        m_name = name;
                        showWarning(null);

                    } else {
                        m_name = "";
                        showWarning(m_resourceBundle.getString("message.filename.is.invalid"));
                    }
                }

            }
        });
        m_nameField.addTraverseListener(new TraverseListener() {

            public void keyTraversed(TraverseEvent e) {
                // Return in the name field acts like the OK button, but only while OK is enabled;
                // otherwise the key is ignored here.
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    if (m_okButton.isEnabled()) {
                        okPressed();
                    }
                }
            }
        });

        /*
         * Label for the path field
         */
        Label lbl = new Label(m_mainContainer, SWT.NONE);

        lbl.setText(m_resourceBundle.getString("new.file.path"));

        data = new FormData();
        data.top = new FormAttachment(m_nameField, 12);
        data.left = new FormAttachment(0, 0);
        lbl.setLayoutData(data);

        /*
         * Entry field for the path
         */
        m_pathField = new Combo(m_mainContainer, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);

        List srcPaths = getSourcePaths();
        // Matching is by absolute path string; if the default path is not among the source paths,
        // the first entry stays selected.
        String selPath = m_defaultPath != null ? m_defaultPath.getAbsolutePath() : null;
        int toSelect = 0;
        int current = 0;

        for (Iterator iterator = srcPaths.iterator(); iterator.hasNext(); current++) {
            File path = (File) iterator.next();
            String spath = path.getAbsolutePath();

            m_pathField.add(spath);
            // Each entry's text is mapped to its File, so the selected text can later be turned
            // back into the File object.
            m_pathField.setData(spath, path);

            if (selPath != null && selPath.equals(spath)) {
                // For example, with entries /p/src and /p/doc and a default path /p/doc, toSelect
                // ends as 1.
                toSelect = current;
            }
        }

        m_pathField.select(toSelect);

        // m_path must be set before any name is typed, because the modify listener builds files
        // against it.
        m_path = (File) m_pathField.getData(m_pathField.getText());

        /*
         * Path button
         */
        m_pathButton = new Button(m_mainContainer, SWT.PUSH);

        m_pathButton.setText(m_resourceBundle.getString("new.file.change.path"));

        data = new FormData();
        data.top = new FormAttachment(lbl, 3);
        data.left = new FormAttachment(0, 0);
        // The combo fills the row up to 3 pixels left of the change-path button.
        data.right = new FormAttachment(m_pathButton, -3);
        m_pathField.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lbl, 3);
        data.right = new FormAttachment(100, 0);
        m_pathButton.setLayoutData(data);

        /*
         * Container for the two buttons
         */
        m_okButton = new Button(buttonContainer, SWT.PUSH);

        // OK starts disabled; only the name field's modify listener enables it.
        m_okButton.setEnabled(false);

        m_cancelButton = new Button(buttonContainer, SWT.PUSH);

        // Two equal-width columns keep OK and Cancel the same size.
        GridLayout gridLayout = new GridLayout(2, true);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;

        buttonContainer.setLayout(gridLayout);

        data = new FormData();
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        buttonContainer.setLayoutData(data);

        // One listener serves the combo and all three buttons, dispatching on the event source.
        SelectionAdapter adapter = new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                Object source = e.getSource();

                if (source == m_pathField) {
                    m_path = (File) m_pathField.getData(m_pathField.getText());
                    // m_name stays null until the name field's first modify event, so the re-check
                    // is skipped before the user has typed anything.
                    if (m_name != null) {
                        m_nameField.notifyListeners(SWT.Modify, null);
                    }
                } else if (source == m_okButton) {
                    okPressed();
                } else if (source == m_cancelButton) {
                    setReturnCode(CANCEL);
                    close();
                } else if (source == m_pathButton) {
                    // The chooser opens at the current directory; a null result means it was
                    // cancelled and nothing changes.
                    DirectoryDialog dlg = new DirectoryDialog(getShell());

                    dlg.setFilterPath(m_path.getAbsolutePath());
                    dlg.setMessage(m_resourceBundle.getString("dialog.main.path.info"));

                    String path = dlg.open();

                    if (path != null) {
                        m_path = new File(path);
                        // A chosen directory is added to the combo only when its exact string is
                        // not already listed, so choosing it again does not make a duplicate
                        // entry.
                        if (m_pathField.indexOf(path) < 0) {
                            m_pathField.add(path);
                            m_pathField.setData(path, m_path);
                        }
                        // Selecting the entry keeps the combo text and m_path in step for the
                        // later data lookup.
                        m_pathField.select(m_pathField.indexOf(path));
                        if (m_name != null) {
                            m_nameField.notifyListeners(SWT.Modify, null);
                        }
                    }
                }
            }
        };

        m_pathField.addSelectionListener(adapter);
        m_okButton.setText(m_resourceBundle.getString("ok"));
        m_okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        m_okButton.addSelectionListener(adapter);
        m_cancelButton.setText(m_resourceBundle.getString("cancel"));
        m_cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        m_cancelButton.addSelectionListener(adapter);
        m_pathButton.addSelectionListener(adapter);

        return parent;
    }

    /**
     * Shows a warning under the file name field
     * 
     * @param s
     *            the warning text
     */
    private void showWarning(String s) {
        // Null and empty both clear the text and hide the icon, which is how a valid name removes
        // an earlier warning.
        if (s == null || s.length() == 0) {
            m_warningLabel.setText("");
            m_warningIconLabel.setVisible(false);
        } else {
            m_warningLabel.setText(s);
            m_warningIconLabel.setVisible(true);
        }
    }

    /**
     * Setting OK before close() makes open() in getEditableContent return OK, which triggers file
     * creation.
     */
    public void okPressed() {
        setReturnCode(OK);
        close();
    }
}
