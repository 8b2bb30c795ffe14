package velsato.ide;

import velsato.util.plugin.linker.IArchiveFile;

/**
 * Simply container class for information stored about one archive file
 */
public final class ArchiveFileEntry2 implements IArchiveFile {
	
    /*===========================================================================================*
     * Attribute Section                                                                         *
     *===========================================================================================*/

	/**
	 * Simple name of the file
	 */
	public String name;
	
	/**
	 * The path of the file in the file system
	 */
	public String filePath;
	
	/**
	 * Flag indicates the file contained in the corresponding entry is a class file 
	 */
	public boolean isClass = false;
	
	/**
	 * Helper flag for IDE internal processes
	 */
	private boolean interfaceFlag = false;
	
	/**
	 * Helper flag for IDE internal processes
	 */
	private boolean abstractFlag = false;

	/**
	 * Flag indicates the class contains a main method
	 */
	public boolean hasMain = false;
	
	/**
	 * Flag indicates that the file is auto-referenced
	 */
	public boolean autoReferenced = true;
	
	/**
	 * Helper field for IDE internal processes
	 */
	public int constantPoolSize;

	/**
	 * Helper field for IDE internal processes
	 */
	public int size;


    /*===========================================================================================*
     * Methods Section                                                                           *
     *===========================================================================================*/

	/**
	 * Indicates whether the represented file is a class file.
	 * {@inheritDoc}
	 */
	public final boolean isClass() {
		return this.isClass;
	}
	
	/**
	 * Returns <code>true</code> if this entry represents a class which 
	 * is defined as an interface.
	 * @return true if the class is an interface
	 */
	public final boolean isInterface() {
		return this.interfaceFlag;
	}
	
	/**
	 * Returns <code>true</code> if this entry represents a class which 
	 * is defined as an abstract class.
	 * @return true if the class is an abstract class
	 */
	public final boolean isAbstract() {
		return this.abstractFlag;
	}
	
	/**
	 * Returns <code>true</code> if this entry represents a class containing a
	 * main method.
	 * @return true if a main method exists
	 */
	public final boolean hasMainMethod() {
		return this.hasMain;
	}
	
	/**
	 * Returns the name of the archive file.
	 * {@inheritDoc}
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Returns the path of the archive file.
	 * {@inheritDoc}
	 */
	public final String getFilePath() {
		return this.filePath;
	}
	
	/**
	 * Two archive files are equal if they expose the same file path.
	 * @return boolean <code>true</code> if <code>obj</code> is representing the 
	 * same archive file
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof IArchiveFile) {
			IArchiveFile file = (IArchiveFile)obj;
			// Equality depends only on the file path and holds against any IArchiveFile
			// implementation. The other object's path must not be null; equals(null) returns
			// false.
			return file.getFilePath().equals(this.filePath);
		}
		else {
			return false;
		}
	}

	/**
	 * Indicates whether the represented file is auto-referenced.
	 * {@inheritDoc}
	 */
	public final boolean isAutoReferenced() {
		// autoReferenced defaults to true, so a new entry counts as auto-referenced until a caller
		// clears the public field.
		return this.autoReferenced;
	}

	/**
	 * Returns the constant pool size.
	 * {@inheritDoc}
	 */
	public final int getConstantPoolSize() {
		// These values are returned exactly as callers stored them in the public fields; they stay
		// 0 if never set.
		return this.constantPoolSize;
	}

	/**
	 * Returns the size of the represented file.
	 * {@inheritDoc}
	 */
	public final int getSize() {
		return this.size;
	}
}
