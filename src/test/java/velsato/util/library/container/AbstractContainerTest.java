package velsato.util.library.container;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import velsato.util.library.Library;
import velsato.util.library.LibraryException;

import org.junit.Test;

public class AbstractContainerTest {

	@Test
	public void savingWorksAgainAfterAFailedReload() throws Exception {
		File dir = Files.createTempDirectory("lib").toFile();
		Library library = new Library();
		library.load(dir.getPath());
		// The spec names a file that is no longer there, so reloading it fails.
		File spec = new File(dir, "libspec.jspec");
		write(spec, "<specification name='Old'><entry local='gone.txt'/></specification>");
		try {
			library.update();
			fail("the spec must not load");
		} catch (LibraryException expected) {
		}

		library.setEditableFlag(true);
		library.setName("Saved");
		String text = new String(Files.readAllBytes(spec.toPath()), "UTF-8");
		assertTrue(text, text.contains("Saved"));
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
