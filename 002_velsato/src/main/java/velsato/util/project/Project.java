package velsato.util.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import velsato.editor.DirectoryConfig;
import velsato.editor.VelsaToException2;
import velsato.editor.ProfileStub;
import velsato.util.description.Description;
import velsato.util.file.FileUtils;
import velsato.util.file.IFileContainer;
import velsato.util.library.Library;
import velsato.util.plugin.compiler.ICompilerFactory;
import velsato.util.plugin.linker.IArchiveFileLoader;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.profile.Profile;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.XMLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one project: its file, info, profile, libraries and its layers keyed by domain. As an
 * IFileContainer, its name and directory come from the info title and the project file.
 */
public class Project implements IFileContainer {

	/**
	 * Supplies the user messages, the project file filter pattern and the project file extension
	 * used below.
	 */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.project");

	private static Log logger = LogFactory.getLog("velsato.util.project.Project");

	public File file;

	private ProjectInfo info = new ProjectInfo();

	/**
	 * The profile of this project.
	 */
	public Profile profile;

	/**
	 * Contains the names and the paths of libraries for this project.
	 */
	public Hashtable libraries = new Hashtable();

	/**
	 * Cleared before each load in loadFromXmlFile. setSimulationConfiguration replaces it as a
	 * whole.
	 */
	public Hashtable simulationConfigurations = new Hashtable();

	public Workspace workspace;
	
	
	/**
	 * The name of the class containing the main method.
	 */
	public String mainClassName;
	
	/**
	 * Arguments of the application.
	 */
	public String mainClassArgs;

	/**
	 * Whether to save the main properties into the file
	 */
	public boolean m_saveMain = true;

	/**
	 * Maps a domain id to its AbstractProjectLayer, both visible and invisible. visibleDomains
	 * names the subset shown to the user.
	 */
	public HashMap layers = new HashMap();

	/**
	 * Every domain listed here should also have a layer in layers. Otherwise
	 * listVisibleProjectLayers adds a null entry, and its comparator dereferences that entry.
	 */
	public Set visibleDomains = new HashSet();

	/**
	 * Indicates that the project has changed and should be saved.
	 */
	private boolean hasChanged = false;

	/**
	 * Holds a list of all project listeners.
	 */
	private List projectListeners = new Vector();

	/**
	 * The builder for the current project
	 */
	public IBuilder m_builder;

	/**
	 * Warning messages.
	 */
	private List warnings = new ArrayList();

	public IArchiveFileLoader m_archiveFileLoader;

	public IArchiveFilePool m_archiveFilePool;

	public ICompilerFactory m_compilerFactory;

	public IProjectMessageListener m_messageListener;

	private BulletinBoard bulletinBoard = new BulletinBoard();

	/**
	 * Every project starts with its own Workspace, which setFile and the save paths use directly.
	 */
	public Project() {
		workspace = new Workspace();
	}

	/**
	 * The template's layers, domain set and library table are taken by reference, not copied.
	 * Later changes here also show in the template's maps.
	 */
	public Project(Template template) {
		this();

		profile = template.getProfile();
		info = template.getProjectInfo();
		m_messageListener = template.m_messageListener;
		layers = template.layers;
		// The layers were built for the template, so each one is re-parented to this project.
		for (Iterator iter = layers.values().iterator(); iter.hasNext();) {
			AbstractProjectLayer current = (AbstractProjectLayer) iter.next();
			current.setParentProject(this);
		}
		visibleDomains = template.visibleDomains;
		m_archiveFileLoader = template.m_archiveFileLoader;
		m_archiveFilePool = template.m_archiveFilePool;
		m_compilerFactory = template.m_compilerFactory;
		libraries = template.libraries;
	}
	
	/**
	 * True whenever a "simulation" layer exists, whether it is visible or not.
	 */
	public boolean isSimulationProject(){
		if(getProjectLayer("simulation")!=null)
			return true;
		return false;		
	}

	/**
	 * 
	 * @return the bulletin board for temporary messages
	 */
	public BulletinBoard getBulletinBoard() {
		return bulletinBoard;
	}
	/**
	 * @return Returns the info.
	 */
	public ProjectInfo getProjectInfo() {
		return info;
	}

