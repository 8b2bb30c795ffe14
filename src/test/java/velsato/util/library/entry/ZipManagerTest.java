package velsato.util.library.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import velsato.util.library.LibraryException;

import org.junit.Test;

public class ZipManagerTest {

	/** A file that is no zip is reported and kept, not rewritten as an empty zip */
	@Test
	public void aFileThatIsNoZipIsKept() throws Exception {
		File file = File.createTempFile("notes", ".jar");
		file.deleteOnExit();
		Files.write(file.toPath(), "notes".getBytes("UTF-8"));
		try {
			ZipManager.remove(file.getPath(), "a.txt");
			fail("a file that is no zip must not be rewritten");
		} catch (LibraryException expected) {
		}
		assertEquals("notes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
