package velsato.ide;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JcbiWriter implements SizedElement {

	private static Log LOG = LogFactory
			.getLog("velsato.framework.archive.jcbi.JCBI");

	public static int TAG_ORIGINAL_SIZE = 0x10;

	public static int TAG_COMPRESSED_SIZE = 0x11;

	public static int TAG_AUTHOR = 0x20;

	public static int TAG_TITLE = 0x21;

	public static int TAG_VERSION = 0x22;

	public static int TAG_VENDOR = 0x23;

	public static int TAG_DESCRIPTION = 0x24;

	public static int TAG_CHECKSUM_INFO = 0x25;

	public static int TAG_EXTRA = 0x26;

	public static int TAG_COMPRESSION_MODE = 0x32;

	public static int TAG_ALGORITHM = 0x40;

	public static int TAG_VALUE = 0x41;

	public static int HEADER_SIZE = 18;

	public static int MAGIC = 0x4A434249;

	public static int FORMAT_PLAIN = 0x0002;

	public static int FORMAT_EXTENDED = 0x0003;

	private int compressionMode = 0;

	public String author = null;

	public String title = null;

	public String version = null;

	public String vendor = null;

	public String extra = null;

	public String description = null;

	private String sourceLabel = null;

	private String algorithmName = null;

	public String tagValue = null;

	private File inputFile = null;

	private ProjectSource inputSource = null;

	public JcbiWriter(ProjectSource inputSource) {
		this.inputSource = inputSource;
	}

	/**
	 * Stores the low length bytes of value big-endian: writeInt(0x1234, b, 0, 2) gives b[0]=0x12
	 * and b[1]=0x34.
	 */
	private static void writeInt(int value, byte[] target, int offset, int length) {
		while (length-- > 0) {
			target[offset + length] = (byte) (value & 0xFF);
			value >>= 8;
		}
	}

	/**
	 * Layout: an 18-byte header, TLV metadata padded with 0xFF to a 4-byte boundary, then the
	 * payload padded the same way. The CRC covers everything after the header, padding included.
	 */
	public final void write(OutputStream target, boolean extendedFormat) throws IOException, IdeRuntimeException {
		System.gc();
		byte[] header = new byte[HEADER_SIZE];

		int originalSize;

		byte[] originalData;

		if (inputFile != null) {
			InputStream source = new BufferedInputStream(new FileInputStream(
					inputFile));
			originalData = new byte[originalSize = (int) inputFile.length()];
			source.read(originalData);
			source.close();
		} else if (inputSource != null) {
			originalSize = (originalData = inputSource.getData()).length;
		} else
			throw new IOException("No input data specified!");

		// Refuses input that already begins with the JCBI bytes, so data is not wrapped twice.
		// Inputs of 4 bytes or fewer are not checked.
		if (originalSize > 4 && originalData[0] == 'J' && originalData[1] == 'C'
				&& originalData[2] == 'B' && originalData[3] == 'I') throw new IdeRuntimeException(
				"File is already a JCBI file!");

		byte[] processedData;
		int processedSize;

		switch (compressionMode) {
		case 1:
			try {
				// The output buffer is only as large as the input. When compression cannot fit,
				// the data is stored and the mode resets to 0 for the header and for later calls.
				processedData = new byte[originalSize];
				processedSize = LzmaEncoder.compress(originalData,
						processedData, 10, null, this);
			} catch (CompressionOverflowException e) {
				LOG
						.debug("Compressed file bigger than source data! Storing uncompressed.", e);
				compressionMode = 0;
				processedData = originalData;
				processedSize = originalSize;
			}
			break;
		default:
			processedData = originalData;
			processedSize = originalSize;
			break;
		}


		// Extended format selects TLV variant 2, plain format variant 1.
		TlvWriter tlvWriter = new TlvWriter(extendedFormat ? 2 : 1);

		tlvWriter.addInt(TAG_ORIGINAL_SIZE, originalSize);

		tlvWriter.addInt(TAG_COMPRESSED_SIZE, processedSize);

		tlvWriter.addByte(TAG_COMPRESSION_MODE, compressionMode);

		if (author != null) tlvWriter.addString(TAG_AUTHOR, author);
		if (title != null) tlvWriter.addString(TAG_TITLE, title);
		if (version != null) tlvWriter.addString(TAG_VERSION, version);
		if (vendor != null) tlvWriter.addString(TAG_VENDOR, vendor);
		if (extra != null) tlvWriter.addString(TAG_EXTRA, extra);
		if (description != null)
			tlvWriter.addString(TAG_DESCRIPTION, description);
		if (sourceLabel != null) tlvWriter.addString(TAG_CHECKSUM_INFO,
				sourceLabel);
		if (algorithmName != null) tlvWriter.addString(TAG_ALGORITHM,
				algorithmName);
		if (tagValue != null) tlvWriter.addString(TAG_VALUE, tagValue);

		byte[] tlvInfo = tlvWriter.toBytes();

		// Rounds up to a multiple of 4. An 18-byte header and 30 TLV bytes give (47 & ~3) + 4 =
		// 48.
		int footerStart = (HEADER_SIZE + tlvInfo.length - 1 & ~3) + 4;
		// Padded end of the payload. footerStart 48 and 100 payload bytes give (147 & ~3) + 4 =
		// 148.
		int totalSize = (footerStart + processedSize - 1 & ~3) + 4;

		LOG.debug("Creating CRC... ");
		// Padding is hashed as 0xFF exactly as it is written below, so both padding loops must
		// stay identical to the output loops.
		int crc = 0xFFFFFFFF;

		int writtenBytes = HEADER_SIZE;

		for (int i = 0; i < tlvInfo.length; i++) {
			crc = Checksum.update(crc, tlvInfo[i] & 0xFF);
			writtenBytes++;
		}

		while ((writtenBytes & 3) != 0) {
			crc = Checksum.update(crc, 0xFF);
			writtenBytes++;
		}

		for (int i = 0; i < processedSize; i++) {
			crc = Checksum.update(crc, processedData[i] & 0xFF);
			writtenBytes++;
		}

		while ((writtenBytes & 3) != 0) {
			crc = Checksum.update(crc, 0xFF);
			writtenBytes++;
		}

		crc = ~crc;

		LOG.debug("done");

		// Magic, format word, total size, its bitwise complement, then the CRC, all big-endian.
		writeInt(MAGIC, header, 0, 4);
		if (extendedFormat) writeInt(FORMAT_EXTENDED, header, 4, 2);
		else writeInt(FORMAT_PLAIN, header, 4, 2);
		writeInt(totalSize, header, 6, 4);
		writeInt(~totalSize, header, 10, 4);
		writeInt(crc, header, 14, 4);

		target.write(header);

		target.write(tlvInfo);
		writtenBytes = HEADER_SIZE + tlvInfo.length;
		while ((writtenBytes & 3) != 0) {
			target.write(0xFF);
			writtenBytes++;
		}

		target.write(processedData, 0, processedSize);
		writtenBytes += processedSize;

		while ((writtenBytes & 3) != 0) {
			target.write(0xFF);
			writtenBytes++;
		}
	}

	public final int getSize() {
		return 16 * 1024;
	}

	/**
	 * Runs only with debug logging on. It logs second*100/first percent and projects
	 * first*third/second.
	 */
	public final void add(Triplet progress) {
		if (LOG.isDebugEnabled()) LOG.debug("UCL Progress: "
				+ progress.second * 100 / progress.first + "%, "
				+ "projected size: " + (long) progress.first
				* progress.third / progress.second);
	}

	/**
	 * Only 0 (stored) and 1 (compressed) are accepted.
	 */
	public final void setCompressionMode(int mode) {
		if (mode != 1 && mode != 0)
			throw new IllegalArgumentException("unknown compression mode");

		compressionMode = mode;
	}

	/**
	 * The constant's name is written in lower case under TAG_ALGORITHM.
	 */
	public final void setAlgorithm(PartitionType algorithm) {
		algorithmName = algorithm.name().toLowerCase();
	}
}