	/**
	 * Disposes the current object.
	 */
	public void dispose() {
		// Listeners are dropped before the layers are disposed, so any event fired during layer
		// disposal reaches no listener.
		projectListeners.clear();
		for (Iterator iter = layers.values().iterator(); iter.hasNext();) {
			AbstractProjectLayer current = (AbstractProjectLayer) iter.next();
			current.dispose();
		}
		layers.clear();
		m_archiveFileLoader =  null;
		m_archiveFilePool = null;
		m_builder =  null;
		// Once this is null, supportsUserLibraries returns false and getLibrary looks only at the
		// profile.
		libraries = null;
	}

	/**
	 * Sets a message listener for messages from the project and the project layers.
	 * 
	 * @param listener
	 */
	public void setMessageListener(IProjectMessageListener listener) {
		m_messageListener = listener;
	}

	/**
	 * Retrieves the assigned message listener.
	 * 
	 * @return
	 */
	public IProjectMessageListener getMessageListener() {
		return m_messageListener;
	}

	/**
	 * Adds a project state listener to this project.
	 * 
	 * @param projectListener
	 *            The project listener to add.
	 */
	public void addProjectListener(IProjectListener projectListener) {
		// A listener already registered (by equals) is not added again, so it is notified only
		// once per event.
		if (!projectListeners.contains(projectListener)) {
			projectListeners.add(projectListener);
		}
	}

	/**
	 * Removes a project state listener to this project.
	 * 
	 * @param projectListener
	 *            The project listener to remove.
	 */
	public void removeProjectListener(IProjectListener projectListener) {
		projectListeners.remove(projectListener);
	}

	/**
	 * @return Returns the projectListeners.
	 */
	public List getProjectListeners() {
		return projectListeners;
	}

	/**
	 * Fires a project state event to all registered project listeners meaning the state of this
	 * project has changed.
	 * 
	 * @param projectEvent
	 */
	public void fireProjectEvent(ProjectEvent projectEvent) {
		// Listeners are notified in registration order, on the calling thread.
		for (int i = 0; i < projectListeners.size(); i++) {
			((IProjectListener) projectListeners.get(i)).onProjectEvent(projectEvent);
		}
	}

	/**
	 * Returns the file of this project.
	 * 
	 * @return the project file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Sets the file of the project
	 * 
	 * @param file
	 *            The file to set
	 */
	public void setFile(File file) {
		// A null file is ignored and leaves the current file, title and workspace untouched.
		if (file == null) {
			return;
		}
		this.file = file;

		// Also set the title if it is not set yet
		if ((info.getTitle() == null) || (info.getTitle().length() == 0)) {
			info.setTitle(file.getName());
		}
		
		// Create a new workspace file
		if (workspace.getName() == null) {
			String fileFilterPattern = m_resourceBundle.getString("filter.project.files"); //$NON-NLS-1$
			// The extension is everything from the last dot of the filter pattern on, dot
			// included: "*.ext" gives ".ext".
			String extension = fileFilterPattern
					.substring(fileFilterPattern.lastIndexOf(".")); //$NON-NLS-1$
			String fileName;
			if (file.getName().endsWith(extension)) {
				fileName = file.getName().substring(0,
						file.getName().length() - extension.length());
			} else {
				fileName = file.getName();
			}
			workspace.setFile( new velsato.util.file.File(file.getParent(),fileName + ".jcw")); //$NON-NLS-1$
			workspace.setName(fileName);
		}
	}

