package velsato.ide;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.inputfields.ProjectInfoField;
import velsato.util.file.File;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.profile.Profile;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.ArchiveProjectLayer;
import velsato.util.project.IProjectListener;
import velsato.util.project.Project;
import velsato.util.project.ProjectEvent;
import velsato.util.project.ProjectInfo;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A property page to show the general project info: name, path, number of files and the project size in bytes.
 * If the size can't be calculated, an error message is shown instead.
 */
public final class ProjectGeneralPage extends PreferencePage implements IProjectListener {
	
	private static final ResourceBundle bundle = 
	    ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs");
	
	/**The Project, which represented by this dialog*/
	public Project project;
	
	/** widgets that show the project size */
	private Label sizeLabel;
	private Text sizeText;
	
	
	private ProjectInfoField nameField;

	// the project info
	private ProjectInfo pInfo;
	// the old profile (needed to update the project size if it was changed)
	private Profile oldProfile;	
	
	// the projects whose names have to differ from this project's name
	private List projects;
	
	/**
	 * <p>Constructor for ProjectGeneralPage, initializes the local Project to get the infos.</p>
	 * @param proj the project to show
	 * @param projectList the project list
	 */	
	public ProjectGeneralPage(Project proj, List projectList) {
		super(bundle.getString("project.general.title"));
		project = proj;
		projects = projectList;
		// Kept so onProjectEvent recalculates only when the profile object is replaced, compared
		// by reference.
		oldProfile = project.getProfile();
		
		// add this dialog as listener to the project
		project.addProjectListener(this);
	}

