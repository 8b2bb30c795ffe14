/*
 * Keeps the list of layout files for one project layer, turns each .gui file into loaded layout
 * content and any other file into plain file content, and hands building to a compiler manager.
 * Files enter through setFiles, addFiles or replaceFiles, and each of these goes through
 * addInternal, which skips duplicates and caches editable content for every new file. update scans
 * the list for edits and for compiles older than the last change. The two remove methods drop
 * entries from the list and from both content caches while holding the list's lock. Adds, removals
 * and replacements fire a project event and mark the project as changed; m_files is null until
 * setFiles with a non-null list or replaceFiles creates it, so those calls must come before
 * addInternal, addFiles or update.
 */
package velsato.util.project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.editor.ConfigurationException;
import velsato.ide.LayoutApplicationContent;
import velsato.editor.EntityLoader;
import velsato.editor.FileFormatRegistry;
import velsato.editor.DeviceException;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.file.File;
import velsato.util.plugin.compiler.CompilerManager;

/**
 * A LayoutProjectLayer manages the GUI layout files (.gui) of a project.
 */
public class LayoutProjectLayer extends AbstractProjectLayer {

  public final static String ID = "layout";
	
	/**
	 * Layout File entries. This is a Vector, and the update and remove methods also lock on it.
	 */
	private List m_files;
	private CompilerManager m_compilerManager;

	public LayoutProjectLayer() {
		super();
		// A single compiler manager per layer, reused by every build command this layer returns.
		m_compilerManager = new CompilerManager();
	}
	
	/**
	 * @see velsato.util.project.AbstractProjectLayer#setParentProject(Project)
	 */
	@Override
	public void setParentProject(Project parent) {
		super.setParentProject(parent);
	}

	/**
	 * @see velsato.util.project.ProjectLayer#getIndex()
	 */
	@Override
	public int getIndex() {
		return 3;
	}

	/**
	 * Create an instance of the right file format marshaller.
	 * @see AbstractProjectLayer#createEditableContent(File)
	 */
	@Override
	public IEditableContent createEditableContent(File file) {
		// Only names ending in ".gui" are loaded as layout content. For example, "main.gui" goes
		// through the entity loader, while "notes.txt" goes straight to FileContent.
		if(file.getName().endsWith(".gui")) {
			LayoutApplicationContent entity = new LayoutApplicationContent(file, this);
			try {
				// If loading throws DeviceException, the message is reported and execution falls
				// through to the FileContent return, so the caller still gets content for the
				// file.
				EntityLoader.loadEntity(project, entity);
				return entity;
			} catch(DeviceException e) {
				if(project.getMessageListener() != null) {
					project.getMessageListener().showMessage(e.getMessage(), 33);
				} else
					project.addWarning(e.getMessage());
			}
		}
		return new FileContent(file, this);
	}

