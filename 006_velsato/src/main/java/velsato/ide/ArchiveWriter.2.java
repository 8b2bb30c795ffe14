package velsato.ide;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides generation of JCAR files: a header with TLV meta data
 * followed by the trailer.
 * 
 */
public final class ArchiveWriter {
	private static final Log log = LogFactory.getLog("velsato.util.archive.jcar.JCAR");

	/**
	 * Magic code which identifies archive files (JCAR_MAGIC = 0x4A434152)
	 */
	public static int magic = 0x4A434152; 
	public static int version = 4; 
	/**
	 * 18 bytes = magic 4 + version 2 + binary size 4 + size checksum 4 + metadata checksum 4,
	 * matching the writes in writeHeader.
	 */
	public static int headerSize = 18;

	/**
	 * The trailer to be added to the JCAR file.
	 */
	public JcarEntry trailer;

	private HashMap tags = new HashMap();

	/**
	 * Writes a JCAR file to the given OutputStream.
	 * 
	 * @param out
	 * 			The given OutputStream.
	 * @throws IOException
	 */
	public final void write(OutputStream out) throws IOException {
		// trailer must be set before write, or this throws a NullPointerException.
		writeHeader(out);
		trailer.writeTo(out);
	}

	/**
	 * Writes the header of the JCAR file.
	 * 
	 * @param out
	 * 			The OutputStream of the file.
	 * @throws IOException
	 */
	private void writeHeader(OutputStream out) throws IOException {
		DataOutputStream dout = new DataOutputStream(out);
		int code;
		String value;

		//create tlv data
		log.debug("Generating TLV");
		TlvWriter tlv = new TlvWriter(2);
		// Tags come in HashMap iteration order, so their order in the file is not fixed.
		for (ArchiveTag tag : (Set<ArchiveTag>) tags.keySet()) {
			code = tag.code;
			log.debug("adding Tag " + Integer.toHexString(code));
			value = (String) tags.get(tag);
			tlv.addString(code, value);
		}
		byte[] tagData      = tlv.toBytes();
		// Counts header, tags and trailer entry; for example 20 tag bytes and a 100-byte entry
		// give 138.
		int    bytesToRead  = headerSize + tagData.length + trailer.getEntrySize();

		// The CRC is seeded with -1, runs over tag bytes and then the trailer, and is stored
		// inverted.
		int crc = -1;
		for (int i = 0 ; i < tagData.length ; i++)
			crc = Checksum.update(crc, tagData[i] & 0xFF);
		crc = trailer.updateChecksum(crc);

		//creating Header
		int magic           = ArchiveWriter.magic;
		int binarySize      = bytesToRead;
		// Bitwise complement of the size, for example 138 gives -139.
		int binaryCheckSum  = ~binarySize;
		int metaDataCheckSum= ~crc;

		// DataOutputStream writes big-endian.
		dout.writeInt(magic);
		dout.writeShort((short)version);
		dout.writeInt(binarySize); ;     //binarySize
		dout.writeInt(binaryCheckSum); ; //binCheckSum
		dout.writeInt(metaDataCheckSum); //metaDataCheckSum
		dout.write(tagData); // Data
	}
}
