package velsato.ide;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The options of a DHCP message: typed records written with a one-byte length and read back.
 */
public class RecordMapTest {

	@Test
	public void aRecordOf200BytesIsReadBack() {
		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i + 1);
		}
		RecordMap written = new RecordMap();
		written.putRecord((byte) 43, data);

		RecordMap read = new RecordMap();
		read.parse(written.toBytes());
		assertArrayEquals(data, read.getData((byte) 43));
	}
}
