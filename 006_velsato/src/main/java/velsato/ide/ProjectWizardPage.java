/*
 * Collects a project name and a target folder, either a generated folder under the workspace
 * directory or a folder the user types or browses, and stores the result in the shared Project
 * through setName and setFile. createControl builds the widgets and wires a shared modify listener
 * and the two radio buttons to updatePage. updatePage checks the current text, sets the page
 * message and completion state and, in workspace mode, writes the generated folder back into
 * pathField. setProject fills the fields only once createControl has created them. updatePage
 * calls methods on project in most branches, so project must be set before any text change reaches
 * it.
 */
package velsato.ide;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.CButton;
import velsato.util.project.Project;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page to define the name and the project file of a new project.
 */
public final class ProjectWizardPage extends WizardPage {
    public static final ResourceBundle BUNDLE = ResourceBundleFactory
            .getResourceBundle( "velsato.ide.project.dialogs.wizard" );
    public static final ImageLoader    imageLoader    = ImageLoaderFactory
            .getImageLoader( "velsato.ide.project.dialogs.wizard" );

    public Text                        nameField;
    public Text                        pathField;
    public Button                      createDirButton;
    public Button                      browseButton;
    public Project                     project;
    /**
     * Holds WORKSPACE or USER and is switched by the radio buttons; it selects the branch
     * updatePage takes and whether edits to pathField reach updatePage at all.
     */
    public int                         mode           = WORKSPACE;
    private static final int           WORKSPACE      = 0;
    private static final int           USER           = 1;
    public Button                      workspaceButton;

    /**
     * Create a new {@link ProjectWizardPage}.
     */
    public ProjectWizardPage() {
      // The page name is fixed, the title comes from the bundle, and no image descriptor is given.
      super( "NamePathPage",  BUNDLE.getString( "project.name.path.title" ), null);
    }

    /** 
     * Set the project.
     * 
     * @param project the project.
     */
    public final void setProject( Project project ) {
        this.project = project;

        // Both fields stay null until createControl runs, so a project set earlier is only stored
        // here and shown later.
        if (nameField != null && pathField != null) {
            String name;
            File file = getProjectFile();

            name = file.getName();
            // The shown name is the file name up to its last dot, so "demo.ext" shows "demo". Both
            // setText calls fire the modify listener; in workspace mode the pathField change does
            // not reach updatePage, so the parent folder set here stays in the field.
            nameField.setText(name.substring( 0, name.lastIndexOf(".") ));
            pathField.setText(file.getParent());
        }
    }

    /**
     * Returns true if name is valid.
     */
    private boolean isValidName( String name ) {
        // The pattern matches a name containing any of colon, semicolon, double or single quote,
        // acute accent, backtick or forward slash; e.g. "my:proj" is rejected and "demo" passes. A
        // rejected name also sets the ERROR message, so callers only mark the page incomplete.
        boolean match = name.matches( ".*[:;\"'´`\\/]+.*" ); // $NON-NLS-1$

        if (match) {
            setMessage( BUNDLE.getString( "message.invalid.filename" ),
                    ERROR);
            return false;
        }

        return true;
    }

