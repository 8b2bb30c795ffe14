/*
 * Converts a Project to and from its XML project file through jibx marshalling and unmarshalling
 * contexts. marshal writes the root and project elements. It then passes each section to helpers
 * (marshalLibrary, marshalXmlElementFile, marshalProjectLayer) and to ProjectInfoMapper and
 * SimulationConfigurationMapper, all writing into one shared context. unmarshal walks the same
 * tree with a dispatch loop and hands each child to the matching helper or sub-mapper; each of
 * these must read past its own end tag so the loop can advance. Paths are stored relative to the
 * project file's directory, or to the user or device-library directory, and are resolved against
 * the same bases on reading.
 */
package velsato.util.project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import velsato.editor.DirectoryConfig;
import velsato.editor.VelsaToException2;
import velsato.editor.ProfileStub;
import velsato.editor.XmlUtils;
import velsato.util.description.DescriptionMapper;
import velsato.util.file.FileUtils;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.simulation.configuration.SimulationConfiguration;
import velsato.util.simulation.configuration.SimulationConfigurationMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Reads and writes the project file: a "velsato" root with a version attribute wrapping one
 * "project" element. Child elements are written in a fixed order, but reading accepts them in any
 * order and skips unknown ones.
 */
public class ProjectFileMapper {

/* XML element names - unqualified, only */
/** XML element for velsato. */
private static final String XML_ELEMENT_VELSATO = "velsato";
/* XML attribute names - unqualified, only */
/** XML attribute for version. */
private static final String XML_ATTR_VERSION = "version";

/** XML element for project. */
private static final String XML_ELEMENT_PROJECT = "project";
/** XML element for project profile. */
private static final String XML_ELEMENT_PROFILE = "profile";
/* XML attribute names - are namespace qualified */
/** XML attribute for revision. */
private static final String XML_ATTR_REVISION = "revision";
/** XML attribute for build. */
private static final String XML_ATTR_BUILD = "build";
/** XML element for workspace. */
private static final String XML_ELEMENT_WORKSPACE = "workspace";
/** XML element for libraries. */
private static final String XML_ELEMENT_LIBRARIES = "libraries";
/** XML element for library. */
private static final String XML_ELEMENT_LIBRARY = "library";
/** XML element for current main class. */
private static final String XML_ELEMENT_MAIN = "main";
/** XML attribute for main class. */
private static final String XML_ATTR_CLASS = "class";
/** XML attribute for main arguments. */
private static final String XML_ATTR_ARGUMENTS = "arguments";
/** XML element for files. */
private static final String XML_ELEMENT_FILES = "files";
/** XML element for layer. */
private static final String XML_ELEMENT_LAYER = "layer";
/** XML attribute for domain. */
private static final String XML_ATTR_DOMAIN = "domain";
/** XML element for file. */
private static final String XML_ELEMENT_FILE = "file";
/** XML element for simulation. */
private static final String XML_ELEMENT_SIMULATON = "simulation";
/** XML element for a directory. */
private static final String XML_ELEMENT_DIR = "dir";
/** XML attribute for library location. */
private static final String XML_ATTR_LOCATION = "location";
/** XML attribute for dir. */
private static final String XML_ATTR_DIR = "dir";
/** XML attribute for depends. */
private static final String XML_ATTR_DEPENDS = "depends";
/** XML attribute for modificationTime. */
private static final String XML_ATTR_MODIFIED = "modified";
/** XML attribute for type. */
private static final String XML_ATTR_TYPE = "type";
/** XML attribute for format. */
private static final String XML_ATTR_FORMAT = "format";
/** XML attribute for name. */
private static final String XML_ATTR_NAME = "name";
/** XML attribute for id. */
private static final String XML_ATTR_ID = "id";

/**
 * Uses no namespace and index 0, so elements under the root are written with the same index 0 as
 * the root itself.
 */
public ProjectFileMapper() {
	this(null, 0);
}

/**
 * namespace is used when reading and is passed on to the sub-mappers; namespaceIndex selects the
 * namespace for each element and attribute written under the root.
 */
public ProjectFileMapper(String namespace, int namespaceIndex) {
	this.namespace = namespace;
	this.namespaceIndex = namespaceIndex;
}

public void marshal(Project object, OutputStream stream) throws XMLException {
	// All output goes through this one context. The helpers below receive it and append to it, so
	// they must be called between the start and end tags of their parent element.
	IMarshallingContext marshallingContext = MarshallingContextFactory.create("jibx", stream);
	// The root and its version attribute always use index 0, whatever namespaceIndex is; unmarshal
	// matches the root with a null namespace to correspond.
	marshallingContext.startTagAttributes(0, XML_ELEMENT_VELSATO);
	marshallingContext.attribute(0, XML_ATTR_VERSION, VELSATO_FILE_VERSION);
	marshallingContext.closeStartContent();
	
	marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_PROJECT);
	marshallingContext.attribute(namespaceIndex, XML_ATTR_NAME, object.getName());
	marshallingContext.closeStartContent();