	/**
	 * Renames the current project by renaming the file, changing the project name in the file
	 * properties and setting the change flag.
	 * 
	 * @param name
	 *            The new project name
	 * @throws ProjectException
	 */
	public void rename(String name) throws ProjectException {

		// A null or empty name leaves the project unchanged and does not mark it changed.
		if ((name == null) || (name.length() == 0)) {
			return;
		}

		// Rename the project name in the file properties
		String fileName = file.getName();
		// The files are renamed only while the title still equals the file's base name. A custom
		// title is replaced without touching any file. This requires file to be set and its name
		// to contain a dot.
		if (info.getTitle().equals(fileName.substring(0, fileName.lastIndexOf(".")))) { //$NON-NLS-1$

			// Rename the file to the project name
			String extension = m_resourceBundle.getString("file.project.ext");
			velsato.util.file.File newFile = new velsato.util.file.File(file.getParent(), name + extension); //$NON-NLS-1$
			// An existing project file with the target name is never overwritten.
			if (newFile.exists()) {
				// We prevent to rename the file if a file with the project's name is already in the
				// workspace.
				throw new ProjectException(m_resourceBundle.getString("message.filename.already.exists")); //$NON-NLS-1$
			}
			if (!file.renameTo(newFile)) {
				throw new ProjectException(m_resourceBundle.getString("message.filename.already.exists")); //$NON-NLS-1$
			} else {
				// file is switched only after a successful rename. If the workspace rename then
				// throws, the project file keeps its new name but the title is left unchanged.
				file = newFile;
				// Also rename the workspace
				if (workspace != null) {
					if (!workspace.rename(name)) {
						throw new ProjectException(m_resourceBundle.getString("message.filename.already.exists")); //$NON-NLS-1$
					}
				}
			}

		}

		// Set the project name.
		info.setTitle(name);

		// Reached on every non-empty name, even when only the title changed.
		setChanged(true);
	}

	/**
	 * Has Changed
	 * 
	 * @return Returns Whether the project has changed or not.
	 */
	public boolean hasChanged() {
		return hasChanged;
	}

	/**
	 * Sets the changed property and notifies the project listeners.
	 * 
	 * @param changed
	 *            The hasChanged to set.
	 */
	public void setChanged(boolean changed) {
		setChanged(changed, null);
	}

	/**
	 * Sets the changed property and notifies the project listeners.
	 * 
	 * @param changed
	 *            The hasChanged to set.
	 */
	public void setChanged(boolean changed, AbstractProjectLayer layer) {
		// TYPE_CHANGED is fired even when changed is false, as after a save.
		hasChanged = changed;
		fireProjectEvent(new ProjectEvent(this, layer, ProjectEvent.TYPE_CHANGED));
	}

	/**
	 * Updates the project starting from the top layer.
	 * 
	 * @param forceAll
	 *            Forces the update of all layers instead of only the top layer.
	 */
	public void update(boolean forceAll) {
		// With no layers at all, there is nothing to build.
		AbstractProjectLayer topLayer = getTopLayer();
		if(topLayer == null)
			return;
		// Hand the build to the builder if one is set
		if (m_builder != null) {
			// Start the build: 0 builds all layers, 1 only the top layer
			m_builder.addBuildProcess(this, topLayer, forceAll ? 0 : 1);

		} else {
			// Without a builder, the top layer updates synchronously on this thread. Its
			// ProjectException does not reach the caller.
			try {
				// Update the top layer
				topLayer.update(forceAll);
			} catch (ProjectException e) {
				// Ignore any problems.
			}
		}
	}

	/**
	 * @return the current top layer or null if there is no top layer.
	 */
	public AbstractProjectLayer getTopLayer() {
		// The top layer is the one with the highest index, because listAllProjectLayers sorts in
		// descending index order.
		AbstractProjectLayer topLayer = null;
		List list = listAllProjectLayers();
		if (!list.isEmpty()) {
			topLayer = (AbstractProjectLayer) list.get(0);
		}		
		return topLayer;
	}

	/**
	 * @return the warnings
	 */
	public List getWarnings() {
		return warnings;
	}

	/**
	 * Creates a new project layer.
	 * 
	 * @param domain
	 *            the domain identifier
	 * @return a new instance of ProjectLayer or the existing one in the requested domain
	 */
	public AbstractProjectLayer createProjectLayer(String domain, boolean visible) {
		// A null domain yields null and leaves visibleDomains untouched.
		if (domain == null) {
			return null;
		}
		// An existing layer is reused. Only its visibility can change here, and only from
		// invisible to visible.
		AbstractProjectLayer projectLayer = (AbstractProjectLayer) layers.get(domain);
		boolean isNew = false;
		if (projectLayer == null) {
			projectLayer = ProjectLayerFactory.createProjectLayer(domain);
			// The factory may return null for an unknown domain. In that case nothing is recorded
			// and null is returned.
			if (projectLayer != null) {
				projectLayer.setParentProject(this);
				isNew = true;
			}
		}
		if (projectLayer != null) {
			if (visible) {
				visibleDomains.add(domain);
			}
			// The layer is registered before its follow-up is created. The recursion then finds
			// it, so a chain of domains that loops back ends instead of recursing forever.
			if (isNew) {
				// Create an entry in the given domain
				layers.put(domain, projectLayer);

				// Check whether the new layer requires layers that do not exist yet
				String succeedingLayerDomain = projectLayer.getSucceedingLayerDomain();

				// The follow-up layer is created invisible. If it already exists, its visibility
				// stays as it was.
				if (succeedingLayerDomain != null) {
					// The given project layer needs a follow-up layer which does not exist yet.
					createProjectLayer(succeedingLayerDomain, false);
				}
			}
		}
		return projectLayer;
	}

