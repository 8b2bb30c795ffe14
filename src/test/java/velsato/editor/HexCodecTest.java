package velsato.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexCodecTest {

	@Test
	public void bytesRoundTripThroughLowerCaseHex() {
		byte[] bytes = { 0, 15, 16, (byte) 0x80, (byte) 0xff };
		assertEquals("000f1080ff", HexCodec.bytesToHex(bytes));
		assertArrayEquals(bytes, HexCodec.hexToBytes("000f1080ff"));
	}

	@Test
	public void oddTrailingDigitAndNullAreIgnored() {
		assertArrayEquals(new byte[] { (byte) 0xab }, HexCodec.hexToBytes("abc"));
		assertEquals(0, HexCodec.hexToBytes(null).length);
		assertEquals("", HexCodec.bytesToHex(null));
	}
}