	// The profile is written as an empty element holding only name, revision and build;
	// unmarshalProfile rebuilds a profile from exactly these three attributes.
	Profile profile = object.getProfile();
	if(profile != null) {
		marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_PROFILE);
		marshallingContext.attribute(namespaceIndex,XML_ATTR_NAME,profile.getName());
		marshallingContext.attribute(namespaceIndex,XML_ATTR_REVISION,profile.getRevision());
		marshallingContext.attribute(namespaceIndex,XML_ATTR_BUILD,profile.getBuild());
		marshallingContext.closeStartEmpty();
	}
  
	ProjectInfo info = object.getProjectInfo();
	// The info mapper gets this mapper's namespace but index 0, not namespaceIndex.
	ProjectInfoMapper projectInfoMapper = new ProjectInfoMapper(this.namespace, 0);
	projectInfoMapper.marshal(info, marshallingContext);
    
	// Skipped when there is no workspace or it has no backing file. The workspace file is written
	// as a single file element whose dir is relative to the project file.
	if(object.getWorkspace() != null && object.getWorkspace().getFile() != null) {
		marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_WORKSPACE).closeStartContent();
		marshalXmlElementFile(object.getFile(), object.getWorkspace().getFile(), marshallingContext);
		marshallingContext.endTag(namespaceIndex, XML_ELEMENT_WORKSPACE);
	}

	// Written only when at least one library exists. Entries come from the table's values, so
	// their order in the file follows Hashtable iteration order, not the order in which libraries
	// were added.
	Hashtable libraries = object.getLibraries();
	if(libraries != null && libraries.isEmpty() == false) {
		marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_LIBRARIES).closeStartContent();
		
		for(Library library : (Collection<Library>)libraries.values()) {
			marshalLibrary(object.getFile(), library, marshallingContext);
		}
		
		marshallingContext.endTag(namespaceIndex, XML_ELEMENT_LIBRARIES);
	}
	
	String mainClass = object.getMainClassName();
	String mainArguments = object.getMainClassArguments();
	// Arguments are trimmed before the tests below, so whitespace-only arguments such as "  "
	// count as none.
	if(mainArguments != null) {
		mainArguments = mainArguments.trim();
	}
	
	// main needs a class name plus either the save flag or non-blank arguments. Example: class
	// set, arguments "-v", flag false writes class and arguments; class set, arguments blank, flag
	// false writes nothing. Reading a main element sets the flag, so a main once written keeps
	// being written.
	if(mainClass != null && (object.isSaveMain() || (mainArguments != null && mainArguments.length() > 0))) {
		marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_MAIN);
		marshallingContext.attribute(namespaceIndex, ProjectFileMapper.XML_ATTR_CLASS, mainClass);
		if(mainArguments != null && mainArguments.length() > 0) {
			marshallingContext.attribute(namespaceIndex, ProjectFileMapper.XML_ATTR_ARGUMENTS, mainArguments);
		}
		marshallingContext.closeStartEmpty();
	}
	
	// files is always written; with no visible layers it is an empty element.
	marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_FILES).closeStartContent();
	List layers = object.listVisibleProjectLayers();
	for(int i = 0, size = layers.size(); i < size; i++) {
		AbstractProjectLayer layer = (AbstractProjectLayer)layers.get(i);
		marshalProjectLayer(layer, object.getFile(), marshallingContext);
	}
	marshallingContext.endTag(namespaceIndex, XML_ELEMENT_FILES);
	
	// simulation is opened with startTag, without an attribute phase, and only when at least one
	// configuration exists; each configuration is written by the shared mapper into the same
	// context.
	if(!object.getSimulationConfigurations().isEmpty()) {
		marshallingContext.startTag(this.namespaceIndex, XML_ELEMENT_SIMULATON);
		SimulationConfigurationMapper mapper = new SimulationConfigurationMapper(this.namespace, 0);
		
		for(SimulationConfiguration config : (Collection<SimulationConfiguration>)object.getSimulationConfigurations().values()) {
			mapper.marshal(marshallingContext, config);
		}
		
		marshallingContext.endTag(namespaceIndex, XML_ELEMENT_SIMULATON);
	}

	// End tags close in reverse order of opening; endDocument finishes the output on the stream.
	marshallingContext.endTag(namespaceIndex, XML_ELEMENT_PROJECT);
	marshallingContext.endTag(0, XML_ELEMENT_VELSATO);
	marshallingContext.endDocument();
}