	/**
	 * Whether a given layer exists.
	 * 
	 * @param domain
	 * @return
	 */
	public boolean hasProjectLayer(String domain) {
		// This checks visibility, not existence. An invisible layer gives false here even though
		// getProjectLayer returns it.
		return visibleDomains.contains(domain);
	}

	/**
	 * Fetches a project layer.
	 * 
	 * @param domain
	 *            the domain
	 * @return a project layer of null if it does not exist.
	 */
	public AbstractProjectLayer getProjectLayer(String domain) {
		return (AbstractProjectLayer) layers.get(domain);
	}

	/**
	 * Fetches a project layer.
	 * 
	 * @param projectLayerClass
	 *            the class of the project layer
	 * @return a project layer of null if it does not exist.
	 */
	public AbstractProjectLayer getProjectLayer(Class projectLayerClass) {
		// Looks up the layer by the domain id the factory assigns to the class.
		String domain = ProjectLayerFactory.getID(projectLayerClass);
		return (AbstractProjectLayer) layers.get(domain);
	}

	/**
	 * Fetches a list of all project layers visible in the project.
	 * 
	 * @return
	 */
	public List listVisibleProjectLayers() {
		// Always build a list of layers and sort them according to their index element
		List entries = new ArrayList();
		for (Iterator iterator = visibleDomains.iterator(); iterator.hasNext();) {
			String domain = (String) iterator.next();
			entries.add(layers.get(domain));
		} 
		// Sorts by descending getIndex, so the highest index comes first. Integer.compareTo avoids
		// the overflow that subtracting indices could cause.
		Collections.sort(entries, new Comparator() {
			public final int compare(Object a, Object b) {
				return new Integer(((AbstractProjectLayer)b).getIndex()).compareTo(((AbstractProjectLayer)a).getIndex());
			}
		});
		return entries;
	}

	/**
	 * Fetches a list of all project layers – visible and invisible – in the project.
	 * 
	 * @return
	 */
	public List listAllProjectLayers() {
		// Always build a list of layers and sort them according to their index element
		List entries = new ArrayList();
		for (Iterator iterator = layers.values().iterator(); iterator.hasNext();) {
			AbstractProjectLayer layer = (AbstractProjectLayer) iterator.next();
			entries.add(layer);
		} 
		// Same descending order over all layers. getTopLayer relies on element 0 having the
		// highest index.
		Collections.sort(entries, new Comparator() {
			public final int compare(Object a, Object b) {
				return new Integer(((AbstractProjectLayer)b).getIndex()).compareTo(((AbstractProjectLayer)a).getIndex());
			}
		});
		return entries;
	}

	/**
	 * Returns whether the project supports user libraries.
	 * 
	 * @return
	 */
	public boolean supportsUserLibraries() {
		// False only once libraries has been set to null, as dispose does.
		return (libraries != null);
	}

	/**
	 * Returns a library with a given name.
	 * 
	 * @param name
	 *            The name of the requested library.
	 */
	public Library getLibrary(String name) {
		// Project libraries shadow profile libraries of the same name. profile must be set
		// whenever the name is not in the project table.
		if (libraries != null && libraries.containsKey(name)) {
			return (Library) libraries.get(name);
		} else {
			if (profile.getLibraries() != null) {
				return (Library) profile.getLibraries().get(name);
			} else {
				return null;
			}
		}
	}

	/**
	 * @return Returns the libraries.
	 */
	public Hashtable getLibraries() {
		if (libraries == null) {
			return null;
		} else {
			return libraries;
		}
	}

