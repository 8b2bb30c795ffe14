package velsato.ide;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.zip.CRC32;

import org.junit.Test;

/**
 * The jcar archive: header fields and the CRC-32 of its checksums.
 */
public class ArchiveWriterTest {

	@Test
	public void checksumIsCrc32() {
		byte[] data = "linked application".getBytes();
		int crc = -1;
		for (int i = 0; i < data.length; i++)
			crc = Checksum.update(crc, data[i]);
		CRC32 expected = new CRC32();
		expected.update(data);
		assertEquals((int) expected.getValue(), ~crc);
	}

	@Test
	public void headerCarriesMagicVersionAndSize() throws Exception {
		JcarEntry root = new JcarEntry("/");
		root.addChild(new JcarEntry("a.txt", "content".getBytes(), false));
		ArchiveWriter writer = new ArchiveWriter();
		writer.trailer = root;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.write(out);
		byte[] archive = out.toByteArray();

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(archive));
		assertEquals(0x4A434152, in.readInt());
		assertEquals(4, in.readShort());
		int size = in.readInt();
		assertEquals(archive.length, size);
		assertEquals(~size, in.readInt());
	}
}