/**
 * Writes one layer element with its domain. A layer with no files, or whose files are all
 * temporary, becomes an empty element.
 */
public void marshalProjectLayer(AbstractProjectLayer layer, File projectFile, IMarshallingContext marshallingContext) throws XMLException {
	marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_LAYER);
	marshallingContext.attribute(namespaceIndex, XML_ATTR_DOMAIN, layer.getDomain());
	List files = layer.getFiles();
	if(files == null || files.isEmpty()) {
		marshallingContext.closeStartEmpty();
		return;
	}
	
	List fileList = new ArrayList();
	
	// Walks backwards to drop temporary files, which leaves fileList reversed; the writing loop
	// below also walks backwards, so the original order comes back. Example: [A, T (temporary), B]
	// gives fileList [B, A], written as A then B.
	for(int i = files.size() - 1; i >= 0; i--) {
		velsato.util.file.File file = (velsato.util.file.File)files.get(i);
		if(file.isTemporary()) {
			continue;
		}
		
		fileList.add(file);
	}
	
	if(fileList.isEmpty()) {
		marshallingContext.closeStartEmpty();
		return;
	}
	
	marshallingContext.closeStartContent();
	// A failure while writing one entry is passed on to the caller as an XMLException.
	try {
	
		for(int i = fileList.size() - 1; i >= 0; i--) {
			velsato.util.file.File file = (velsato.util.file.File)fileList.get(i);
			// Directories are left out of layers that do not support them, matching
			// unmarshalLayer, which drops dir entries for such layers when reading.
			if(file.isDirectory() && !layer.supportsDirectories()) {
				continue;
			}
			
			marshalXmlElementFile(projectFile, file, marshallingContext);
		}
	}
	catch(Exception e) {
		// An XMLException is rethrown as it is so it is not wrapped twice; any other exception
		// becomes an XMLException keeping its message and cause.
		if(e instanceof XMLException) {
			throw (XMLException)e;
		}
		throw new XMLException(e.getMessage(), e);
	}
	marshallingContext.endTag(namespaceIndex, XML_ELEMENT_LAYER);
}

/**
 * Writes one library as an empty element. Where the canonical library path lies decides what is
 * stored: under the user directory gives location "user", under the device-library directory gives
 * "system", otherwise dir is taken relative to the project file and no location is written.
 */
