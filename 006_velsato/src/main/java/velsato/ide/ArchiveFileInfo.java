/*
 * Mutable record describing one archive entry for the linker. Each IArchiveFile getter returns the
 * public field of the same meaning unchanged, so a direct write to a field shows through the
 * interface at once.
 */
package velsato.ide;

import java.util.HashSet;

import velsato.util.plugin.linker.IArchiveFile;

public final class ArchiveFileInfo implements IArchiveFile {
	
	public String name;
	public String filePath;
	public boolean hasMain = false, classFlag, abstractFlag = false, autoReferenced = false, interfaceFlag = false;
	/**
	 * Stays -1 until a caller assigns it, and getConstantPoolSize passes that -1 through.
	 */
	public int constantPoolSize = -1;
	public int size;
	public HashSet references = new HashSet();
	
	public final int getConstantPoolSize() {
		return constantPoolSize;
	}
	
	public final String getFilePath() {
		return filePath;
	}
	
	public final String getName() {
		return name;
	}
	
	public final int getSize() {
		return size;
	}
	
	public final boolean hasMainMethod() {
		return hasMain;
	}
	
	public final boolean isAbstract() {
		return abstractFlag;
	}
	
	public final boolean isAutoReferenced() {
		return autoReferenced;
	}

	public final boolean isClass() {
		return classFlag;
	}
	
	public final boolean isInterface() {
		return interfaceFlag;
	}

	/**
	 * Sets only the name, path, size and class flag; every other flag starts false.
	 */
	public ArchiveFileInfo(String name, String filePath, int size, boolean classFlag) {
		this.name = name;
		this.filePath = filePath;
		this.classFlag = classFlag;
		this.size = size;
	}
}
