/*
 * Wraps a ClassFile as an IArchiveFile for the linker and records the file's modification time
 * when the wrapper is built. Each query is answered from fields or methods of the wrapped entry.
 * Two entries are equal when their file paths match, whatever class implements the other one.
 */
package velsato.ide;

import java.io.File;
import java.io.IOException;

import velsato.util.plugin.linker.IArchiveFile;

/**
 * represents a file in the archive
 */
public final class ArchiveFileEntry implements IArchiveFile {

    public ClassFile entry;
    public long lastModified;

    /**
     * The timestamp is read from the file at entry.fullName, and File.lastModified gives 0 when
     * that file does not exist or cannot be read.
     */
    public ArchiveFileEntry(ClassFile entry) throws IOException {
        this.entry = entry;
        File file = new File(this.entry.fullName);
        lastModified = file.lastModified();
    }

    /**
     * ClassFileLoadException and ConfigurationException are both rethrown as an IOException with
     * no message or cause, so callers only learn that loading failed.
     */
    public ArchiveFileEntry(File file) throws IOException {
        try {
			entry = new ClassFile(file);
		} catch (ClassFileLoadException e) {
			throw new IOException();
		} catch (ConfigurationException e) {
			throw new IOException();
		}
        lastModified = file.lastModified();
    }


    /**
     * This reports the entry's parsed flag; it does not inspect the class type.
     */
    public boolean isClass() {
        return entry.parsed;
    }

    public boolean isInterface() {
        return entry.isInterface();
    }

    public boolean isAbstract() {
        return entry.isAbstract();
    }

    public boolean hasMainMethod() {
        return entry.hasMainMethod;
    }

    public String getName() {
        return entry.simpleName;
    }

    public String getFilePath() {
        return entry.fullName;
    }


    /**
     * Only getFilePath is compared, so a wrapper and any other IArchiveFile with the same path are
     * equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof IArchiveFile) {
            IArchiveFile myFile = (IArchiveFile)obj;
            return myFile.getFilePath().equals(getFilePath());
        }
        return false;
    }

    public boolean isAutoReferenced() {
        if (!entry.isIgnored()) return true;
        return false;
    }

    public int getConstantPoolSize() {
        // An entry without a constant pool reports size 0.
        if (entry.constantPool != null) return entry.constantPool.length;
        return 0;
    }

    public int getSize() {
        return entry.size;
    }
}
