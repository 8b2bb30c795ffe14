package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public final class XModemTransfer extends DeviceCommunicator {

	public static ResourceBundle resources;

	public int sentCount;

	public int bytesWritten;

	public int bytesRemaining;

	public boolean cancelled;

	/**
	 * The block size used by send(). 128 gives SOH headers and any other value gives STX.
	 * receive() takes its size from the first header instead.
	 */
	public int blockSize = 128;

	static {
		resources = ResourceBundleFactory
				.getResourceBundle("velsato.framework.comm.protocol");
	}
	
	public XModemTransfer(SerialPortSettings settings) {
		super(settings);
	}

	/**
	 * Writes the separator that ends a field of a command: a line feed, as writeLine ends a line.
	 */
	public final void writeSeparator() throws DeviceException {
		writeByte(10);
	}

	/**
	 * Writes the blank between a command and its argument.
	 */
	public final void writeSpace() throws DeviceException {
		writeByte(' ');
	}

	/**
	 * Cancels a running transfer.
	 */
	public final void cancel() {
		cancelled = true;
	}

	/**
	 * Receives data using the XModem-CRC protocol.
	 */
	public final byte[] receive() throws DeviceException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = null;
		// This shadows the field; receiving ignores the configured size.
		int blockSize = 0;
		// the number of the next block to be appended (XModem block numbers start at 1)
		int expectedBlock = 1;

		// request start of transmission on the sender side ('C')
		writeByte(67);

		// start receiving the file
		while (true) {
			// read the header character of the next block
			int byteRead = readByte();
			// The block size is fixed by the first header. Later headers do not change it.
			if (null == buffer) {
				// init with the block size
				switch (byteRead) {
				case 1: // SOH
					blockSize = 128;
					break;
				case 2: // STX
					blockSize = 1024;
					break;
				// An unknown first header is treated as a 128 byte block.
				default:
					blockSize = 128;
					break;
				}
				// get a new temporary buffer to hold the transmission data
				buffer = new byte[blockSize];
			}

			// check for end of file marker (EOT)
			if (4 == byteRead) {
				// send ACK
				writeByte(6);

				if (cancelled) {
					// EOT is acknowledged before the cancellation is reported.
					throw new DownloadInterruptedException();
				} else {
					return out.toByteArray();
				}
			}

			// read the block number and skip the ones complement of the block
			int blockNumber = readByte();
			// The complement is read but not compared.
			readByte();

			// read the block data
			int crc = 0;
			for (int i = 0; i < blockSize; i++) {
				byteRead = readByte();
				buffer[i] = (byte) byteRead;
				// The CRC covers the data bytes only, starting from 0.
				crc = updateCrc(crc, byteRead);
			}

			int checksum;
			int crcHigh = readByte();
			int crcLow = readByte();

			// check cancellation state
			if (cancelled) {
				// send CAN
				writeByte(24);
				throw new DownloadInterruptedException();
			}
			// The CRC arrives high byte first.
			checksum = (crcHigh << 8) | (crcLow & 0xFF);

			// check the checksum
			if (checksum != crc) {
				// send NAK
				writeByte(21);
				// NAK asks the sender to resend. The buffer is reused and nothing is written.
				continue;
			}

			// a repeat of the previous block is acknowledged but not written again
			if ((blockNumber & 0xFF) == ((expectedBlock - 1) & 0xFF)) {
				// send ACK
				writeByte(6);
				continue;
			}

			// write the received block into the output buffer
			try {
				out.write(buffer);
				bytesWritten += buffer.length;
				expectedBlock++;
			} catch (IOException ie) {
				throw new DeviceException(
						resources.getString("error.xmodem"));
			}

			// send ACK
			writeByte(6);
		}
	}

	/**
	 * Sends the given data using the XModem-CRC protocol.
	 */
	public final void send(byte[] data) throws DeviceException {
		int crc = 0;
		// The block count rounds up: 300 bytes with 128 byte blocks gives 3 blocks, and the last
		// one carries 84 bytes of 0xFF padding.
		int blocks = 0;
		int current = 0;
		// XModem block numbers start at 1.
		int nextBlock = 1;
		int byteRead = 0;

		// initialize the status fields
		bytesRemaining = data.length;

		// compute the block count
		blocks = ((data.length + blockSize - 1) / blockSize);

		// wait for the character 'C' to check the receiver and start sending
		// the file
		if ((byteRead = readByte()) != 67) {
			// Only 'C', which requests CRC mode, starts a transfer; anything else aborts.
			throw new DeviceException(
					resources.getString("error.xmodem"));
		}

		while (!cancelled && (current < blocks * blockSize)) {
			// send the header of the current block (SOH or STX)
			if (128 == blockSize) {
				writeByte(1);
			} else {
				writeByte(2);
			}

			// send the block number and the ones complement
			writeByte(nextBlock);
			writeByte((~nextBlock));

			// send the block data, padded with 0xFF
			while (true) {
				if (current < data.length) {
					byteRead = data[current];
				} else {
					// The last block is padded with 0xFF up to the full block size.
					byteRead = 0xFF;
				}
				// send the next byte
				writeByte(byteRead);
				sentCount++;

				crc = updateCrc(crc, byteRead);

				// check for the end of the block
				current++;
				// A block ends when current reaches a multiple of blockSize.
				if ((current % blockSize) == 0) {
					break;
				}
			}
			if (cancelled) {
				// send EOT
				writeByte(4);
				throw new DownloadInterruptedException();
			}
			// send the block checksum
			writeByte(((crc >> 8) + 256) % 256);
			// The CRC is sent high byte first, and each value is kept in 0..255.
			writeByte((crc + 256) % 256);

			if ((byteRead = readByte()) == 6) {
				// ACK: reset the checksum
				crc = 0;
				// increment the block number
				nextBlock++;

				// After the ACK of the last block, EOT is sent and the reply is read but not
				// checked.
				if (current >= blocks * blockSize) {
					// send EOT and read the answer
					writeByte(4);
					readByte();
				}
				// This counts full blocks, so padding drives it below zero: 300 - 3*128 = -84.
				bytesRemaining -= blockSize;
			} else if (byteRead == 21) {
				// NAK: reset the checksum
				crc = 0;
				// resend the block
				current -= blockSize;
			} else {
				// Any reply other than ACK or NAK aborts the transfer.
				throw new DeviceException(
						resources.getString("error.xmodem"));
			}
		}

		// check if the process has been cancelled
		if (cancelled) {
			// send EOT
			writeByte(4);
			throw new DownloadInterruptedException();
		}
	}

	// updates the CRC-16 (polynomial 0x1021) with the low 8 bits of the next value
	private static int updateCrc(int crc, int next) {
		// Bitwise CRC-16 over polynomial 0x1021, most significant bit first; only the low 8 bits
		// of next are used.
		int result = crc;

		for (int i = 7; i >= 0; i--) {
			boolean xor = (result & 0x8000) != 0;
			xor = xor ^ ((next & (1 << i)) != 0);

			if (xor) {
				result = result << 1;
				result = result ^ 0x1021;
			} else {
				// The shift can set bit 16, so the result is reduced to 0..0xFFFF. For example,
				// 0x8000 shifted gives 0x10000, which becomes 0.
				result = result << 1;
			}

			// check the range
			result = (result + 0x10000) % 0x10000;
		}

		return result;
	}
}
