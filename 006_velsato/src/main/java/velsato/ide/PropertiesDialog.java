package velsato.ide;

import velsato.editor.JavaFileContent;

import velsato.util.project.FileContent;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;

/**
 * This class serves as a container for the preference pages displayed within the resource
 * properties dialog.
 */
public final class PropertiesDialog extends PreferenceDialog {
    // the container nodes
    private FileInfoPage infoPage;
    private JavaClassPreferencePage javaPage;
    private PreferenceNode infoNode;
    private PreferenceNode javaNode;

    // the file content instance
    private FileContent fileContent;

    // the project instance
    private Project project;

    // the resource bundle
    private static final ResourceBundle resources;

    // static block for creating the resource bundle instance
    static {
        // Shared by all dialogs; the title text is read from this bundle in create().
        resources = ResourceBundleFactory
                .getResourceBundle("velsato.ide.navigators.dialogs");
    }

    /**
     * Creates an dialog instance for this dialog.
     * 
     * @param parentShell
     *            the parent shell or null to create a top-level shell.
     * @param fileContent
     *            A non-null file container instance.
     * @param project
     *            the project instance.
     */
    public PropertiesDialog(Shell parentShell, FileContent fileContent, Project project) {
        // Each dialog gets a fresh manager. Its nodes are added only in create().
        super(parentShell, new PreferenceManager());

        // This must not be null, because create() dereferences it without a check.
        this.fileContent = fileContent;

        // store the project reference
        this.project = project;

        // set the minimum page size
        setMinimumPageSize(400, 300);
    }

    /**
     * Creates the dialog pages.
     */
    @Override
    public final void create() {
        // The nodes must be in the manager before super.create(), which builds the page tree from
        // it.
        PreferenceManager manager = getPreferenceManager();

        // create the resource information page and add it to the preference
        // manager instance
        infoPage = new FileInfoPage(fileContent.getFile());
        infoNode = new PreferenceNode("info", infoPage);
        manager.addToRoot(infoNode);

        // check if this file should provide structure information
        if (fileContent.getFile().isVisible() && (fileContent instanceof JavaFileContent)) {
            // create the Java class page
            javaPage = new JavaClassPreferencePage((JavaFileContent) fileContent, project);
            // The Java page is added only for visible files whose content is JavaFileContent, so
            // the dialog may show only the info page.
            javaNode = new PreferenceNode("java", javaPage);
            manager.addToRoot(javaNode);
        }

        // create the pages
        super.create();

        // set the title of the dialog
        getShell().setText(resources.getString("menu.properties"));
    }

    /**
     * Closes the preference dialog and clears the selected page preference.
     */
    @Override
    public final boolean close() {
        // reset the selected page preference
        setSelectedNodePreference(null);

        // The remembered page id is cleared before closing, so it does not carry over to the next
        // dialog.
        return super.close();
    }
}