	/**
	 * Returns the libraries that are included either in the project or by the profile of the
	 * project.
	 * 
	 * @return
	 */
	public Hashtable getAllLibraries() {
		// Profile entries are put last, so they replace project libraries of the same name. This
		// is the opposite precedence to getLibrary.
		Hashtable all = new Hashtable();

		if (libraries != null) {
			all.putAll(libraries);
		}

		if (profile.getLibraries() != null) {
			all.putAll(profile.getLibraries());
		}

		return all;
	}

	/**
	 * @param libraries
	 *            the libraries to set
	 */
	public void setLibraries(List libraries) {
		if ((this.libraries == null) || (libraries == null)
				|| (!this.libraries.equals(toLibraryTable(libraries)))) {

			// Set the libraries
			setLibrariesInternal(libraries);

			// Set the project to changed state
			setChanged(true);
			
			// Update the project.
			update(true);
		}
	}

	private static Hashtable toLibraryTable(List libraries) {
		Hashtable table = new Hashtable();
		for (Iterator it = libraries.iterator(); it.hasNext();) {
			Library lib = (Library) it.next();
			table.put(lib.getName(), lib);
		}
		return table;
	}

	/**
	 * @param libraries
	 *            the libraries to set
	 */
	public void setLibrariesInternal(List libraries) {
		// The table is replaced rather than cleared, so a table shared with a template keeps its
		// entries. Entries are keyed by getName, and a later library with the same name replaces
		// an earlier one. libraries must not be null.
		this.libraries = toLibraryTable(libraries);
	}

