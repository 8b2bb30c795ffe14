package velsato.ide;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class transfers Jcar5Entry informations into JCAR4-specific file
 * entry format.
 * 
 * 
 */
public final class JcarEntryExporter
implements SizedElement {

	private static final Log LOG = LogFactory.getLog("velsato.util.archive.njcar5.JCAR4Export");
	private static final Calendar CALENDAR = Calendar.getInstance();

	/**
	 * Converts the given date instance to an MS-DOS file date.
	 * 
	 * @param date any date
	 * @return date in MS-DOS file date format
	 */
	public static int toDosDate(Date date) {

		int dosDate = 0;
		CALENDAR.setTime(date);
		// DOS date: year minus 1980 in bits 15-9, month 1-12 in bits 8-5, day in bits 4-0. Year
		// offset 24, month 3 and day 15 give 12399. Offsets outside 0..127 lose their high bits to
		// the mask.
		dosDate = (CALENDAR.get(Calendar.YEAR) - 1980 << 9) & 0xfe00;
		dosDate |= (CALENDAR.get(Calendar.MONTH) + 1 << 5) & 0x01e0;
		dosDate |= (CALENDAR.get(Calendar.DAY_OF_MONTH)) & 0x001f;
		LOG.debug("creationDate = "+dosDate+" (year="+
				CALENDAR.get(Calendar.YEAR)+
				",month="+(CALENDAR.get(Calendar.MONTH)+1)+
				",day="+CALENDAR.get(Calendar.DAY_OF_MONTH)+")");
		return dosDate;
	}

	public final int getSize() {
		return 0x4000;
	}
	
	public final void add(Triplet triplet) {
	}

	/**
	 * Converts a given JCAR4 file entry instance into byte array format
	 * and prepends the name length as a two-byte big-endian value.
	 * 
	 * @param entry the entry which will be adapted
	 * @return raw data
	 */
	public static byte[] withLengthPrefix(Jcar5Entry entry) {

		// add name length as two-byte prefix
		byte[] fileName = entry.getNameBytes();
		// A 5-byte name yields 7 bytes starting 0x00 0x05. Lengths over 65535 lose their high
		// bits.
		byte[] nameWithLength = new byte[fileName.length + 2];
		System.arraycopy(fileName, 0, nameWithLength, 2, fileName.length);
		nameWithLength[0] = (byte) ((fileName.length >> 8) & 0xFF);
		nameWithLength[1] = (byte) ((fileName.length >> 0) & 0xFF);
		return nameWithLength;
	}
}