public void marshalLibrary(File file, Library library, IMarshallingContext marshallingContext) throws XMLException {
	marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_LIBRARY);
	
	String libraryPath = library.getPath();
	libraryPath = FileUtils.getCanonicalPath(libraryPath);
	
	File libraryFile = new File(libraryPath);
	
	String deviceLibsPath = DirectoryConfig.getDirectory("devicelib");
	deviceLibsPath = FileUtils.getCanonicalPath(deviceLibsPath);
	
	String userDirPath = DirectoryConfig.getDirectory("user");
	userDirPath = FileUtils.getCanonicalPath(userDirPath);
	
	String relativePath;

	/* extract library-file name */
	if(libraryFile.isFile()) {
		// For a library that is a single file, its file name goes into name and only its parent
		// directory is located below.
		marshallingContext.attribute(namespaceIndex, XML_ATTR_NAME, libraryFile.getName());
		libraryPath = libraryFile.getParent();
	}
	File userDirFile = new File(userDirPath);
	// The user directory is checked first, so a library under both directories is stored as user.
	// A user directory without a parent, a filesystem root, is never matched.
	if(userDirFile.getParent() != null && FileUtils.isParentOf(userDirFile, new File(libraryPath))) {
		// relativePath is the rest of the path after the base directory and keeps its leading
		// separator. Example: user directory /data/vs and library /data/vs/libs/a.jar give name
		// a.jar and dir /libs; unmarshalLibrary rebuilds /data/vs, then /libs, then a.jar.
		int index = userDirPath.length();
		relativePath = libraryPath.substring(index);
		marshallingContext.attribute(this.namespaceIndex, XML_ATTR_LOCATION, "user");
	}
	else if(FileUtils.isParentOf(new File(deviceLibsPath), new File(libraryPath))) {
		int index = deviceLibsPath.length();
		relativePath = libraryPath.substring(index);
		
		marshallingContext.attribute(this.namespaceIndex, XML_ATTR_LOCATION, "system");
	}
	else {
		// With neither base matching, the value FileUtils.getRelativeDirectory gives for the
		// project file and the library file is used, and no location attribute is written.
		relativePath = FileUtils.getRelativeDirectory(file, libraryFile);
	}
	// An empty relative path, for a library directly in the base directory, writes no dir; reading
	// then falls back to the base directory itself.
	if(relativePath.length() > 0) {
		marshallingContext.attribute(namespaceIndex, XML_ATTR_DIR, relativePath.replace('\\', '/'));
	}
	marshallingContext.closeStartEmpty();
}

/**
 * Writes a directory as a dir element and anything else as a file element, with paths relative to
 * the project file given in file. Backslashes become forward slashes so stored paths use a single
 * separator.
 */
public void marshalXmlElementFile(File file, velsato.util.file.File xmlElementFile, IMarshallingContext marshallingContext) throws XMLException {
	if(xmlElementFile.isDirectory()) {
		marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_DIR);
		String relativeDirectory = FileUtils.getRelativeDirectory(file, xmlElementFile.getAbsoluteFile());
		relativeDirectory = relativeDirectory.replace('\\', '/');
		
		// An empty relative directory writes dir without a name; unmarshalDirectory returns null
		// for such an element, so it is dropped on reading.
		if(relativeDirectory.length() > 0) {
			marshallingContext.attribute(namespaceIndex, XML_ATTR_NAME, relativeDirectory);
		}
		
		marshallingContext.closeStartEmpty();
		return;
	}
	
	marshallingContext.startTagAttributes(namespaceIndex, XML_ELEMENT_FILE);
	
	// dir is written only when the file has a directory; a file element without dir is resolved
	// against the project directory on reading.
	String directory = xmlElementFile.getDirectory();
	if(directory != null) {
		String relativeDirectory = FileUtils.getRelativeDirectory(file, xmlElementFile.getAbsoluteFile());
		relativeDirectory = relativeDirectory.replace('\\', '/');

		if(relativeDirectory.length() > 0) {
			marshallingContext.attribute(namespaceIndex, XML_ATTR_DIR, relativeDirectory);
		}
	}

	if(xmlElementFile.isFile()) {
		marshallingContext.attribute(namespaceIndex, XML_ATTR_NAME, xmlElementFile.getName());
	}
	
	// A dependency equal to the file itself is not written. Otherwise depends holds the
	// dependency's relative directory joined with its name, and modified records the file's
	// compiler modification time; unmarshalFile resolves depends against the project directory and
	// ignores a modified value that is not a number.
	velsato.util.file.File dep = xmlElementFile.getDepends();
	if(dep != null && dep.equals(xmlElementFile) == false) {
		String relativeDirectory = FileUtils.getRelativeDirectory(file, dep);
		relativeDirectory = relativeDirectory.replace('\\', '/');
		
		marshallingContext.attribute(namespaceIndex, XML_ATTR_DEPENDS, relativeDirectory + dep.getName());
		
		marshallingContext.attribute(namespaceIndex, XML_ATTR_MODIFIED, String.valueOf(xmlElementFile.getCompilerModificationTime()));
	}
	
	// type and format are optional and are set back unchanged by unmarshalFile.
	if(xmlElementFile.getType() != null) {
		marshallingContext.attribute(namespaceIndex, XML_ATTR_TYPE, xmlElementFile.getType());
	}
	
	if(xmlElementFile.getFormat() != null) {
		marshallingContext.attribute(namespaceIndex, XML_ATTR_FORMAT, xmlElementFile.getFormat());
	}
	
	marshallingContext.closeStartEmpty();
}

