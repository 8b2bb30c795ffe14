/*
 * Keeps the net list and chart mapping files of a project. Once a non-null list has been set,
 * added, removed or replaced, it checks that the project's main class name matches one of the
 * chart mappings. Files enter through setFiles, addFiles or replaceFiles via addInternal, which
 * also resolves nested content to its enclosing file and attaches each new file to the project. A
 * build runs the compiler manager, then parses each editable content as a net list, records read
 * and mapping problems against the file, and runs structure checks on every net list that was
 * read. The files list is null until setFiles with a non-null list or replaceFiles creates it, and
 * changes to it happen under its lock.
 */
package velsato.util.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.JavaIdentifierConverter;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.netlist.NetlistMapper;
import velsato.util.domain.netlist.NetlistProblem;
import velsato.util.domain.netlist.verifier.ChartVerifier;
import velsato.util.domain.netlist.verifier.alternativestructure.StructureBuilder;
import velsato.util.file.File;
import velsato.util.plugin.compiler.CompilerManager;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;

/**
 * A NetlistProjectLayer manages the net list and chart mapping files of a project.
 */
public class NetlistProjectLayer extends AbstractProjectLayer {

	/**
	 * Optional element wrapping a net list document; compile consumes it when it is present.
	 */
	public static final String ROOT_ELEMENT_NAME = "velsato";
  public final static String ID = "netlist";
	
	/**
	 * Net list and mapping File entries, held in a Vector that also serves as the lock for updates
	 * and removals.
	 */
	private List files;
	public CompilerManager compilerManager = new CompilerManager();
	
	public NetlistProjectLayer() {
		super();
	}

	/**
	 * This method is called if the Project notifies the layer about the
	 * removing of EditableContent instances.
	 * @see velsato.util.project.AbstractProjectLayer#removeEditableContents(java.util.List)
	 */
	@Override
	public void removeEditableContents(List dels) throws ProjectException {
		if(dels != null) {
			boolean removed = false;
      int count = 0;
      IProgressBar progressBar;
      if((progressBar = ProgressBarManager.getCurrentProgressBar()) != null) {
        progressBar.setMinimum(0);
        progressBar.setMaximum(dels.size());
      }
			for(int i = 0; i < dels.size(); i++) {
        if(progressBar != null) {
          count++;
          progressBar.setProgress(count);
        }
				IEditableContent content = (IEditableContent) dels.get(i);
				File file;
				synchronized(files) {
					file = getFile(content);
					reverseEditableContentCache.remove(content);
					editableContentCache.remove(file);
					if(files.remove(file)) {
						removed = true;
						file.setTemporary(true);
					}
				}
			}
			// Runs for any non-null argument, even when nothing was removed, because checkMain
			// reads the content cache that was just pruned.
			checkMain();
			if(removed) {
				if(logger.isDebugEnabled())
					logger.debug(getDomain() + " removeFiles");
				fireProjectEvent(new ProjectEvent(project, this, 1));
			}
		}
	}

