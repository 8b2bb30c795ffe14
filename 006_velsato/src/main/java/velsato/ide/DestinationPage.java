package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.file.FileUtils;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page used by the archive wizard to get details of the archive to create.
 *
 * <p>If an extension is set, this supercedes an existing extension in the name of
 * the archive.  If no extension is set, no extension handling takes place.</p>
 *
 * <p>The page maintains a list of previous destination filenames.</p>
 *
 */
public final class DestinationPage extends WizardPage
{
    /**
     * The resource bundle that holds this page's labels
     */
    private static final ResourceBundle bundle =
            ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.packngo.wizard");

    /**
     * The Combo that contains the filename of the destination
     */
    private Combo destinationCombo;

    /**
     * The history of names
     */
    private List history = null;

    /**
     * The destination file
     */
    private File destinationFile = null;

    /**
     * Set from the wizard in createControl; saveHistory uses it and the history list, both of
     * which are null before the control exists.
     */
    private IProperties properties = null;

    /**
     * Extension without the dot; null leaves names unchanged and makes the browse dialog offer all
     * files.
     */
    private String extension = null;

    /**
     * Flag that tracks modifications of the filename
     */
    private boolean modifying = false;

    /**
     * Source of the default destination; null leaves the destination as it is.
     */
    private Project project = null;

    // // // // // // // // // // // Constructors // // // // // // // // // // //

    /**
     * Creates a new DestinationPage
     */
    public DestinationPage()
    {
        super("TargetPage", bundle.getString("pack.n.go.select.destination"), null);
    }

    /**
     * Sets the extension which is used for the new file.
     * If an existing file has an extension, the old extension is replaced
     * with this extension.  If no older extension exists, this extension is
     * appended to the file name.
     *
     * @param extension the extension the target file shall have (without '.')
     */
    public final void setExtension(String extension)
    {
        this.extension = extension;
        if (destinationFile != null)
        {
            String filename = destinationFile.getAbsolutePath();
            int    index;
            // remove existing extension (only a dot in the file name itself counts)
            if ((index = filename.lastIndexOf(".")) > filename.lastIndexOf(File.separatorChar))
            {
                // A dot only counts when it comes after the last separator: "/tmp/prog.jar"
                // becomes "/tmp/prog", while "/tmp/a.b/prog" is kept whole.
                filename = filename.substring(0, index);
            }
            // add new extension
            if (this.extension != null)
            {
                filename += "." + this.extension;
            }
            // if we already have a combo, update the name
            if (destinationCombo != null)
            {
                // setText runs the modify listener, which validates the new name and updates
                // destinationFile and the wizard's projectFile.
                boolean m = modifying;
                destinationCombo.setText(filename);
                modifying = m;
            }
            // if we don't have a combo, store the file directly
            else
            {
                // Before the control exists no listener runs, so the file and the wizard's
                // projectFile are stored here directly.
                destinationFile = new File(filename);
                ((PackWizard)getWizard()).projectFile = destinationFile;
                // if we have filename, we have a complete page
                setPageComplete(true);
            }
        }
    }

    /**
     * Sets the completion state of this page and shows an error message
     * if the page is not complete.
     *
     * @param isComplete the state of completion
     */
    @Override
    public final void setPageComplete(boolean isComplete)
    {
        super.setPageComplete(isComplete);
        if (!isComplete)
        {
            setMessage(bundle.getString("pack.n.go.enter.destination"), ERROR);
        }
        else
        {
            setMessage(null, ERROR); // remove message
        }
    }

    /**
     * Sets the project to use as the basis for the destination file
     *
     * @param project the project used for the destination file
     */
    public final void setProject(Project project)
    {
        this.project = project;
        updateDestination();
    }

    /**
     * Updates the destination from the specified project
     */
    private void updateDestination()
    {
        if (project != null)
        {
            // The destination is the project name in the project path plus the extension; path
            // "/work", name "demo" and extension "jar" give "/work/demo.jar".
            String filename = new File(project.getPath(),
                                       project.getName()).getAbsolutePath();
            // add new extension
            if (extension != null)
            {
                filename += "." + extension;
            }
            // if we already have a combo, update the name
            if (destinationCombo != null)
            {
                // Goes through the modify listener like a user edit, so an invalid name marks the
                // page incomplete.
                destinationCombo.setText(filename);
                modifying = false;
            }
            // if we don't have a combo, store the file directly
            else
            {
                destinationFile = new File(filename);
                ((PackWizard)getWizard()).projectFile = destinationFile;
                // if we have filename, we have a complete page
                setPageComplete(true);
            }
        }
    }

