package velsato.editor;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Option records are written with serialize and read back with parseRecords.
 */
public class RecordTableTest {

	@Test
	public void aRecordOfMoreThan127BytesSurvivesTheRoundTrip() {
		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i + 1);
		RecordTable written = new RecordTable();
		written.putRecord((byte) 43, data);

		RecordTable read = new RecordTable();
		read.parseRecords(written.serialize());
		assertArrayEquals(data, read.getRecordData((byte) 43));
	}
}