	/**
	 * <p>Creates the Content for this PreferencePage</p>
	 * @param parent the parent composite
	 * @return the Control, that displays the infos on the Project.
	 */
	public final Control createContents(Composite parent) {
		Composite topComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 6;
		layout.marginWidth = 0;
		topComp.setLayout(layout);

		// name and description text
		nameField = new ProjectInfoField(topComp, SWT.NONE, 1);
		pInfo = project.getProjectInfo();
		nameField.setProjectInfo(pInfo);
		nameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// A null nameField is treated as an empty name.
				String name = ""; //$NON-NLS-1$
				if (nameField != null) name = nameField.getProjectInfo().getTitle();
				if (name.length() == 0) {
					setMessage(bundle.getString("dialog.project.wizard.start.error.name"), IMessageProvider.ERROR); //$NON-NLS-1$
					// pInfo is null while the input is invalid, so performOk applies nothing.
					pInfo = null;
					setValid(false);
				} else {  // make sure the name is unique                
					Iterator iter = projects.iterator();

					while (iter.hasNext()) {
						Project project = (Project) iter.next();
						
						// Compared by reference so that the project's own current name is not a
						// clash. The name match is case-sensitive.
						if ((project != ProjectGeneralPage.this.project) 
							 && project.getName().equals(name)) 
						{
							setMessage(bundle.getString("error.project.name.exists"), 
									IMessageProvider.ERROR); //$NON-NLS-1$
							pInfo = null;
							setValid(false);
							
							// Stops at the first clash and leaves the page invalid with the error
							// message shown.
							return;
						}
					}
					pInfo = nameField.getProjectInfo();
					setMessage(null);
					setValid(true);
				}
			}
		});
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		nameField.setLayoutData(gd);

		//creates a separator 		
		Label sep = new Label(topComp, SWT.HORIZONTAL | SWT.SEPARATOR);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		sep.setLayoutData(gd);

		// displays the project path
		Label pathLabel = new Label(topComp, SWT.NONE);
		pathLabel.setText(bundle.getString("project.path") + ":"); //$NON-NLS-1$
		
		Label path = new Label(topComp, SWT.NONE);
		path.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		path.setText(project.getPath());

		// shows the number of files that are in this project
		Label fileCountLabel = new Label(topComp, SWT.NONE);
		fileCountLabel.setText(bundle.getString("file.count") + ":"); //$NON-NLS-1$
		
		Label  fileCount = new Label(topComp, SWT.NONE);
		fileCount.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Counts only the entries of visible project layers.
		int count = 0;
		List pls = project.listVisibleProjectLayers();
		Iterator it = pls.iterator();
		while (it.hasNext()) {
			AbstractProjectLayer pl = (AbstractProjectLayer) it.next();
			count += pl.getEntries().size();
		}
		fileCount.setText(String.valueOf(count));
		
		
		// shows the size of the project
		Label sizeLabel2 = new Label(topComp, SWT.NONE);
		sizeLabel2.setText(bundle.getString("project.size")); //$NON-NLS-1$
		sizeLabel = new Label(topComp, SWT.NONE);
		sizeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Placeholder until SizeCalculator posts the result.
		sizeLabel.setText(bundle.getString("please.wait")); //$NON-NLS-1$

		// this text is used for error messages (if the size cant be calculated)
		sizeText = new Text(topComp, SWT.MULTI | SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 2;
		sizeText.setLayoutData(gd);
		sizeText.setEditable(false);
		// Stays hidden unless the size calculation reports an error message.
		sizeText.setVisible(false);
		
		
		// calculate the project size		
		startSizeCalculation();
		
		// Stops project events once the page is gone. A size thread that is already running still
		// posts to the disposed widgets, and it checks for that itself.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// remove me as listener
				// (the size thread will still continue to work)
				project.removeProjectListener(ProjectGeneralPage.this);
			}
		});
		return topComp;
	}
	
	
	/**
	 * Starts the thread that calculates the project size, if the size label is still present.
	 */
	private void startSizeCalculation() {
		// Before createContents, or after the page is closed, no thread is started.
		if (sizeLabel == null || sizeLabel.isDisposed()) {
			return;
		}
		SizeCalculator sizeThread = new SizeCalculator(this);
		sizeThread.start();
	}	

	
	/**
	 * Calculates the project size. If anything goes wrong, then it throws the occurred exception
	 * @throws LinkerException if no linker is found or linking fails
	 */
	public static int calculateSize(Project project) throws AbstractProjectException, LinkerException, DetailedIdeException {
		// easy shortcut for archive projects
		ArchiveProjectLayer archPl = (ArchiveProjectLayer) project.getProjectLayer("archive");
		// Backup archives skip linking. The size is the backup file's long length cast to int.
		if (archPl != null && archPl.isBackup()) {
			File file = archPl.getBackupFile();
			return (int) file.length();
		}
		
		// build the linker to compute the project size
		String type          = project.getProfile().getProtocol();
		String name          = project.getName();
		IArchiveFilePool files      = project.getArchiveFilePool();
		String mainClassName = project.getMainClassName();
		String mainClassArgs = project.getMainClassArguments();
		// May be null when there is no profile, virtual device or partition. It is passed to the
		// linker as it is.
		ProjectSession session  = findTarget(project.getProfile());
		ParameterList params = project.getProfile().getLinkerOptions().getParameterList("upload");
  		LinkerFactory factory = LinkerFactory.getInstance();
  		LinkerEntry linker = factory.createLinker(type, name, files, mainClassName, mainClassArgs, session, params);
  		// A missing linker is reported like a link failure and shown as the error text.
  		if (null == linker) {
  			throw new LinkerException(
  			  bundle.getString("linker.linkerbuilder.nolinker"));
  		}

  		try {
  			linker.execute(false);
  		}
  		catch (LinkerException e) {
  			// A missing file yields size 0 instead of an error.
  			if (e.getCause() instanceof FileNotFoundException) {
  				// a missing file counts as a size of 0
  				return 0;
  			}
  			else {
  				throw e;
  			}  			
  		}
  		ProjectSource[] results = linker.getResults();
  		// Only filtered results count. The size is the sum of getVersion() over them, so results
  		// of 100, 200 and 50 give 350.
  		results = ParameterFilter.filterParameters(results, session, params);
  		int size = 0;
  		for (int i = 0; i < results.length; i++) {
  			size += results[i].getVersion();
  		}
  		return size;
	}

	/**
	 * Determines the target used for building the project.
	 */
	private static ProjectSession findTarget(Profile profile) {
	  if (profile == null) {
	    return null;
	  }
	  // find target
	  Device device = DeviceFinder.createVirtualDevice(profile);
	  if (device == null) {
	    return null;
	  }
	  // The component is used without a null check.
	  FileSystem fs = device.getService(FileSystem.class);
	
	  List targets =  fs.getPartitions(ProjectSession.supportedTypes);
	  if (targets == null || targets.isEmpty()) {
	    return null;
	  }
	  // The first partition of a supported type is taken as the target.
	  ProjectSession target = (ProjectSession) targets.get(0);      
	  return target;
	}
	
	
	/**
	 * Restores the project info from the project.
	 */
	@Override
	public final void performDefaults() {
		// Discards unsaved edits by reloading the info from the project, and marks the page valid
		// again.
		super.performDefaults();
		// restore default values
		pInfo = project.getProjectInfo();
		nameField.setProjectInfo(pInfo);
		setValid(true);
	}

	/**
	 * <p>Applies the edited project info to the project.</p>
	 */
	@Override
	public final boolean performOk() {
		// apply new values
		if (pInfo != null && !pInfo.equals(project.getProjectInfo())){
			// Applied only when the info is valid and differs. setChanged makes sure it gets
			// saved.
			project.setProjectInfo(pInfo);
			// mark the project as changed, so that the project info changes
			// will be saved
			project.setChanged(true);
		}
		return super.performOk();
	}

	/**
	 * <p>Recalculates the project size when the project's profile has changed.</p>
	 */
	public final void onProjectEvent(final ProjectEvent e) {
		// Only event type 1 is handled. All other events are ignored.
		if (e.getType() == 1) {
			// if the build profile changed -> update the project size	
			Profile newProfile = project.getProfile(); 
			if (newProfile != oldProfile) {
				// syncExec waits until the labels are reset before the new thread starts, so the
				// placeholder can't overwrite the new result.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if (sizeLabel != null && ! sizeLabel.isDisposed()) {
							sizeLabel.setText(bundle.getString("please.wait")); //$NON-NLS-1$						
						}
						if (sizeText != null && ! sizeText.isDisposed()) {
							sizeText.setText(""); //$NON-NLS-1$	
							sizeText.setVisible(false);					
						}
					}
				});
				startSizeCalculation();
				// Updated after the thread starts, so the next event compares against this
				// profile.
				oldProfile = newProfile;
			}
		}	
	}

	/**
	 * <p>Removes this page as project listener, also when its contents were never created.</p>
	 */
	@Override
	public void dispose() {
		project.removeProjectListener(this);
		super.dispose();
	}

	// accessors used by the size calculation thread
	public static ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * Returns null before createContents has run. Callers check for null and disposal.
	 */
	public static Label getSizeLabel(ProjectGeneralPage page) {
		return page.sizeLabel;
	}

	public static Text getSizeText(ProjectGeneralPage page) {
		return page.sizeText;
	}
	
}
