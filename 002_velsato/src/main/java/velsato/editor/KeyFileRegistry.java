package velsato.editor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A KeyFileRegistry keeps found key files in a single List.
 * It also loads all valid files registered before by a previous
 * execution of KeyFileRegistry.
 * 
 * This class shall be used like this:
 * <pre>
 *     List keyFiles = KeyFileRegistry.getKeyFiles();
 *     // do something like SWT.FileDialog.setFileNames(keyFiles)
 * </pre>
 */
public final class KeyFileRegistry {
	
	private static List keyFiles = new ArrayList();
	private static PreferencesProperties settings = new PreferencesProperties("velsato");
	
	static {
		File path = new File("keys");
		String name;
		String filename = "key.file";

		// A single stored name is used only when no list is stored under the same key.
		name = settings.get(filename, null);
		List nameList = settings.getList(filename, null);
		if ((nameList == null) && (name != null)) {
			try {
				keyFiles.add(new ValidatedFile(name));
			} catch (FileNotFoundException e) {
			} catch (InternalException e) {
			}
		}
		else if (nameList != null) {
			Iterator iter = nameList.iterator();
			while (iter.hasNext()) {
				try {
					name = iter.next().toString();
					// Files that fail validation are silently left out.
					keyFiles.add(new ValidatedFile(name));
				} catch (FileNotFoundException e) { } catch (InternalException e) { }
			}
		}
	}
	
	/**
	 * Registers a new key file and stores the list of key files.
	 * A copy of the given key file shall not be added.
	 * @param keyFile chooses a key file
	 */
	public static void addKeyFile(File keyFile) {
		if (keyFile == null) {
			return;
		}
		try {
			ValidatedFile vf = new ValidatedFile(keyFile);
			// Duplicates are found through ValidatedFile.equals; the list is stored again even
			// when nothing was added.
			if (!keyFiles.contains(vf)) {
				keyFiles.add(vf);
			}
			settings.putList("key.file", keyFiles);
		} catch (FileNotFoundException e) { } catch (InternalException e) { }
	}
	
	public static List getKeyFiles() {
		// Returns the shared live list.
		return keyFiles;
	}
	
}