    /**
     * Creates the GUI structure of this page
     *
     * @param parent the parent Composite to use
     */
    public final void createControl(Composite parent)
    {
        final Composite top = new Composite(parent, SWT.NONE);
        // get properties from parent's properties instance
        properties = ((PackWizard)getWizard()).properties;

        // a nice top level layout
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth  = 3;
        layout.marginHeight = 6;
        top.setLayout(layout);

        // a short description of this page: select destination archive name
        Label label = new Label(top, SWT.NONE);
        label.setText(bundle.getString("pack.n.go.select.destination.file"));
        GridData data = new GridData();
        data.verticalIndent = 12;
        label.setLayoutData(data);

        // a row that holds the filename label, combo and browse button
        Composite separator = new Composite(top, SWT.NONE);
        // The row spans the page width so the combo can stretch between its label and the browse
        // button.
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // an information barrier with context help
        CLabel message = new CLabel(top, SWT.NONE);
        message.setText(bundle.getString("pack.n.go.select.destination.file.info"));
        message.setImage(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION));
        data = new GridData();
        data.verticalIndent   = 12;
        data.horizontalIndent = 12;
        message.setLayoutData(data);

        // a nested layout to place destination and list button in one line
        FormLayout form = new FormLayout();
        form.marginHeight = 6;
        form.marginWidth  = 0;
        separator.setLayout(form);

        // the label in front of the combo
        label = new Label(separator, SWT.NONE);
        label.setText(bundle.getString("file") + ":");

        // the combo to edit the filename
        destinationCombo = new Combo(separator, SWT.BORDER | SWT.DROP_DOWN);
        // fill the combo with previous filenames
        history = properties.getList("destination.history", new ArrayList());
        // Stored history may hold more than five names; only the first five are offered.
        trimHistory();
        for (Iterator iterator = history.iterator(); iterator.hasNext(); )
        {
            destinationCombo.add((String)iterator.next());
        }
        // A destination set before the control existed, by setProject or setExtension, takes
        // precedence over the history.
        if (destinationFile != null)
        {
            destinationCombo.setText(destinationFile.getAbsolutePath());
        }
        // if there is s history select the first name
        else if (!history.isEmpty())
        {
            // saveHistory inserts at index 0, so the first entry is the most recently saved
            // destination.
            String name = (String)history.get(0);
            destinationFile = new File(name);
            ((PackWizard)getWizard()).projectFile = destinationFile;
            destinationCombo.setText(name);
            // if we have filename, we have a complete page
            setPageComplete(true);
        }
        // set the filename from the project (might override set filename!)
        updateDestination();
        modifying = false;

        // react on modifications of the filename
        destinationCombo.addModifyListener(new ModifyListener()
        {
            // Empty text clears the destination and marks the page incomplete. An invalid name
            // leaves projectFile null through validateFilename. A valid name becomes the new
            // destination.
            public void modifyText(ModifyEvent event)
            {
                String name;
                if ((name = destinationCombo.getText()).length() > 0)
                {
                    if (!validateFilename(name))
                    {
                        // validateFilename has already cleared the wizard's projectFile and marked
                        // the page incomplete.
                        destinationFile = null;
                    }
                    else
                    {
                        destinationFile = new File(name);
                        ((PackWizard)getWizard()).projectFile = destinationFile;
                        setPageComplete(true);
                        modifying = true;
                    }
                }
                else
                {
                    destinationFile = null;
                    ((PackWizard)getWizard()).projectFile = destinationFile;
                    setPageComplete(false); // no destination = no complete page
                    modifying = false;
                }
            }
        });