    /**
     * @param projectFile
     * @return true, if the name is taken.
     */
    private boolean isNameTaken( File projectFile ) {
        // file exists
        if (projectFile.exists()) {
            // An existing file on disk counts as taken even when no wizard project refers to it.
            return true;
        }

        // file belongs to one of the wizard's projects
        List files = ((ProjectWizard) getWizard()).importFiles;
        if (files != null) {
            Iterator iterator;
            for (iterator = files.iterator(); iterator.hasNext();) {
                Project project = (Project) iterator.next();
                if (projectFile.getAbsolutePath().equals(
                        project.getFile().getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param projectFolder
     * @return true, if the bin folder exists.
     */
    private static boolean hasBinFolder( File projectFolder ) {
        if (projectFolder.exists()) {
            // Only the presence of an entry named "bin" is checked, so a plain file of that name
            // also counts.
            File binDir = new File(projectFolder, "bin" ); //$NON-NLS-1$
            if (binDir.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param projectFolder
     * @return true, if the directory contains project files
     */
    private boolean hasProjectFiles( File projectFolder ) {
        if (projectFolder.exists()) {
            final String filter = BUNDLE.getString( "filter.project.files" ); // $NON-NLS-1$
            // The extension runs from the last dot of the bundle's filter text to its end, so a
            // filter of "*.xyz" yields ".xyz".
            final String ext = filter.substring( filter.lastIndexOf( "." )); // $NON-NLS-1$
            File[] files = projectFolder.
                    listFiles(new FileFilter() {
                public boolean accept( File pathname ) {
                    return pathname.getName().endsWith(
                    ext);
                   }});
            // listFiles returns null when the folder cannot be listed; that case is treated like a
            // folder with no project files.
            if (files != null && files.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a project without a file, picks a folder in the workspace named after the project (or
     * the bundle's "unknown" text when project is null), appending _0, _1, ... until the folder
     * does not exist, then a file in it that is not taken. E.g. with "demo" and "demo_0" present,
     * the folder becomes "demo_1" and the file "demo" plus the extension.
     */
    private File getProjectFile() {
        File file, dir;
        String name, filter, ext;
        int i = 0;
        if ( project == null || project.getFile() == null) {
            name = project != null
                    ? project.getName()
                    : BUNDLE.getString( "unknown" ); //$NON-NLS-1$
            dir = new File(Directories.getPath( "velsato/workspace" ), name ); //$NON-NLS-1$
            while (dir.exists()) {
                dir = new File(Directories.getPath( "velsato/workspace" ), //$NON-NLS-1$
                                name + '_' + i++);
            }
            filter = BUNDLE.getString( "filter.project.files" ); //$NON-NLS-1$
            ext = filter.substring( filter.lastIndexOf( "." ) ); //$NON-NLS-1$
            file = new File(dir, name + ext);
            // The counter restarts so the file suffix does not follow the folder suffix.
            i = 0;
            while (isNameTaken( file )) {
                file = new File(dir, name + '_' + i + ext);
                i++;
            }
        } else {
            file = project.getFile();
        }
        try {
            // The canonical form is preferred; if resolving it fails, the file is returned as
            // built.
            return file.getCanonicalFile();
        } catch (IOException e) {
            // fall back to the non-canonical file
        }
        return file;
    }

    private void selectWorkspace() {
        workspaceButton.setSelection( true );
    }

    public final void createControl( Composite parent ) {
        final Composite composite = new Composite(parent, SWT.NONE);
        Label label;
        ModifyListener listener;
        Group options;
        Button useUserFolder;
        GridLayout layout;
        GridData layoutData;

        // Two columns hold the name label and field on one row; the path group below spans both.
        GridLayout compositeLayout = new GridLayout(2, false);
        compositeLayout.marginHeight = 6;
        compositeLayout.marginWidth = 0;
        compositeLayout.verticalSpacing = 12;
        composite.setLayout(compositeLayout);

        // name
        label = new Label(composite, SWT.NONE);
        label.setText(BUNDLE.getString( "project.name" ) + ":" ); //$NON-NLS-1$) //$NON-NLS-2$
        nameField = new Text(composite, SWT.SINGLE |SWT.BORDER );
        // One listener instance serves nameField and pathField and tells them apart by event
        // source.
        listener = createModifyListener();
        nameField.addModifyListener(listener);
        
        GridData layoutData2 = new GridData(GridData.FILL_HORIZONTAL);
        nameField.setLayoutData( layoutData2 );

        // path
        options = new Group(composite, SWT.SHADOW_IN );
        options.setText(BUNDLE.getString( "project.path" )); //$NON-NLS-1$
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.horizontalSpan = 2;
        options.setLayoutData( layoutData );
        layout = new GridLayout(1, true);
        layout.marginHeight = 6;
        layout.marginWidth = 12;
        options.setLayout( layout );

        workspaceButton = new Button(options, SWT.RADIO );
        workspaceButton.setText(BUNDLE.getString( "dialog.project.wizard.create.in.workspace" )); //$NON-NLS-1$)
        useUserFolder = new Button(options, SWT.RADIO );
        useUserFolder.setText(BUNDLE.getString( "dialog.project.wizard.create.in.dir" ) ); //$NON-NLS-1$)
        // Matches the initial WORKSPACE mode; the radio listeners are added only later in this
        // method.
        selectWorkspace();

        final Composite pathComposite = new Composite(options, SWT.NONE );
        pathComposite.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
        FormLayout pathCompositeLayout = new FormLayout();
        pathCompositeLayout.marginHeight = 6;
        pathCompositeLayout.marginWidth = 12;
        pathComposite.setLayout(pathCompositeLayout);

        pathField = new Text(pathComposite, SWT.SINGLE |SWT.BORDER );
        pathField.addModifyListener(listener);
        browseButton = new Button(pathComposite, SWT.PUSH );
        browseButton.setText("..." ); //$NON-NLS-1$
        
        // One adapter serves both the browse button and the create-directory button, branching on
        // the event source.
        SelectionAdapter selectAdapter = new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e ) {
                Object source = e.getSource();
                if (source == browseButton) {
                    DirectoryDialog dialog = new DirectoryDialog(
                            getShell());
                    dialog.setFilterPath( pathField.getText() );
                    // open returns null when the dialog is cancelled, which leaves the path
                    // unchanged.
                    String selectedPath = dialog.open();
                    if (selectedPath != null) {
                        pathField.setText( selectedPath );
                    }
                } else if (source == createDirButton) {
                    String path = pathField.getText();
                    File file = new File(path);
                    // mkdirs returns false whenever it creates nothing, which also happens when
                    // the folder already exists; the error is shown and the button hidden.
                    if (!file.mkdirs()) {
                        setMessage( BUNDLE.getString(
                                "dialog.project.wizard.start.error.path" ),
                                ERROR); //$NON-NLS-1$)
                        createDirButton.setVisible( false );
                        return;
                    }

                    // Setting the text fires the modify listener, so updatePage checks the folder
                    // that now exists.
                    pathField.setText( file.getAbsolutePath() );
                }
            }
        };

        browseButton.addSelectionListener( selectAdapter );
        FormData browseFormData = new FormData();
        // The browse button is pinned to the top right and its bottom lines up with pathField,
        // which stretches from the left edge to the button.
        browseFormData.top = new FormAttachment( 0, 0 );
        browseFormData.right = new FormAttachment( 100, 0 );
        browseFormData.bottom = new FormAttachment( pathField, 0, SWT.BOTTOM );
        browseButton.setLayoutData( browseFormData );
        FormData formData = new FormData();
        formData.left = new FormAttachment( 0, 0 );
        formData.top = new FormAttachment( 0, 0 );
        formData.right = new FormAttachment( browseButton, 0 );
        pathField.setLayoutData( formData );

        createDirButton = new CButton(pathComposite, SWT.PUSH );
        createDirButton.setText(BUNDLE.getString( "create.dir" )); //$NON-NLS-1$
        final Image image = imageLoader
                .getImage( "create_directory.gif" ); //$NON-NLS-1$
        createDirButton.setImage( image );
        // The image is disposed together with the button that shows it.
        createDirButton.addDisposeListener(new DisposeListener() {
            public void widgetDisposed( DisposeEvent e ) {
                if (image != null) {
                    image.dispose();
                }
            }
        });
        createDirButton.addSelectionListener( selectAdapter );
        FormData createDirFormData = new FormData();
        // The create button sits 6 pixels below pathField, aligned to its right edge, and stays
        // hidden until updatePage finds a missing folder.
        createDirFormData.top = new FormAttachment( pathField, 6 );
        createDirFormData.right = new FormAttachment( pathField,
                0, SWT.RIGHT );
        createDirButton.setLayoutData( createDirFormData );
        createDirButton.setVisible( false );
        
        // In the initial workspace mode the whole path area is disabled; the radio listeners
        // switch it on and off and then revalidate.
        setTreeEnabled(pathComposite, false );
        workspaceButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e ) {
                mode = WORKSPACE;
                setTreeEnabled(pathComposite, false );
                updatePage();
            }
        });
        useUserFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e ) {
                mode = USER;
                setTreeEnabled(pathComposite, true );
                updatePage();
            }
        });
        setControl( composite );
    }

    /**
     * Enables/disables controls.
     * 
     * @param parent composite containing the controls
     * @param enabled <code>true</code> to enable the controls, <code>false</code>
     *        to disable them.
     */
    public final void setTreeEnabled( Composite parent, boolean enabled ) {
        // Recurses so that nested composites and every control inside them get the same enabled
        // state as the parent.
        parent.setEnabled( enabled );

        Control[] children = parent.getChildren();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Composite) {
                setTreeEnabled( (Composite) children[i], enabled );
            } else {
                children[i].setEnabled( enabled );
            }
        }
    }

   public final void updatePage() {
        File file, projectFile;
        String filter, ext;
        int i;
        // A null field counts as empty, so a call before createControl sees zero lengths.
        final String path = pathField != null
                ? pathField.getText()
                : ""; //$NON-NLS-1$
        final String strippedName = nameField != null
                ? nameField.getText().trim()
                : ""; //$NON-NLS-1$
        final int nl = strippedName.length();
        final int pl = path.length();
        if (mode == USER) {
            // In user mode an empty name reports the name error first; an empty path then replaces
            // that message with the path error and returns.
            if (nl == 0 || pl == 0) {
                if (nl == 0) {
                    project.setName( null );
                    setMessage( BUNDLE.getString( "dialog.project.wizard.start.error.name" ), ERROR ); //$NON-NLS-1$)
                    setPageComplete( false );
                }
                if (pl == 0) {
                    project.setFile( null );
                    createDirButton.setVisible( false );
                    setMessage( BUNDLE.getString( "dialog.project.wizard.start.error.path" ), ERROR ); //$NON-NLS-1$)
                    setPageComplete( false );
                    return;
                }
                // Reached only with an empty name and a non-empty path: the create button appears
                // when the typed folder does not exist.
                createDirButton.setVisible( !(new File( path )).exists());
                return;
            } else {
                file = new File(path);
                // A missing folder is only a warning, but the page stays incomplete and the create
                // button is offered.
                if (!file.exists()) {
                    project.setFile( null );
                    setMessage( BUNDLE.getString( "dialog.project.wizard.path.not.exists" ), //$NON-NLS-1$)
                            WARNING);
                    setPageComplete( false );
                    createDirButton.setVisible( true );
                } else {
                    if (!file.isDirectory()) {
                        project.setFile( null );
                        createDirButton.setVisible( false );
                        setMessage( BUNDLE.getString( "dialog.project.wizard.start.error.path" ), ERROR ); //$NON-NLS-1$)
                        setPageComplete( false );
                        return;
                    }
                    // isValidName has already set the error message, so only completion is updated
                    // here.
                    if (!isValidName( strippedName )) {
                        setPageComplete( false );
                        return;
                    }
                    createDirButton.setVisible( false );
                    project.setName( strippedName );
                    filter = BUNDLE
                            .getString( "filter.project.files" ); //$NON-NLS-1$
                    ext = filter
                            .substring( filter.lastIndexOf(".")); //$NON-NLS-1$
                    projectFile = new File(file, strippedName + ext);
                    
                    // Checks run in order and stop at the first hit: a taken file is an error,
                    // then project files and then a bin entry give warnings that still allow
                    // finishing. A folder holding both project files and bin shows only the
                    // project-files warning.
                    if (isNameTaken( projectFile )) {
                        project.setFile( null );
                        setMessage( BUNDLE.getString( "dialog.project.wizard.start.file.exists" ), ERROR ); //$NON-NLS-1$)
                        setPageComplete( false );
                    } else if (hasProjectFiles( file )) {
                        project.setFile( projectFile );
                        setMessage( BUNDLE.getString( "dialog.project.wizard.start.dir.not.empty" ), WARNING ); //$NON-NLS-1$)
                        setPageComplete( true );
                    } else if (hasBinFolder( file )) {
                        project.setFile( projectFile );
                        setMessage( BUNDLE.getString( "dialog.project.wizard.start.bin.exists" ), WARNING ); //$NON-NLS-1$)
                        setPageComplete( true );
                    } else {
                        project.setFile( projectFile );
                        setMessage( null );
                        setPageComplete( true );
                    }

                }
            }
        } else {
            // The workspace branch never offers folder creation, because the folder is generated
            // here.
            createDirButton.setVisible( false );
            if (nl == 0) {
                project.setName( null );
                setMessage( BUNDLE
                        .getString( "dialog.project.wizard.start.error.name" ), //$NON-NLS-1$)
                        ERROR);
                setPageComplete( false );
                return;
            } else {
                if (!isValidName( strippedName )) {
                    setPageComplete( false );
                    return;
                }
                file = new File(Directories.getPath( "velsato/workspace" ), //$NON-NLS-1$
                        strippedName);
                i = 0;
                // Finds the first free workspace folder: if "demo" exists the next tries are
                // "demo_0", "demo_1" and so on, while the file name keeps the plain name.
                while (file.exists()) {
                    file = new File(Directories.getPath( "velsato/workspace" ),// $NON-NLS-1$
                            strippedName + '_' + i++);
                }
                // This setText fires the modify listener, but in workspace mode that listener
                // skips pathField, so updatePage does not run again from here.
                pathField.setText( file.getAbsolutePath() );
                project.setName( strippedName );
                filter = BUNDLE
                        .getString( "filter.project.files" ); //$NON-NLS-1$
                ext = filter.substring( filter.lastIndexOf( "." ) ); //$NON-NLS-1$
                projectFile = new File(file, strippedName + ext);
                project.setFile( projectFile );
                setMessage( null );
                setPageComplete( true );
            }
        }
    }

    private ModifyListener createModifyListener() {
        return new ModifyListener() {
            public void modifyText( ModifyEvent e ) {
                // in workspace mode the path field is filled by updatePage itself
                if (mode != WORKSPACE
                        || e.getSource() != pathField) {
                    updatePage();
                }
            }
        };
    }
}
