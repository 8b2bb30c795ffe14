package velsato.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copying files into a project, as the import of the project navigator does.
 */
public class FileCopyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aTargetNamedLikeTheSourceInAnotherCaseGetsTheContent() throws Exception {
		File source = tmp.newFile("Tune.txt");
		OutputStream out = new FileOutputStream(source);
		out.write("c2d2e2".getBytes("UTF-8"));
		out.close();
		File target = new File(tmp.getRoot(), "tune.txt");
		// on a file system that ignores case both names are the same file
		assumeFalse(target.exists());

		FileUtils.copyFile(source, target);
		assertEquals("c2d2e2", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
	}
}
