package velsato.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class GuidTest {

	@Test
	public void aHomeAlwaysGetsTheSameIdWhichIsRecognised() {
		String id = new Guid("/opt/velsato/IDE").toGuidString();
		assertEquals(id, new Guid("/opt/velsato/IDE").toGuidString());
		assertFalse(id.equals(new Guid("/opt/other").toGuidString()));
		assertTrue(Guid.isGuid(id));
		assertFalse(Guid.isGuid("velsato"));
		assertFalse(Guid.isGuid(null));
	}

	@Test
	public void theDigestOfAProfileIsItsMd5InHex() throws Exception {
		File file = File.createTempFile("profile", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write("abc".getBytes());
		out.close();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new HashDigest(file).toHexString());
	}
}