/**
 * Fills the given project, or a new one when resource is null, and returns it. Each helper called
 * from the loop must read past its element's end tag, because the loop only advances through them.
 */
public Project unmarshal(Project resource, InputStream stream) throws XMLException, IOException, LibraryException {
	IUnmarshallingContext unmarshallingContext = UnmarshallingContextFactory.create("jibx", stream);

	if(resource == null) {
		resource = new Project();
	}
	
	// The root is matched with no namespace, as marshal writes it at index 0; its version
	// attribute is not read.
	unmarshallingContext.parsePastStartTag(null, XML_ELEMENT_VELSATO);
	
	// The project element is optional: without it the loop reads the root's children directly and
	// the project name is left unset.
	if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_PROJECT)) {
		resource.setNameInternal(unmarshallingContext.attributeText(this.namespace, XML_ATTR_NAME, null));
		unmarshallingContext.parsePastStartTag(this.namespace, XML_ELEMENT_PROJECT);
	}

	// Children may come in any order and each branch consumes its whole element; a repeated
	// element is read again and its setter called again.
	while(!unmarshallingContext.isEnd()) {
		if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_PROFILE)) {
			unmarshalProfile(resource, unmarshallingContext);
		}
		else if(unmarshallingContext.isAt(this.namespace, "info")) {  /* Project Info */
			// info and description are matched by literal names and parsed by their own mappers,
			// which create new objects.
			resource.setProjectInfo(new ProjectInfoMapper(this.namespace, 0).unmarshal(null, unmarshallingContext));
		}
		else if(unmarshallingContext.isAt(this.namespace, "description")) {
			DescriptionMapper descriptionMapper = new DescriptionMapper(this.namespace,0);

			resource.setDescription(descriptionMapper.unmarshal(null, unmarshallingContext));
			
		}
		else if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_WORKSPACE)) {
			unmarshallingContext.parsePastStartTag(this.namespace, XML_ELEMENT_WORKSPACE);
			
			// Only the first child of workspace is examined; when it is a file element the
			// workspace is loaded from the resolved file's canonical path.
			if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_FILE)) {
				velsato.util.file.File file = unmarshalFile(resource, resource.getFile(), this.namespace, unmarshallingContext);
				if(file != null) {
					resource.getWorkspace().loadFromXmlFile(file.getCanonicalPath());
				}
			}
			
			unmarshallingContext.parsePastEndTag(this.namespace, XML_ELEMENT_WORKSPACE);
		}
		else if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_LIBRARIES)) {
			unmarshallingContext.parsePastStartTag(this.namespace, XML_ELEMENT_LIBRARIES);
			List libraryList = new ArrayList();
			
			// Each library element is resolved and loaded. One that does not exist is still kept
			// on the project and adds a warning with its path, backslashes turned into slashes, in
			// place of <library>.
			while(!unmarshallingContext.isEnd()) {
				if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_LIBRARY)) {
					Library library = unmarshalLibrary(resource, resource.getFile(), this.namespace, unmarshallingContext);
					if(library != null) {
						libraryList.add(library);
						
						if(library.exists() == false) {
							resource.addWarning(m_resourceBundle.getString("warning.library.not.found").replaceAll("<library>", library.toString().replace('\\', '/'))); //$NON-NLS-1$
						}
					}
				}
			}
			
			// The collected list is set on the project in one call once all entries are read.
			resource.setLibrariesInternal(libraryList);
			unmarshallingContext.parsePastEndTag(this.namespace, XML_ELEMENT_LIBRARIES);
		}		
		else if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_MAIN)) {
			// A main element always sets the save flag, so marshal writes it again even with empty
			// arguments; arguments are set only when the attribute is present.
			String clazz = unmarshallingContext.attributeText(this.namespace, ProjectFileMapper.XML_ATTR_CLASS, null);
			String arguments = unmarshallingContext.attributeText(this.namespace, ProjectFileMapper.XML_ATTR_ARGUMENTS, null);
			
			resource.setMainClassName(clazz);
			resource.setSaveMain(true);
			
			if(arguments != null) {
				resource.setMainArguments(arguments);
			}
			
			unmarshallingContext.parsePastEndTag(this.namespace, XML_ELEMENT_MAIN);
		}		
		else if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_FILES)) {
			unmarshallingContext.parsePastStartTag(this.namespace, XML_ELEMENT_FILES);
			
			// Each layer element is handed to unmarshalLayer, which reads past its end tag.
			while(!unmarshallingContext.isEnd()) {
				if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_LAYER)) {
					unmarshalLayer(resource, this.namespace, unmarshallingContext);
				}
			}

			unmarshallingContext.parsePastEndTag(this.namespace, XML_ELEMENT_FILES);
		}
		else if(unmarshallingContext.isAt(this.namespace, XML_ELEMENT_SIMULATON)) {
			unmarshallingContext.parsePastStartTag(this.namespace, XML_ELEMENT_SIMULATON);

			SimulationConfigurationMapper mapper = new SimulationConfigurationMapper(this.namespace, 0);

			while(!unmarshallingContext.isEnd()) {
				if(unmarshallingContext.isAt(this.namespace, "configuration")) {
					// Each configuration is parsed by the shared mapper and stored under its id in
					// the project's configurations.
					SimulationConfiguration config = mapper.unmarshal(unmarshallingContext, null);
					
					resource.getSimulationConfigurations().put(config.getId(), config);
				}
			}

			unmarshallingContext.parsePastEndTag(this.namespace, XML_ELEMENT_SIMULATON);
		}		
		else {
			// Elements not handled above are skipped whole, by name, so sections this mapper does
			// not know do not stop loading.
			String name = unmarshallingContext.getElementName();
			unmarshallingContext.parsePastElement(this.namespace, name);
		}
	}

	unmarshallingContext.parsePastEndTag(this.namespace, XML_ELEMENT_PROJECT);
	unmarshallingContext.parsePastEndTag(this.namespace, XML_ELEMENT_VELSATO);
	
	return resource;
}

