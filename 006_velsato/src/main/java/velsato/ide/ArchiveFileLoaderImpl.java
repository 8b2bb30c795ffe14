package velsato.ide;

import java.io.File;
import java.io.IOException;

import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.IArchiveFileLoader;

public class ArchiveFileLoaderImpl implements IArchiveFileLoader {

	private JavaClassReader reader;

	public ArchiveFileLoaderImpl() {
		reader = new JavaClassReader(new ValueCache());
	}

	public IArchiveFile loadFile(File file) throws IOException {

		ArchiveFileEntry2 entry = new ArchiveFileEntry2();
		JavaClassFile cf = null;

		// Any file that the reader rejects with NotAClassFileException becomes a non-class resource under
		// its absolute path.
		try {
			cf = reader.readClass(file.getAbsolutePath(), false);

			entry.isClass = true;
			entry.size = (int) file.length();
			entry.constantPoolSize =  cf.constantPool.size();
			entry.hasMain = cf.isMainClass();
			entry.name = cf.getClassName();
			String container = ""; 
			if (cf.container != null) {
				container = cf.container.getName().concat("/");
			}
			// Class entries get the path container name + "/" + file name, or just the file name
			// when there is no container.
			entry.filePath = container.concat(cf.className);
			entry.autoReferenced = false;

		} catch (NotAClassFileException e) {
			// jar-files etc. isClass and hasMain = false
			entry.isClass = false;
			entry.hasMain = false;
			entry.name = file.getName();
			entry.filePath = file.getAbsolutePath();
			entry.autoReferenced = false;

		} catch (IOException e) {
			// No entry is returned; the failure is passed on to the caller.
			e.printStackTrace();
			throw e;
		}
		return entry;
	}
}