	/**
	 * Gets the profile of the project.
	 * 
	 * @return the profile
	 */
	public Profile getProfile() {
		return profile;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		// A null or empty title falls back to the localized "unknown" text.
		if ((info.getTitle() == null) || (info.getTitle().length() == 0)) {
			return m_resourceBundle.getString("unknown"); //$NON-NLS-1$
		} else {
			return info.getTitle();
		}
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		// Acts only when a title exists and differs from name. A null title is never replaced
		// here.
		if ((info.getTitle() != null) && (!info.getTitle().equals(name))) {
			this.info.setTitle(name);
			if (workspace != null) {
				workspace.setName(name);
			}
			setChanged(true);
		}
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	/**
	 * Returns whether two projects are equal, i.e. whether they have the same file name.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality is by project file, so a project without a file equals only itself.
		if (obj == this) {
			return true;
		}

		boolean result = false;
		if (obj instanceof Project) {
			Project other = (Project) obj;
			if (file != null) {
				result = file.equals(other.file);
			}
		}
		return result;
	}

	/**
	 * Sets the the profile of the project and loads its libraries.
	 * 
	 * @param profile
	 *            the profile to set
	 * @return Retruns true if the profile was changed else false
	 */
	public boolean setProfile(Profile profile) {
		// A ProfileStub is always replaced, even by an equal profile. Passing null clears the
		// profile and still counts as a change.
		if ((this.profile == null)
				|| (profile == null)
				|| (this.profile instanceof ProfileStub)
				|| (!this.profile.equals(profile))) {
			this.profile = profile;
		} else {
			// Profile has not changed
			return false;
		}

		// Libraries are loaded from the "devicelib" directory, and only for a real, non-stub
		// profile.
		if ((this.profile != null) && (!(this.profile instanceof ProfileStub))) {
			// Load the working libraries of the profile
			this.profile.loadLibraries(this.profile.getLibraryNames(), DirectoryConfig
					.getDirectory("devicelib"));
		}
		return true;
	}

	/**
	 * Returns the path of the project. If no file has been assigned, it returns the current path.
	 */
	public String getPath() {
		if (file != null) {
			return file.getParent();
		} else {
			// "." is resolved against the process's working directory.
			return "."; //$NON-NLS-1$
		}
	}

	/**
	 * @return the mainClassName
	 */
	public String getMainClassName() {
		return mainClassName;
	}

	/**
	 * @return the mainClassArguments
	 */
	public String getMainClassArguments() {
		return mainClassArgs;
	}

	/**
	 * @param mainClassName
	 *            the mainClassName to set
	 */
	public void setMainClassName(String mainClassName) {
		this.mainClassName = mainClassName;
	}

	/**
	 * @param saveMain
	 */
	public void setSaveMain(boolean saveMain) {
		m_saveMain = saveMain;
	}

	/**
	 * @return whether to save the main properties.
	 */
	public boolean isSaveMain() {
		return m_saveMain;
	}
	
	/**
	 * @param mainClassArgs
	 *            the mainClassArguments to set
	 */
	public void setMainArguments(String mainClassArgs) {
		this.mainClassArgs = mainClassArgs;
	}

	public IBuilder getBuilder() {
		return m_builder;
	}

	public void setBuilder(IBuilder builder) {
		this.m_builder = builder;
		// builder must not be null. It is told about this project as soon as it is set.
		m_builder.registerProject(this);
	}

	/**
	 * @return the archive file loader
	 */
	public IArchiveFileLoader getArchiveFileLoader() {
		return m_archiveFileLoader;
	}

	/**
	 * @param archiveFileLoader
	 *            the archive file loader to set
	 */
	public void setArchiveFileLoader(IArchiveFileLoader archiveFileLoader) {
		this.m_archiveFileLoader = archiveFileLoader;
	}

	public IArchiveFilePool getArchiveFilePool() {
		return m_archiveFilePool;
	}

	public void setArchiveFilePool(IArchiveFilePool m_archiveFilePool) {
		this.m_archiveFilePool = m_archiveFilePool;
	}

	public void setCompilerFactory(ICompilerFactory compilerFactory) {
		m_compilerFactory = compilerFactory;
	}

	public ICompilerFactory getCompilerFactory() {
		return m_compilerFactory;
	}

	public String getContainerName() {
		return info.getTitle();
	}

	public String getDirectory() {
		if (file != null) {
			return file.getParent();
		}
		return null;
	}

	public String getRelativeDirectory(File other) {
		if (other != null) {
			return FileUtils.getRelativeDirectory(file, other);
		}
		return getDirectory();
	}

	/**
	 * @param other
	 * @return
	 */
	public boolean contains(File other) {
		// Only files of visible layers count. Paths are compared as absolute path strings, which
		// are not normalized.
		List layers = listVisibleProjectLayers();
		boolean result = false;
		for (Iterator iter = layers.iterator(); iter.hasNext();) {
			AbstractProjectLayer current = (AbstractProjectLayer) iter.next();
			for (Iterator iterator = current.getFiles().iterator(); iterator.hasNext();) {
				velsato.util.file.File file = (velsato.util.file.File) iterator.next();
				if (file.getAbsolutePath().equals(other.getAbsolutePath())) {
					return true;
				}
			}
		}
		return result;
	}

	public void addWarning(String warning) {
		warnings.add(warning);
	}

	/**
	 * Unlike setName, this sets title and workspace name unconditionally and fires no change
	 * event.
	 */
	public void setNameInternal(String name) {
		info.setTitle(name);
		workspace.setName(name);
	}

	public void setProjectInfo(ProjectInfo info) {
		this.info.copyInto(info);
		if (workspace != null) {
			// The workspace takes the title of the info that was passed in.
			workspace.setName(info.getTitle());
		}
	}

	/**
	 * @return the description
	 */
	public Description getDescription() {
		return info.getDescriptionMap();
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(Description description) {
		info.setDescriptionMap(description);
	}

	public void loadFromXmlFile(String filePath) throws FileNotFoundException, IOException,
			ProjectException {

		velsato.util.file.File filePath2 = new velsato.util.file.File(filePath);
		// setFile runs first, so getFile() names the file being read and the file reported in
		// errors.
		setFile(filePath2);

		// Simulation configurations and project libraries are emptied, so the loaded file replaces
		// them rather than merging into them.
		if (simulationConfigurations != null) {
			simulationConfigurations.clear();
		}

		if (libraries != null) {
			libraries.clear();
		}
		
		try {
			// Load the project
			ProjectFileMapper mapper = new ProjectFileMapper();
			mapper.unmarshal(this, new FileInputStream(getFile()));
		} catch (Exception e) {
			logger.error("Could not load project from " + getFile(), e);
			// A ProjectException, whether thrown directly or as the cause of an XMLException,
			// passes through unchanged. Anything else is wrapped, with the file name put into the
			// localized message.
			if (e instanceof ProjectException) {
				throw (ProjectException) e;
			} else if (e instanceof XMLException) {
				if (((XMLException) e).getCause() instanceof ProjectException) {
					throw ((ProjectException) ((XMLException) e).getCause());
				}
			}
			throw new ProjectException(m_resourceBundle.getString(
					"error.could.not.load.project").replaceAll(
							"<project>", getFile().getName()), e);
		}
		
		// Create a new workspace file
		if (workspace.getName() == null) {
			String fileFilterPattern = m_resourceBundle.getString("filter.project.files"); //$NON-NLS-1$
			String extension = fileFilterPattern.substring(fileFilterPattern.lastIndexOf(".")); //$NON-NLS-1$
			String fileName;
			if (filePath.endsWith(extension)) {
				fileName = filePath.substring(0, filePath.length() - extension.length());
			} else {
				fileName = filePath;
			}
			workspace.setFile(new velsato.util.file.File(file.getParent(), fileName
					+ ".jcw")); //$NON-NLS-1$
			workspace.setName(fileName);
		}
	}

	/**
	 * With preserveSimulator, the "simulator" properties stored in the workspace file are copied
	 * over the in-memory ones, so the stored values win. The workspace file must already exist.
	 */
	public void saveToXmlFile(String filePath, boolean preserveSimulator) throws IOException {

		// Copy properties that are not relevant for the project.

		if (preserveSimulator) {
			if (workspace != null) {
				Workspace originSettings = new Workspace();
				originSettings.loadFromXmlFile(workspace.getFile().getCanonicalPath());
				IProperties originSimulatorProps = originSettings.getProperties("simulator");
				IProperties currentSimulatorProps = workspace.getProperties("simulator");

				currentSimulatorProps.putAll(originSimulatorProps);

			}
		}
		saveToXmlFile(filePath);
	}

	/**
	 * Saves the project to a given file
	 * 
	 * @param filePath
	 *            If the file path is empty, the project is stored to itself.
	 * @throws IOException
	 */
	public void saveToXmlFile(String filePath) throws IOException {

		File saveTo;
		if (filePath.length() == 0) {
			// An empty path saves to the current file. A new path also becomes the project's file,
			// and through setFile it may derive a workspace file.
			saveTo = getFile();
		} else {
			saveTo = new velsato.util.file.File(filePath);
			// Set the file to the project
			setFile(saveTo);
		}

		FileOutputStream fous = new FileOutputStream(saveTo);
		try {
			ProjectFileMapper mapper = new ProjectFileMapper();
			mapper.marshal(this, fous);
		} catch (XMLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			fous.close();
		}
		// The workspace is written after the project file, to the workspace's own file.
		getWorkspace().saveToXmlFile(getWorkspace().getFile().getCanonicalPath());

		// Reset the changed flag.
		setChanged(false);

		// Listeners first see TYPE_CHANGED from the flag reset, then TYPE_STORED.
		fireProjectEvent(new ProjectEvent(this, null, ProjectEvent.TYPE_STORED));
	}

    public void saveToXmlFile() throws IOException {
        // Requires file to be set.
        saveToXmlFile(file.getCanonicalPath());
    }
	public static Template loadTemplate(InputStream is) throws VelsaToException2, IOException, ProjectException {

		Template template = new Template();
		try {
			// Load the project
			ProjectFileMapper mapper = new ProjectFileMapper();
			mapper.unmarshal(template, is);

			return template;

		} catch (Throwable e) {
			logger.error("Could not load project from " + template.getFile(), e);
			if (e instanceof ProjectException) {
				throw (ProjectException) e;
			} else if (e instanceof XMLException) {
				if (((XMLException) e).getCause() instanceof ProjectException) {
					throw ((ProjectException) ((XMLException) e).getCause());
				}
			}
			throw new ProjectException(m_resourceBundle.getString("error.could.not.load.project")
					.replaceAll("<project>", template.getFile().getName()), e);
		}
	}

	public Hashtable getSimulationConfigurations() {
		return simulationConfigurations;
	}

	/**
	 * @param simulationConfigurations
	 */
	public void setSimulationConfiguration(Hashtable simulationConfigurations) {
		this.simulationConfigurations = simulationConfigurations;

	}

	public void reload() throws FileNotFoundException, ProjectException, IOException {
		// Re-reads the current file. The in-memory simulation configurations and project libraries
		// are discarded first.
		loadFromXmlFile(file.getCanonicalPath());
	}
}