        // a button to select a new destination
        final Button button = new Button(separator, SWT.PUSH);
        button.setText(bundle.getString("pack.n.go.browse"));
        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // a dialog to serve the choosing of a new destination
                final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE | SWT.SINGLE);
                String filterName = extension == null ? bundle.getString("dialog.filter.all.files") :
                                                        bundle.getString("dialog.filter.archive.files") +
                                                        " (*." + extension + ")";
                dialog.setFilterNames(new String[] { filterName });
                String filterExtension = extension == null ? bundle.getString("filter.all.files") :
                                                             "*." + extension;
                dialog.setFilterExtensions(new String[] { filterExtension });
                String filename = destinationCombo.getText();
                boolean empty = filename == null || filename.length() == 0;
                if (empty)
                {
                    // With an empty field, the dialog starts at the working directory.
                    filename = ".";
                }
                try
                {
                    // Resolves "." and relative names to a full path; if that fails, the text is
                    // used as entered.
                    filename = new File(filename).getCanonicalPath();
                }
                catch (IOException e)
                {
                    // keep the name as entered
                }
                File file = new File(filename);
                dialog.setFilterPath(empty ? filename : file.getParent());
                // Only the last path element is proposed as the file name.
                dialog.setFileName(empty ? "" : file.getName());
                // take over the selected file, if any
                if ((filename = dialog.open()) != null)
                {
                    // The modify listener validates and stores the chosen file; a cancelled dialog
                    // changes nothing.
                    destinationCombo.setText(filename);
                }
            }
        });

        // layout label-combo-button
        FormData labelData = new FormData();
        labelData.top    = new FormAttachment(0);
        labelData.left   = new FormAttachment(0);
        // The label and button end at the combo's bottom edge, so all three share the combo's row
        // height.
        labelData.bottom = new FormAttachment(destinationCombo, 0, SWT.BOTTOM);
        label.setLayoutData(labelData);

        FormData buttonData = new FormData();
        buttonData.top    = new FormAttachment(0);
        buttonData.right  = new FormAttachment(100);
        buttonData.bottom = new FormAttachment(destinationCombo, 0, SWT.BOTTOM);
        button.setLayoutData(buttonData);

        FormData comboData = new FormData();
        // The combo stretches between label and button, with a 6 pixel gap on each side.
        comboData.left   = new FormAttachment(label, 6);
        comboData.top    = new FormAttachment(0);
        comboData.right  = new FormAttachment(button, -6);
        destinationCombo.setLayoutData(comboData);

        // everything is set, set the control
        setControl(top);
    }

    /**
     * Trims the history list so its length is not more than 5
     */
    private void trimHistory()
    {
        // Drops entries from the end, which are the oldest; seven names shrink to the first five.
        while (history.size() > 5)
        {
            history.remove(history.size() - 1);
        }
    }

    /**
     * Adds the current destination as first entry to the history and
     * stores the history in the properties
     */
    public final void saveHistory()
    {
        // Without a valid destination the history is neither changed nor stored.
        if (destinationFile != null)
        {
            // get the filename with absolute path
            String name;
            try
            {
                // The canonical form lets a file entered in different ways match its existing
                // entry, so it is moved to the front instead of being duplicated.
                name = destinationFile.getCanonicalPath();
            }
            catch (IOException e)
            {
                name = destinationFile.getAbsolutePath();
            }
            // remove the name (complete absolute path) if it exists in history
            history.remove(name);
            // add the name (complete absolute path) as first element
            history.add(0, name);
            // Moving the name to the front can grow the list to six entries; trimming drops the
            // oldest.
            trimHistory();
            // save history to properties
            properties.putList("destination.history", history);
        }
    }

    /**
     * Validates the filename of the specified file
     *
     * @param name the name as complete path
     * @return true if the filename is valid
     */
    private boolean validateFilename(String name)
    {
        if (FileUtils.checkFilename(name) == false)
        {
            ((PackWizard)getWizard()).projectFile = null;
            // Must come before setMessage, because setPageComplete(false) sets its own generic
            // message, which is then replaced here.
            setPageComplete(false);
            setMessage(bundle.getString("message.invalid.filename"), ERROR);
            return false;
        }
        else
        {
            // Only clears the error; the caller marks the page complete.
            setMessage(null, ERROR); // remove message
            return true;
        }
    }

}