/**
 * Reads the three profile attributes and resolves them through ProfileFactory. When no profile is
 * found, or resolving throws VelsaToException2, a ProfileStub keeps the same name, revision and
 * build so marshal can write them back unchanged.
 */
private void unmarshalProfile(Project resource, IUnmarshallingContext unmarshallingContext) throws XMLException {
	String profileName = unmarshallingContext.attributeText(this.namespace,XML_ATTR_NAME, null);
	String revision = unmarshallingContext.attributeText(this.namespace, XML_ATTR_REVISION, null);
	String build = unmarshallingContext.attributeText(this.namespace, XML_ATTR_BUILD, null);
	try {
		Profile profile;
		if((profile = ProfileFactory.createProfile(profileName, revision, build)) != null) {
			resource.setProfile(profile);
		}
		else {
			resource.setProfile(new ProfileStub(profileName, revision, build));
		}
	}
	catch(VelsaToException2 e) {
		resource.setProfile(new ProfileStub(profileName, revision, build));
	}
	unmarshallingContext.parsePastEndTag(this.namespace, XML_ELEMENT_PROFILE);
}

/**
 * Rebuilds the library path from the attributes written by marshalLibrary and loads it. The base
 * is the devicelib directory for location "system", the user directory for "user", and otherwise
 * the directory holding the project file.
 */
