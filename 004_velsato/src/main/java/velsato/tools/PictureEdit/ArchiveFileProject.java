/*
 * Presents an archive file pool as a project with a primary and a secondary file.
 * setArchiveFilePool clears the three tables. It then keys each pool entry by a File built from
 * its path, storing the IArchiveFile and the owner's current count, and notifies listeners with
 * event code 2. The mode field decides what getFolders reports: the pool's files in mode 1,
 * otherwise a single project file.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.util.file.File;
import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.IArchiveFilePool;

/**
 * Class for representation of archive file pool.
 *
 */
public final class ArchiveFileProject extends ProblemRegistry {
	
	
	/**
	 * Selects the getFolders branch; only the value 1 lists the pool's files.
	 */
	private int mode;
	private File primaryFile;
	private File secondaryFile;
	
	public IArchiveFilePool archiveFilePool;
	/**
	 * Maps a File made from each archive file's path to that IArchiveFile; Hashtable iteration
	 * order is unspecified, so getFolders may list files in any order.
	 */
	public Hashtable archiveFiles = new Hashtable();
	/**
	 * Same File keys as archiveFiles, each mapped to the owner's count at the moment the pool was
	 * set.
	 */
	public Hashtable fileStatus = new Hashtable();
	private List pendingChanges = new ArrayList();
	
	/**
	 * Get the primary and the secondary file, as far as they are set.
	 * 
	 */
	@Override
	public final List getProjectFiles() {
		Vector list = new Vector();
		if (primaryFile!=null)
			list.add(primaryFile);
		if (secondaryFile!=null)
			list.add(secondaryFile);
		return list;
	}
	
	/**
	 * Get the name of the archive pool.
	 * 
	 */
	@Override
	public final String getProjectPath() {
		return "archive";
	}
	
	/**
	 * Get all files of the archive pool in mode 1, otherwise the
	 * primary file or, if missing, the secondary file.
	 * 
	 */
	@Override
	public final List getFolders() {
		Vector list = new Vector();
		if (mode==1) {
			for (Iterator iterator = archiveFiles.keySet().iterator();
				 iterator.hasNext(); )
			{
				File file = (File)iterator.next();
				list.add(file);
			}
		}
		else {
			// The primary file wins; the secondary file is listed only when no primary is set, so
			// with both set the list holds one element.
			if (primaryFile!=null)
				list.add(primaryFile);
			else if (secondaryFile!=null)
				list.add(secondaryFile);
		}
		return list;
	}
	
	public final void setArchiveFilePool(IArchiveFilePool filePool) {
		String path = getProjectPath()+" setProjectPool("+filePool+")";
		archiveFilePool = filePool;
		// All three tables are emptied first so that files of a previously set pool do not survive
		// a pool change.
		archiveFiles.clear();
		fileStatus.clear();
		pendingChanges.clear();
		List list = archiveFilePool.getArchiveFiles();
		for(Iterator iterator = list.iterator();
			iterator.hasNext(); )
		{
			IArchiveFile archiveFile = (IArchiveFile)iterator.next();
			File file = new File(archiveFile.getFilePath());
			archiveFiles.put(file, archiveFile);
			fileStatus.put(file, owner.getCount());
		}
		// Listeners are notified only after both tables are filled, so they see the complete new
		// pool.
		notifyListener(new ProjectEvent(owner, this, 2));
		return;
	}
	
	@Override
	public final int getCount() {
		return 0;
	}
	
	@Override
	public final List filter(List list)
			throws EditException
	{
		return null;
	}
	
	@Override
	public final String getLabel() {
		return null;
	}
	
	@Override
	public final String getDescription() {
		return null;
	}
	
}