	/**
	 * @see velsato.util.project.ProjectLayer#getBuildCommand()
	 */
	@Override
	public IBuildCommand getBuildCommand() {
		return new IBuildCommand() {
			public final void run() throws ProjectException {
				// Compilation happens when the command runs, not when it is created, so it sees
				// the layer's files as they are at that moment.
				m_compilerManager.compile(LayoutProjectLayer.this);
			}
		};
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#setFiles(List)
	 */
	@Override
	public void setFiles(List files) throws ProjectException {
		if(files != null) {
			// Replaces the list with an empty one before refilling it; a null argument leaves the
			// previous list in place.
			m_files = new Vector();
			for(Iterator iter = files.iterator(); iter.hasNext();) {
				// addInternal returns null for entries already present or of an unsupported type,
				// and those entries are skipped.
				File file = addInternal(iter.next());
				if(file != null)
					file.setTemporary(false);
			}
		}
	}

	/**
	 * @see IProjectErrorMessage#addProblems(HashMap)
	 */
	@Override
	public void addProblems(HashMap problems) {
		super.addProblems(problems);
		// Once the parent has recorded the problems, listeners are told about this layer with
		// event type 256.
		fireProjectEvent(new ProjectEvent(project, this, 256));
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#addInternal(Object)
	 */
	@Override
	public File addInternal(Object obj) {
		File file;
		// A FileContent is unwrapped to its file, so passing the content or the file yields the
		// same entry.
		if(obj instanceof FileContent) {
			obj = ((FileContent)obj).getFile();
		}
		if(obj instanceof File) {
			// contains compares by equals; a file already listed gives null, which means nothing
			// was added.
			if(!m_files.contains(obj)) {
				file = (File) obj;
				m_files.add(file);
				cacheEditableContent(file);
				return file;
			} else
				return null;
		} else if(obj instanceof java.io.File) {
			// A plain java.io.File is wrapped first, and the wrapper is checked against existing
			// entries by equals.
			file = new File((java.io.File) obj);
			if(!m_files.contains(file)) {
				cacheEditableContent(file);
				m_files.add(file);
				return file;
			} else
				return null;
		} else
			return null;
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#getFiles()
	 */
	@Override
	public List getFiles() {
		// Returns the layer's own list, not a copy, so changes made by callers change this layer's
		// entries.
		return m_files;
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#getEntries()
	 */
	@Override
	public List getEntries() {
		return m_files;
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#getDomain()
	 */
	@Override
	public String getDomain() {
		return ID;
	}

	/**
	 * @see velsato.util.project.AbstractProjectLayer#update(boolean)
	 * control of rebuild
	 */
	@Override
	public void update(boolean rebuild) throws ProjectException {
		boolean change = false;
		synchronized(m_files) {
			for(Iterator it = m_files.iterator(); it.hasNext();) {
				File file = (File) it.next();
				// A file compiled before its last modification forces a rebuild, e.g. compiled at
				// 100 and modified at 150. This check is skipped once a change has been found,
				// because either flag fires the same event.
				if(!rebuild && !change && file.getLastCompileTime() < file.lastModified()) {
					rebuild = true;
				}
				// Modified files get their modification state refreshed and their editable content
				// cached again.
				if(file.isModified()) {
					file.updateModified();
					cacheEditableContent(file);
					change = true;
				}
			}
		}
		if(rebuild || change) {
			// At most one event is fired per call, however many files were stale or changed.
			fireProjectEvent(new ProjectEvent(project, this, 2));
		}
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
      // A progress bar is optional. When present it runs from 0 to the number of entries and moves
      // one step per entry; for 4 entries it reports 1, 2, 3, 4.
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
				synchronized(m_files) {
					// Finds the file behind the content and clears both caches before removing the
					// file from the list.
					file = getFile(content);
					editableContentCache.remove(file);
					reverseEditableContentCache.remove(content);
					// Only files that were actually in the list are flagged temporary and count as
					// removed; no event fires unless at least one was removed.
					if(m_files.remove(file)) {
						removed = true;
						file.setTemporary(true);
					}
				}
			}
			if(removed) {
				if(logger.isDebugEnabled())
					logger.debug(getDomain() + " removeFiles");
				fireProjectEvent(new ProjectEvent(project, this, 1));
				project.setChanged(true);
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
				synchronized(m_files) {
					// Here the file comes directly from the argument; its removed cache entry
					// supplies the content to drop from the reverse cache.
					boolean remove = m_files.remove(file);
					IEditableContent content = (IEditableContent)editableContentCache.remove(file);
					reverseEditableContentCache.remove(content);
					if(remove) {
						removed = true;
						file.setTemporary(true);
					}
				}
			}
			if(removed) {
				if(logger.isDebugEnabled())
					logger.debug(getDomain() + " removeFiles");
				fireProjectEvent(new ProjectEvent(project, this, 1));
				project.setChanged(true);
			}
		}
	}

	/**
	 * @see velsato.util.project.ProjectLayer#addFiles(java.util.List)
	 */
	@Override
	public List addFiles(List filesToAdd) throws ProjectException {
		if(filesToAdd != null) {
			Iterator it = filesToAdd.iterator();
			boolean changed = false;
			List addedFiles = new Vector();
			while(it.hasNext()) {
				File file = addInternal(it.next());
				if(file != null) {
					file.setTemporary(false);
					addedFiles.add(file);
				}
				// Set for every element, including skipped duplicates, so any non-empty input
				// fires the event and marks the project changed.
				changed = true;
			}
			if(changed) {
				if(logger.isDebugEnabled())
					logger.debug(getDomain() + " addFiles");
				fireProjectEvent(new ProjectEvent(project, this, 1));
				project.setChanged(true);
			}
			// The returned list holds only newly added files and is empty if none were new; null
			// is returned only for a null argument.
			return addedFiles;
		} else
			return null;
	}

	/**
	 * @see velsato.util.project.ProjectLayer#replaceFiles(java.util.List)
	 */
	@Override
	public List replaceFiles(List filesToReplace) throws ProjectException {
		// The list is replaced before the argument is checked, so a null argument leaves the layer
		// empty and still fires the event.
		m_files = new Vector();
		Vector files = new Vector();
		if(filesToReplace != null) {
			for(Iterator iter = filesToReplace.iterator(); iter.hasNext();) {
				File file = addInternal(iter.next());
				if(file != null)
					files.add(file);
			}
		}
		if(logger.isDebugEnabled())
			logger.debug(getDomain() + " replaceFiles");
		fireProjectEvent(new ProjectEvent(project, this, 1));
		project.setChanged(true);
		return files;
	}

	/**
	 * @see velsato.util.project.IProjectLayer#getSucceedingLayerDomain()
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
			// If either lookup throws ConfigurationException, the whole result is null instead of
			// a partial list.
			fileFormats.add(FileFormatRegistry.getByName("java"));
			fileFormats.add(FileFormatRegistry.getByDomain(getDomain()));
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
