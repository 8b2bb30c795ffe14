package velsato.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The resource a device program reads its files with, here opened by its file path.
 */
public class ResourceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readLineReturnsALongLineInPiecesWithoutLosingAByte() throws Exception {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			line.append((char) ('a' + i % 26));
		}
		File text = folder.newFile("text.txt");
		Files.write(text.toPath(), (line + "\nsecond\n").getBytes("US-ASCII"));
		Resource resource = new Resource(text.getPath());

		assertEquals(line.substring(0, 80), resource.readLine());
		assertEquals(line.substring(80), resource.readLine());
		assertEquals("second", resource.readLine());
	}
}
