package velsato.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Importing a folder leaves out the files that any of the exclusion patterns names */
	@Test
	public void aFileNamedByTheSecondPatternIsLeftOut() throws Exception {
		File kept = folder.newFile("Main.java");
		folder.newFile("Main.bak");

		List files = FileUtils.listDirectoryExcluding(folder.getRoot(), Arrays.asList("*.tmp", "*.bak"), false);

		assertEquals(Arrays.asList(kept), files);
	}

	/** Copying files into a project, as the import of the project navigator does */
	@Test
	public void aTargetNamedLikeTheSourceInAnotherCaseGetsTheContent() throws Exception {
		File source = folder.newFile("Tune.txt");
		OutputStream out = new FileOutputStream(source);
		out.write("c2d2e2".getBytes("UTF-8"));
		out.close();
		File target = new File(folder.getRoot(), "tune.txt");
		// on a file system that ignores case both names are the same file
		assumeFalse(target.exists());

		FileUtils.copyFile(source, target);
		assertEquals("c2d2e2", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
	}
}