public Library unmarshalLibrary(Project project, File file, String namespace, IUnmarshallingContext unmarshallingContext) 
			throws XMLException, LibraryException, IOException {
	String name = unmarshallingContext.attributeText(namespace, XML_ATTR_NAME, null);
	String dir = unmarshallingContext.attributeText(namespace, XML_ATTR_DIR, null);
	String location = unmarshallingContext.attributeText(namespace, XML_ATTR_LOCATION, null);
	String projectDir = file != null ? file.getParent() : null;
	
	String libPath;
	
	if(location != null) {
		if(location.equals("system")) {
			projectDir = DirectoryConfig.getDirectory("devicelib");
		}
		else if(location.equals("user")) {
			projectDir = DirectoryConfig.getDirectory("user");
		}

		final File libraryFile;
		// With a location, dir is always appended to the base even when it begins with a
		// separator, because marshalLibrary wrote it as the remainder after the base path.
		if(dir != null) {
			libraryFile = new File(projectDir, dir);
		}
		else {
			libraryFile = new File(projectDir);
		}
		libPath = FileUtils.getCanonicalPath(libraryFile);
	}
	else {
		File libraryFile;
		
		if(dir != null) {
			// Without a location, an absolute dir is used as it is and a relative one is resolved
			// against the project directory.
			libraryFile = new File(dir);
			if(libraryFile.isAbsolute() == false) {
				libraryFile = new File(projectDir, dir);
			}
		}
		else {
			libraryFile = new File(projectDir);
		}
		
		libPath = FileUtils.getCanonicalPath(libraryFile);
	}

	Library library = new Library();
	// name, when present, is the library file inside the resolved directory; without it the
	// directory itself is the library.
	if(name != null) {
		libPath = new File(libPath, name).getCanonicalPath();
	}
	else {
		libPath = new File(libPath).getCanonicalPath();
	}

	library.load(libPath);

	unmarshallingContext.parsePastEndTag(namespace, XML_ELEMENT_LIBRARY);
	
	return library;
}

/**
 * Builds a file from a file element, resolving dir against the directory of the given project
 * file. Returns null when neither name nor dir is present; the element is read past in both cases.
 */
public velsato.util.file.File unmarshalFile(Project project, File file, String namespace, IUnmarshallingContext unmarshallingContext) throws XMLException {
	velsato.util.file.File xmlElementFile;
	String name = unmarshallingContext.attributeText(namespace, XML_ATTR_NAME, null);
	String dir = unmarshallingContext.attributeText(namespace, XML_ATTR_DIR, null);
	String dep = unmarshallingContext.attributeText(namespace, XML_ATTR_DEPENDS, null);
	String modified = unmarshallingContext.attributeText(namespace, XML_ATTR_MODIFIED, null);
	String type = unmarshallingContext.attributeText(namespace, XML_ATTR_TYPE, null);
	String format = unmarshallingContext.attributeText(namespace, XML_ATTR_FORMAT, null);
	
	String projectDir = file != null ? file.getParent() : null;
	
	if(name != null || dir != null) {
		String path;
		File directory;
		
		// A missing dir means the file lies in the project directory; an absolute dir is used as
		// it is.
		if(dir == null) {
			directory = new File(projectDir);
		}
		else {
			directory = new File(dir);
			if(directory.isAbsolute() == false) {
				directory = new File(projectDir, dir);
			}
		}
		
		path = FileUtils.getCanonicalPath(directory);
		// An empty name counts as none, so the result is the directory path itself.
		if(name != null && name.length() > 0) {
			xmlElementFile = new velsato.util.file.File(path, name);
		}
		else {
			xmlElementFile = new velsato.util.file.File(path);
		}

		if(dep != null) {
			// depends is resolved against the project directory, matching marshal, which wrote it
			// relative to the project file.
			xmlElementFile.setDepends(new velsato.util.file.File(projectDir, dep));
		}
		
		if(modified != null) {
			// A modified value that is not a whole number is ignored, leaving the file's compiler
			// modification time unset by this element.
			try {
				xmlElementFile.setCompilerModificationTime(Long.parseLong(modified));
			}
			catch(NumberFormatException e) {
				// do nothing
			}
		}
		
		if(type != null) {
			xmlElementFile.setType(type);
		}
		
		if(format != null) {
			xmlElementFile.setFormat(format);
		}
		
		// Each file read here is attached to the project as its container.
		xmlElementFile.setFileContainer(project);
	}
	else {
		xmlElementFile = null;
	}
	
	unmarshallingContext.parsePastEndTag(namespace, XML_ELEMENT_FILE);
	
	return xmlElementFile;
}