	/**
	 * @see velsato.util.project.ProjectLayer#removeFiles(java.util.List)
	 */
	@Override
	public void removeFiles(List dels) throws ProjectException {
		if(dels != null) {
			boolean removed = false;
      int count = 0;
      IProgressBar progressBar;
      if((progressBar = ProgressBarManager.getCurrentProgressBar()) != null) {
        progressBar.setMinimum(0);
        progressBar.setMaximum(dels.size());
      }
			for(int i = 0; i < dels.size(); i++) {
        if(progressBar != null) {
          count++;
          progressBar.setProgress(count);
        }
				File file = (File) dels.get(i);
				synchronized(files) {
					// The cache entry is removed first so its content can also be removed from the
					// reverse cache; the list removal alone decides whether the file counts as
					// removed.
					IEditableContent content = (IEditableContent) editableContentCache.remove(file);
					reverseEditableContentCache.remove(content);
					if(files.remove(file)) {
						removed = true;
						file.setTemporary(true);
					}
				}
			}
			checkMain();
			if(removed) {
				if(logger.isDebugEnabled())
					logger.debug(getDomain() + " removeFiles");
				fireProjectEvent(new ProjectEvent(project, this, 1));
			}
		}
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#setFiles(List)
	 */
	@Override
	public void setFiles(List files) {
		if(files != null) {
			this.files = new Vector();
			for(Iterator iter = files.iterator(); iter.hasNext();) {
				File file = addInternal(iter.next());
				if(file != null)
					file.setTemporary(false);
			}
			// The main class is checked once, after all files have been added and cached.
			checkMain();
		}
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#getFiles()
	 */
	@Override
	public List getFiles() {
		return files;
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#getDomain()
	 */
	@Override
	public String getDomain() {
		return ID;
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#getEntries()
	 */
	@Override
	public List getEntries() {
		return files;
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#update(boolean)
	 */
	@Override
	public void update(boolean rebuild) throws ProjectException {
		boolean change = false;
		synchronized(files) {
			for(Iterator it = files.iterator(); it.hasNext();) {
				File file = (File) it.next();
				// Unlike the guard used in update's layout counterpart, every file is checked for
				// a compile older than its last modification.
				if(!rebuild && file.getLastCompileTime() < file.lastModified())
					rebuild = true;
				if(file.isModified()) {
					file.updateModified();
					cacheEditableContent(file);
					change = true;
					// Every modified file is refreshed and checked for a newer modification time
					// on this call.
				}
			}
		}
		if(rebuild || change) {
			fireProjectEvent(new ProjectEvent(project, this, 2));
		}
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#addInternal(Object)
	 */
	@Override
	public File addInternal(Object obj) {
		if(obj instanceof FileContent)
			obj = ((FileContent) obj).getFile();
		else if(obj instanceof IEditableContent) {
			IEditableContent content = (IEditableContent) obj;
			while(content.getParent() != null) {
				content = content.getParent();
				if(content instanceof FileContent) {
					obj = ((FileContent) content).getFile();
					break;
				}
			}
		}
		if(obj instanceof File) {
			if(!files.contains(obj)) {
				((File) obj).setFileContainer(project);
				files.add((File) obj);
				cacheEditableContent((File) obj);
				return (File) obj;
			} else
				return null;
		} else if(obj instanceof java.io.File) {
			File file = new File((java.io.File) obj);
			if(!files.contains(file)) {
				file.setFileContainer(project);
				files.add(file);
				cacheEditableContent(file);
				return file;
			} else
				return null;
		} else
			return null;
	}

	/**
	 * @see velsato.util.project.IProjectLayer#addFiles(java.util.List)
	 */
	@Override
	public List addFiles(List newFiles) throws ProjectException {
		if(newFiles != null) {
			Iterator it = newFiles.iterator();
			// changed triggers the main class check for any non-empty input, while fireEvent fires
			// the event only if at least one file was actually new.
			boolean changed = false, fireEvent = false;
			List addedFiles = new Vector();
			while(it.hasNext()) {
				File file = addInternal(it.next());
				if(file != null) {
					file.setTemporary(false);
					addedFiles.add(file);
					fireEvent = true;
				}
				changed = true;
			}
			if(changed) {
				checkMain();
				if(logger.isDebugEnabled())
					logger.debug(getDomain() + " addFiles");
				if(fireEvent)
					fireProjectEvent(new ProjectEvent(project, this, 1));
			}
			return addedFiles;
		} else
			return null;
	}

	/**
	 * If the project's main class name matches none of the chart mappings,
	 * the first chart mapping becomes the main class.
	 */
	private void checkMain() {
		String mainClassName = project.getMainClassName();
		boolean mainFound = false;
		// A null main name is replaced by an empty string so the equals comparison below can run.
		if(mainClassName == null)
			mainClassName = "";
		Collection contents = editableContentCache.values();
		HashMap classNames = new HashMap();
		HashMap containerClassNameReverse = new HashMap();
		IEditableContent first = null;
		for(Iterator it = contents.iterator(); it.hasNext();) {
			IEditableContent content = (IEditableContent) it.next();
			if("chart.mapping".equals(content.getDomain())) {
				if(first == null)
					first = content;
				// Builds a class name for each chart mapping. Repeated names get a counter suffix:
				// three mappings named Chart become "Chart", "Chart_1" and "Chart_2", because
				// classNames keeps the last number used for each name.
				String containerName = JavaIdentifierConverter.toJavaIdentifier(content.getName());
				int number = 0;
				if(classNames.containsKey(containerName)) {
					Integer previous = (Integer) classNames.get(containerName);
					number = previous.intValue() + 1;
					classNames.put(containerName, new Integer(number));
				} else {
					classNames.put(containerName, new Integer(0));
				}
				if(number != 0)
					containerName = containerName + "_" + number;
				if(containerName.equals(mainClassName)) {
					mainFound = true;
					// The scan stops at the first generated name that matches the current main
					// class, and nothing is changed.
					break;
				}
				// Records the generated name for each content so the name of the first mapping can
				// be looked up afterwards.
				containerClassNameReverse.put(content, containerName);
			}
		}
		String containerName;
		// Applies only when no generated name matched and at least one chart mapping exists; the
		// first mapping found in the cache's iteration order becomes the main class.
		if(mainFound == false && first != null && (containerName = (String) containerClassNameReverse.get(first)) != null) {
			project.setMainClassName(containerName);
			project.setSaveMain(false);
		}
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#replaceFiles(java.util.List)
	 */
	@Override
	public List replaceFiles(List filesToReplace) throws ProjectException {
		// Clears the list before the argument is checked. checkMain runs only for a non-null
		// argument, but the event always fires.
		files = new Vector();
		Vector replacedFiles = new Vector();
		if(filesToReplace != null) {
			for(Iterator iter = filesToReplace.iterator(); iter.hasNext();) {
				File file = addInternal(iter.next());
				if(file != null)
					replacedFiles.add(file);
			}
			checkMain();
		}
		if(logger.isDebugEnabled())
			logger.debug(getDomain() + " replaceFiles");
		fireProjectEvent(new ProjectEvent(project, this, 1));
		return replacedFiles;
	}

	/**
	 * @see velsato.util.project.ProjectLayer#getIndex()
	 */
	@Override
	public int getIndex() {
		return 3;
	}

	/**
	 * Runs the compiler manager and checks the net lists of this layer for problems.
	 */
	private void compile() throws ProjectException {
		// run the additional compiler
		compilerManager.compile(this);
		// Each editable content gets its own mapper, with a new Hashtable holding a copy of the
		// project's library entries and with the content's file.
		IEditableContent[] contents = getEditableContents();
		for(int i = 0; i < contents.length; i++) {
			IEditableContent content = contents[i]; // net list
			NetlistMapper mapper = new NetlistMapper();
			mapper.setLibraryList(new Hashtable(project.getAllLibraries()));
			File file = getFile(content);
			mapper.setFile(file);

			Netlist netlist = null;
			try {
				// The reader is created from the content's input stream using the "jibx" factory
				// key.
				IUnmarshallingContext reader = UnmarshallingContextFactory.create("jibx", content.getInputStream());
				// A net list may or may not be wrapped in a velsato root element. When it is, the
				// start and end tags are consumed around the unmarshal.
				if(reader.isAt(null, ROOT_ELEMENT_NAME)) {
					reader.parsePastStartTag(null, ROOT_ELEMENT_NAME);
					netlist = mapper.unmarshal(null, reader);
					reader.parsePastEndTag(null, ROOT_ELEMENT_NAME);
				} else {
					netlist = mapper.unmarshal(null, reader);
				}
				// Mapping problems are filed against the file. Any exception while reading becomes
				// a single error problem carrying the exception message.
				if(mapper.getProblemList() != null)
					addProblemList(file, mapper.getProblemList());
			} catch(Exception e) {
				// A net list that can't be read is an error of its file.
				NetlistProblem problem = new NetlistProblem();
				problem.setMessage(e.getMessage());
				problem.setError();
				problem.setFile(file);
				addProblem(file, problem);
			}
			// Structure checks run only when parsing produced a net list, and their problems are
			// filed against the content rather than the file.
			if(netlist != null) {
				StructureBuilder processor = new StructureBuilder(project);
				addProblemList(content, processor.getProblemsFromNetlist(netlist, file, new ChartVerifier()));
			}
		}
	}

	/**
	 * @see velsato.util.project.ProjectLayer#getBuildCommand()
	 */
	@Override
	public IBuildCommand getBuildCommand() {
		return new IBuildCommand() {
			public final void run() throws ProjectException {
				// The build runs compile when the command runs, not when it is created.
				compile();
			}
		};
	}

	/**
	 * @see velsato.util.project.ProjectLayer#getSucceedingLayerDomain()
	 */
	@Override
	public String getSucceedingLayerDomain() {
		return "java";
	}

	/**
	 * @see velsato.util.project.IProjectLayer#getSupportedFileFormats()
	 */
	@Override
	public List getSupportedFileFormats() {
		try {
			List fileFormats = new ArrayList();
			// If either domain lookup throws ConfigurationException, the whole result is null.
			fileFormats.add(FileFormatRegistry.getByDomain("chart.netlist"));
			fileFormats.add(FileFormatRegistry.getByDomain("chart.mapping"));
			return fileFormats;
		} catch(ConfigurationException ce) {
			return null;
		}
	}

	/**
	 * @see velsato.util.project.IProjectLayer#getDefaultDirectory()
	 */
	@Override
	public String getDefaultDirectory() {
		return "src";
	}
}
