package velsato.ide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The baf code of a method: an instruction read by {@link StreamDecoder} is written back to the
 * same bytes, and its size is the number of bytes it takes.
 */
public class StreamDecoderTest {

	private static void roundTrip(int... code) throws IOException {
		byte[] bytes = new byte[code.length];
		for (int i = 0; i < code.length; i++)
			bytes[i] = (byte) code[i];
		AttributeInfo item = StreamDecoder.deserialize(new ByteArrayInputStream(bytes), new ConstantPool());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		item.write(out, new ConstantPool(), new EntryCollection());
		assertArrayEquals(bytes, out.toByteArray());
		assertEquals(bytes.length, item.getSize());
	}

	@Test
	public void typedInstructionsWriteWhatWasRead() throws IOException {
		roundTrip(51, 6, 7);            // two types (int, long)
		roundTrip(52, 3, 4);            // two types (double, float)
		roundTrip(9, 1, 6, 10);         // type node with two operands
		roundTrip(10, 0, 6, 8);         // dup2 form with two operands
		roundTrip(42, 5, 1, 2);         // indexed load
		roundTrip(31, 6, 0x12, 0x34);   // typed value
	}

	@Test(expected = IOException.class)
	public void unknownOpcodeIsRejected() throws IOException {
		StreamDecoder.deserialize(new ByteArrayInputStream(new byte[] {(byte) 0x7f}), new ConstantPool());
	}
}