/**
 * Builds a directory entry from a dir element's name, resolving a relative name against the
 * project directory. The canonical form is used when it can be computed; on an IOException the
 * unresolved path is kept. A missing name yields null.
 */
public velsato.util.file.File unmarshalDirectory(Project project, File file, String namespace, IUnmarshallingContext unmarshallingContext) throws XMLException {
	velsato.util.file.File xmlElementFile;
	String name = unmarshallingContext.attributeText(namespace, ProjectFileMapper.XML_ATTR_NAME, null);
	String projectDir = file != null ? file.getParent() : null;
	
	if(name != null) {
		File directory = new File(name);
		if(directory.isAbsolute() == false) {
			directory = new File(projectDir, name);
		}
		
		try {
			xmlElementFile = new velsato.util.file.File(directory.getCanonicalFile());
		}
		catch(IOException e) {
			xmlElementFile = new velsato.util.file.File(directory);
		}
		
		xmlElementFile.setFileContainer(project);
	}
	else {
		xmlElementFile = null;
	}

	unmarshallingContext.parsePastEndTag(namespace, ProjectFileMapper.XML_ELEMENT_DIR);
	
	return xmlElementFile;
}

/**
 * Reads one layer and replaces its file list. The layer id comes from domain, falling back to the
 * id attribute when domain is absent.
 */
public void unmarshalLayer(Project project, String namespace, IUnmarshallingContext unmarshallingContext) throws XMLException {
	String id = unmarshallingContext.attributeText(namespace, XML_ATTR_DOMAIN, unmarshallingContext.attributeText(namespace, XML_ATTR_ID, null));

	unmarshallingContext.parsePastStartTag(namespace, XML_ELEMENT_LAYER);
	
	try {
		// createProjectLayer returns null for an id it does not know; such a layer's content is
		// read and discarded so loading can go on.
		AbstractProjectLayer layer = project.createProjectLayer(id, true);
		
		if(layer != null) {
			// Files and directories keep their order from the file; null results and, for layers
			// without directory support, dir entries are dropped.
			List fileList = new ArrayList();

			while(!unmarshallingContext.isEnd()) {
				if(unmarshallingContext.isAt(namespace, XML_ELEMENT_FILE)) {
					velsato.util.file.File file = unmarshalFile(project, project.getFile(), namespace, unmarshallingContext);
					if(file != null) {
						fileList.add(file);
					}
				}
				else if(unmarshallingContext.isAt(namespace, XML_ELEMENT_DIR)) {
					velsato.util.file.File file = unmarshalDirectory(project, project.getFile(), namespace, unmarshallingContext);
					if(file != null && layer.supportsDirectories()) {
						fileList.add(file);
					}
				}
			}

			layer.setFiles(fileList);
		}
		else {
			/* skip the content of an unknown layer */
			XmlUtils.readContent(unmarshallingContext);
		}
	}
	catch(Throwable e) {
		// Any failure, errors included, becomes an XMLException whose localized message names the
		// project and the layer in place of <project> and <layer>, with the failure as cause.
		throw new XMLException(m_resourceBundle.getString("error.could.not.load.project.layer").replaceAll("<project>", project.getName()).replaceAll("<layer>", id), e);
	}

	// Reached only when nothing was thrown; reads past the layer's end tag.
	unmarshallingContext.parsePastEndTag(namespace, XML_ELEMENT_LAYER);
}

/**
 * Shared by all instances; supplies the localized warning and error texts used while reading.
 */
private static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.project");

/**
 * Written by marshal as the root's version attribute.
 */
private static final String VELSATO_FILE_VERSION = "1.0";
/** The namespace to use. */
public String namespace;
/**
 * Index passed to the marshalling context for each element and attribute under the root.
 */
public int namespaceIndex;
}
