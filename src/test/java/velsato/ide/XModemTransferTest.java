package velsato.ide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The XModem-CRC framing that ProtocolConnection moves partitions with over a serial port.
 */
public class XModemTransferTest {

	private static int crc(byte[] data, int off, int len) {
		int crc = 0;
		for (int i = off; i < off + len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	private static XModemTransfer transfer(byte[] answers, ByteArrayOutputStream sent) {
		XModemTransfer x = new XModemTransfer(new SerialPortSettings(19200, 8, 1, 0, 0));
		x.input = new ByteArrayInputStream(answers);
		x.output = sent;
		return x;
	}

	@Test
	public void sendFramesBlocksOf128WithPaddingCrcAndEot() throws Exception {
		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// 'C' starts the transfer, an ACK for each block, then the answer to EOT
		transfer(new byte[] { 'C', 6, 6, 6 }, sent).send(data);

		byte[] out = sent.toByteArray();
		assertEquals(2 * (3 + 128 + 2) + 1, out.length);
		for (int block = 0; block < 2; block++) {
			int at = block * 133;
			assertEquals(1, out[at]);                        // SOH
			assertEquals(block + 1, out[at + 1]);            // block number
			assertEquals(~(block + 1) & 0xFF, out[at + 2] & 0xFF);
			int crc = crc(out, at + 3, 128);
			assertEquals(crc >> 8, out[at + 131] & 0xFF);
			assertEquals(crc & 0xFF, out[at + 132] & 0xFF);
		}
		assertEquals((byte) 199, out[133 + 3 + 71]);         // the last data byte, 71st of block 2
		assertEquals((byte) 0xFF, out[133 + 3 + 72]);        // padding
		assertEquals(4, out[out.length - 1]);                // EOT
	}

	@Test
	public void receiveNaksABadChecksumAndReturnsTheResentBlock() throws Exception {
		byte[] data = new byte[128];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 3);
		}
		int crc = crc(data, 0, data.length);
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		for (int attempt = 0; attempt < 2; attempt++) {
			answers.write(new byte[] { 1, 1, (byte) 0xFE });
			answers.write(data);
			answers.write(crc >> 8);
			answers.write(attempt == 0 ? (crc + 1) & 0xFF : crc & 0xFF);
		}
		answers.write(4);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();

		byte[] received = transfer(answers.toByteArray(), sent).receive();

		assertArrayEquals(data, received);
		// 'C' to start, NAK for the bad block, ACK for the good one, ACK for EOT
		assertArrayEquals(new byte[] { 'C', 21, 6, 6 }, sent.toByteArray());
	}

	@Test
	public void receiveAcknowledgesARepeatedBlockWithoutWritingItAgain() throws Exception {
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		// block 1, block 1 again (its ACK was lost on the line), block 2
		for (int block : new int[] { 1, 1, 2 }) {
			int at = (block - 1) * 128;
			int crc = crc(data, at, 128);
			answers.write(new byte[] { 1, (byte) block, (byte) ~block });
			answers.write(data, at, 128);
			answers.write(crc >> 8);
			answers.write(crc & 0xFF);
		}
		answers.write(4);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();

		byte[] received = transfer(answers.toByteArray(), sent).receive();

		assertArrayEquals(data, received);
		assertArrayEquals(new byte[] { 'C', 6, 6, 6, 6 }, sent.toByteArray());
	}
}
