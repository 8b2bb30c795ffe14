/*
 * Keeps one shared list of key files for the whole process. The list is loaded once from the
 * "key.file" developer setting when the class is first used, and is written back to that setting
 * whenever a file is added or the list is replaced. Files that cannot be opened or processed are
 * skipped without notice.
 */
package velsato.ide;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class KeyFileRegistry
{
	private static List keyFiles;
	private static DeveloperSettings settings;
	private static File keysDirectory;
	
	static {
		KeyFileRegistry.keyFiles = new ArrayList();
		KeyFileRegistry.settings = new DeveloperSettings("velsato");
		KeyFileRegistry.keysDirectory = new File("keys");
		
		final String keyFileString = KeyFileRegistry.settings
			.get("key.file", null);
		
		// The same key is read both as a single string and as a list; a stored list takes
		// precedence over the single value.
		List keyFileList = KeyFileRegistry.settings.getList("key.file", null);
		
		// Use the single key file only if no list of key files is stored.
		if (keyFileList == null && keyFileString != null) {
			try {
				KeyFileRegistry.keyFiles.add(new ProjectHeaderFile(keyFileString));
			}
			catch (final FileNotFoundException e) {
				// Ignore.
			}
			catch (final ProcessingException e) {
				// Ignore.
			}
		}
		else if (keyFileList != null) {
			for (final Iterator i = keyFileList.iterator(); i.hasNext();) {
				try {
					KeyFileRegistry.keyFiles
						.add(new ProjectHeaderFile(i.next().toString()));
				}
				catch (final FileNotFoundException e) {
					// Ignore.
				}
				catch (final ProcessingException e) {
					// Ignore.
				}
			}
		}
	}
	
	public static File getKeysDirectory() {
		return KeyFileRegistry.keysDirectory;
	}
	
	public static void addKeyFile(final File file) {
		if (file != null) {
			try {
				final ProjectHeaderFile key = new ProjectHeaderFile(file);
				
				// Duplicates are judged by ProjectHeaderFile equality, and the setting is
				// rewritten even when nothing new was added.
				if (!KeyFileRegistry.keyFiles.contains(key)) {
					KeyFileRegistry.keyFiles.add(key);
					
				}
				
				KeyFileRegistry.settings.putList("key.file", KeyFileRegistry.keyFiles);
			}
			catch (final FileNotFoundException e) {
				// Ignore.
			}
			catch (final ProcessingException e) {
				// Ignore.
			}
		}
	}
	
	public static void setKeyFiles(final List files) {
		if (files != null) {
			// The given list is copied, so later changes to the caller's list leave the registry
			// alone; a null argument leaves both the list and the setting unchanged.
			KeyFileRegistry.keyFiles = new ArrayList(files);
			KeyFileRegistry.settings.putList("key.file", KeyFileRegistry.keyFiles);
		}
	}

	public static List getKeyFiles() {
		return KeyFileRegistry.keyFiles;
	}
}
