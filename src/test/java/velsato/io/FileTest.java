package velsato.io;

import static org.junit.Assert.assertArrayEquals;

import java.nio.file.Files;

import org.junit.Test;

/**
 * A device file in its simulated filesystem, a folder below the simulation directory.
 */
public class FileTest {

	@Test
	public void listNamesTheEntriesOfASubdirectory() throws Exception {
		if (System.getProperty("filesystem.simulation.dir") == null) {
			System.setProperty("filesystem.simulation.dir", Files.createTempDirectory("fs").toString());
		}
		java.io.File fs = new java.io.File(System.getProperty("filesystem.simulation.dir"), "listfs");
		new java.io.File(fs, "dir/inner").mkdirs();

		assertArrayEquals(new String[] { "inner" }, new File("listfs:/dir").list());
	}
}
