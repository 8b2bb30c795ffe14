/*
 * Shows a fault reported by the virtual machine in a window centred on an XDisplay, then sweeps
 * the buzzer and halts the calling thread in an endless loop, so onError never returns. onError
 * draws the major and minor codes, then a name from translateIntoHumanReadableErrorCode if one
 * exists. It then draws an optional exception name and one hex line per stack offset. For each
 * offset, getHumanReadableStacktrace searches the "application.jcst" resource for an entry whose
 * range holds that offset and, on a match, adds a "source=… line=…" line. When that resource can't
 * be opened, every lookup gives null and the window is drawn shorter.
 */
package velsato.system;

import java.io.IOException;

import velsato.graphics.XDisplay;
import velsato.io.Buzzer;
import velsato.io.Resource;
import velsato.lang.ThreadExt;

/**
 * the ErrorHandler is responsible for bundling error context reported by the
 * virtual machine and for showing it on the display to be able to analyze
 * errors without a host-side debugger
 * 
 */

public class ErrorHandler {

	/**
	 * Translates into humanreadable error code string
	 * 
	 * @param majorID
	 * @param minorID
	 * @return humanreadable string by errorcode
	 */
	private static String translateIntoHumanReadableErrorCode(int majorID,
			int minorID) {
		// Only majorID 16384 looks at minorID; every other case ignores it. For example, majorID
		// 513 is drawn as "major=0x201" by onError and translated here to "IO".
		switch (majorID) {
		case 1:
			return "MEMORY_ACCESS_VIOLATION";
		case 2:
			return "NULLPOINTER";
		case 3:
			return "ILLEGAL_NUMBER_FORMAT";
		case 4:
			return "ILLEGAL_ARGUMENT";
		case 257:
			return "ESTACK_OVERFLOW";
		case 258:
			return "RESOURCE_BUSY";
		case 513:
			return "IO";
		case 514:
			return "IO_TIMEOUT";
		case 515:
			return "IO_FILE_NOT_FOUND";
		case 516:
			return "IO_BREAK_RECEIVED";
		case 517:
			return "IO_FRAMING_ERROR";
		case 518:
			return "IO_PARITY_ERROR";
		case 769:
			return "XMODEM_RCV_CANCELLED_BY_REMOTE";
		case 770:
			return "XMODEM_SYNC_FAIL";
		case 771:
			return "XMODEM_TOO_MANY_RETRIES";
		case 772:
			return "XMODEM_NO_SYNC";
		case 773:
			return "XMODEM_XMIT_CANCELLED_BY_REMOTE";
		case 774:
			return "XMODEM_XMIT_FAIL";
		case 775:
			return "XMODEM_NO_ACK";
		case 1025:
			return "EXCEPTION_UCL_NRV2D_INPUT_OVERRUN";
		case 1026:
			return "EXCEPTION_UCL_NRV2D_OUTPUT_OVERRUN";
		case 1027:
			return "EXCEPTION_UCL_NRV2D_LOOKBEHIND_OVERRUN";
		case 1028:
			return "EXCEPTION_UCL_NRV2D_WRONG_SIZE";
		case 1281:
			return "JCBI_WRONG_MAGIC";
		case 1282:
			return "JCBI_ARCHIVE_LENGTH_MISMATCH";
		case 1283:
			return "JCBI_CRC_FAILED";
		case 1284:
			return "JCBI_UNSUPPORTED_FORMAT";
		case 1285:
			return "JCBI_NO_FOLLOWING_ARCHIVE";
		case 1286:
			return "JCBI_UNSUPPORTED_COMPRESSION";
		case 1287:
			return "JCBI_DECOMPRESSION_FAILURE";
		case 1288:
			return "JCBI_INVALID_CONTENT_LENGTHS";
		case 1537:
			return "JCAR_WRONG_MAGIC";
		case 1538:
			return "JCAR_ARCHIVE_LENGTH_MISMATCH";
		case 1539:
			return "JCAR_CRC_FAILED";
		case 1540:
			return "JCAR_UNSUPPORTED_FORMAT";
		case 1793:
			return "HEAP_DEAD_HANDLE";
		case 1794:
			return "HEAP_INVALID_HANDLE";
		case 1795:
			return "OUT_OF_MEMORY";
		case 1796:
			return "HEAP_INVALID";
		case 2049:
			return "I2C_TRANSMISSION_FAILED";
		case 2305:
			return "RTC_TIME_INVALID";
		case 2561:
			return "FLASH_MEMORY_OUT_OF_BOUNDS";
		case 2562:
			return "FLASH_WRITE_PROTECTED";
		case 2563:
			return "FLASH_NOT_WRITABLE";
		case 2817:
			return "TLV_PARSE_ERROR";
		case 2818:
			return "TLV_OUT_OF_MEMORY";
		case 2819:
			return "TLV_ILLEGAL_TAG";
		case 3073:
			return "SYSTEM_PROPERTIES_CORRUPTED";
		case 3074:
			return "SYSTEM_PROPERTIES_OUT_OF_MEMORY";
		case 3075:
			return "SYSTEM_PROPERTIES_WRITE_ERROR";
		case 3076:
			return "MALFORMED_PROPERTY_VALUE";
		case 3077:
			return "UNKNOWN_PROPERTY";
		case 3329:
			return "STRING_OUT_OF_BOUNDS";
		case 3330:
			return "STRING_MALFORMED";
		case 3331:
			return "STRING_UNSUPPORTED_ENCODING";
		case 8209:
			return "HARDWARE_TEST_REG_ROLLING1";
		case 8210:
			return "HARDWARE_TEST_REG_ROLLING0";
		case 8211:
			return "HARDWARE_TEST_REG_AAAAAAAA";
		case 8212:
			return "HARDWARE_TEST_REG_55555555";
		case 8213:
			return "HARDWARE_TEST_REG_00000000";
		case 8214:
			return "HARDWARE_TEST_REG_FFFFFFFF";
		case 8215:
			return "HARDWARE_TEST_REG_VERIFY";
		case 8216:
			return "HARDWARE_TEST_MEM_DATA_ROLLING1";
		case 8217:
			return "HARDWARE_TEST_MEM_DATA_ROLLING0";
		case 8218:
			return "HARDWARE_TEST_MEM_DATA_AAAAAAAA";
		case 8219:
			return "HARDWARE_TEST_MEM_DATA_55555555";
		case 8220:
			return "HARDWARE_TEST_MEM_DATA_00000000";
		case 8221:
			return "HARDWARE_TEST_MEM_DATA_FFFFFFFF";
		case 8222:
			return "HARDWARE_TEST_MEM_ADDR_LEVEL1";
		case 8223:
			return "HARDWARE_TEST_MEM_ADDR_LEVEL2";
		case 8224:
			return "HARDWARE_TEST_MEM_ADDR_LEVEL3";
		case 8225:
			return "HARDWARE_TEST_MEM_ADDR_LEVEL4";
		case 8226:
			return "HARDWARE_TEST_MEM_AREA_LEVEL1";
		case 8227:
			return "HARDWARE_TEST_MEM_AREA_LEVEL2";
		case 16384:
			// Only minorID 3 and 4 have their own text; any other minorID under this major falls
			// back to the general archive error name.
			switch (minorID) {
			case 3:
				return "VM: APPL-ARCHIVE NOT FOUND";
			case 4:
				return "VM: APPL-ARCHIVE INVALID";
			default:
				return "VM_ARCHIVE_ERROR";
			}
		case 16385:
			return "VM_RUNTIME_ERROR";
		case 16386:
			return "VM_COMPILETIME_ERROR";
		case 16387:
			return "VM_UNCAUGHT_JAVA_EXCEPTION";
		case 16388:
			return "VM_UNCAUGHT_RESULT_CODE";

		// Null tells onError to skip the translated line, so unknown codes still show their raw
		// hex values.
		default:
			return null;
		}
	}

	/**
	 * Translates into humanreadable stacktrace string
	 * 
	 * @param offset
	 * @return humanreadable string by offset
	 */
	private static String getHumanReadableStacktrace(int offset) {
		Resource r;
		// Buffer sizes match the record sizes: an 8-byte header, 16-byte class entries, and
		// 12-byte method and line entries.
		byte[] jcstHeader = new byte[8];
		byte[] jcstClassEntry = new byte[16];
		byte[] jcstMethodEntry = new byte[12];
		byte[] jcstLineEntry = new byte[12];
		String classname = null;
		String result = null;
		int begin, end, offMethTbl, offName, length, offMethod, line;

		// open "application.jcst" archive and if available we will display
		// additional information about the error to the user:
		try {
			r = new Resource("application.jcst");
			// read and verify the jcst header
			r.read(jcstHeader);
			// All eight header bytes must match exactly; any other header is turned into an
			// IOException, which the catch below absorbs, so the method returns null.
			if ('j' == jcstHeader[0] && 'c' == jcstHeader[1]
					&& 's' == jcstHeader[2] && 't' == jcstHeader[3]
					&& 0 == jcstHeader[4] && 1 == jcstHeader[5]
					&& 0 == jcstHeader[6] && 0 == jcstHeader[7]) {
			} else {
				throw new IOException("not a jcstacktrace 1.0 archive!");
			}
			// Walks the class table, one 16-byte record at a time, until a record with begin 0 or
			// an IOException ends it.
			for (;;) {
				r.read(jcstClassEntry);
				// Each field is a big-endian 32-bit value; for example, bytes 00 00 01 20 give
				// 288.
				begin = ((jcstClassEntry[0] & 0xFF) << 24)
						| ((jcstClassEntry[1] & 0xFF) << 16)
						| ((jcstClassEntry[2] & 0xFF) << 8)
						| (jcstClassEntry[3] & 0xFF);
				end = ((jcstClassEntry[4] & 0xFF) << 24)
						| ((jcstClassEntry[5] & 0xFF) << 16)
						| ((jcstClassEntry[6] & 0xFF) << 8)
						| (jcstClassEntry[7] & 0xFF);
				offMethTbl = ((jcstClassEntry[8] & 0xFF) << 24)
						| ((jcstClassEntry[9] & 0xFF) << 16)
						| ((jcstClassEntry[10] & 0xFF) << 8)
						| (jcstClassEntry[11] & 0xFF);
				offName = ((jcstClassEntry[12] & 0xFF) << 24)
						| ((jcstClassEntry[13] & 0xFF) << 16)
						| ((jcstClassEntry[14] & 0xFF) << 8)
						| (jcstClassEntry[15] & 0xFF);
				// A begin of 0 marks the end of a table, so no entry can start at offset 0; the
				// method and line loops below use the same end mark.
				if (begin == 0) {
					break;
				}
				// Ranges are inclusive at both ends: with begin 256 and end 511, offsets 256 and
				// 511 both match.
				if (offset >= begin && offset <= end) {
					r.seek(offName, true);
					// The name length is two bytes, high byte first; for example, bytes 00 05
					// followed by five name bytes give a five-character class name.
					length = (r.read() << 8) | r.read();
					byte[] bytes = new byte[length];
					r.read(bytes);
					classname = new String(bytes);
					r.seek(offMethTbl, true);
					// Scans only the method table of the matched class; begin, end and offset are
					// reused here for method records.
					for (;;) {
						r.read(jcstMethodEntry);
						begin = ((jcstMethodEntry[0] & 0xFF) << 24)
								| ((jcstMethodEntry[1] & 0xFF) << 16)
								| ((jcstMethodEntry[2] & 0xFF) << 8)
								| (jcstMethodEntry[3] & 0xFF);
						end = ((jcstMethodEntry[4] & 0xFF) << 24)
								| ((jcstMethodEntry[5] & 0xFF) << 16)
								| ((jcstMethodEntry[6] & 0xFF) << 8)
								| (jcstMethodEntry[7] & 0xFF);
						offMethod = ((jcstMethodEntry[8] & 0xFF) << 24)
								| ((jcstMethodEntry[9] & 0xFF) << 16)
								| ((jcstMethodEntry[10] & 0xFF) << 8)
								| (jcstMethodEntry[11] & 0xFF);
						if (begin == 0)
							break;
						// After a method matches, the inner loop scans its line records, and the
						// break that follows stops the method scan whether or not a line matched.
						if (offset >= begin && offset <= end) {
							r.seek(offMethod, true);
							for (;;) {
								r.read(jcstLineEntry);
								begin = ((jcstLineEntry[0] & 0xFF) << 24)
										| ((jcstLineEntry[1] & 0xFF) << 16)
										| ((jcstLineEntry[2] & 0xFF) << 8)
										| (jcstLineEntry[3] & 0xFF);
								end = ((jcstLineEntry[4] & 0xFF) << 24)
										| ((jcstLineEntry[5] & 0xFF) << 16)
										| ((jcstLineEntry[6] & 0xFF) << 8)
										| (jcstLineEntry[7] & 0xFF);
								line = ((jcstLineEntry[8] & 0xFF) << 24)
										| ((jcstLineEntry[9] & 0xFF) << 16)
										| ((jcstLineEntry[10] & 0xFF) << 8)
										| (jcstLineEntry[11] & 0xFF);
								if (begin == 0) {
									break;
								}
								if (offset >= begin && offset <= end) {
									result = "source=".concat(classname)
											.concat(".java")
											.concat(" line=")
											.concat(Integer.toString(line));
									break;
								}
							}
							break;
						}
					}

					// When the class matched but no method or line did, the class name is still
					// reported, with an unknown line.
					if (result == null) {
						result = "source=".concat(classname)
								.concat(".java").concat(" line=unknown");
					}
					// Stops at the first class whose range holds the offset, so later entries are
					// never read.
					break;
				}
			}
		} catch (IOException e) {
		}

		// Null when the resource is missing or malformed, when no class range holds the offset, or
		// when an IOException ends the scan before any match.
		return result;
	}

	/**
	 * Shows errorcodes and stacktrace in a local windows
	 * 
	 * @param majorID
	 * @param minorID
	 * @param offsets
	 * @param exceptionName
	 */
	public static void onError(int majorID, int minorID, int[] offsets,
			String exceptionName) {

		// The window has a fixed width of 200, whatever the display width; only the height grows,
		// when stack details can be shown.
		final int WINDOW_WIDTH = 200;
		int WINDOW_HEIGHT = 90;
		final int BACKGROUNDCOLOR = 0xff331111;
		final int FOREGROUNDCOLOR = 0xffff5555;
		int displaywidth = 128;
		int displayheight = 64;
		String dimensions = Management.getProperty("display.dimensions");
		XDisplay d;
		int x, y, FONT_HEIGHT, textwidth, codelength, startIndex = 0, endIndex;

		// The width is the text before the first 'x'; the height is read only if a second 'x'
		// follows it. For example, "320x240x16" gives 320 by 240, while text without a second 'x'
		// keeps the default height of 64.
		endIndex = dimensions.indexOf("x", startIndex);
		if (endIndex > 0) {
			displaywidth = Integer.parseInt(dimensions.substring(startIndex,
					endIndex));
			startIndex = endIndex + 1;
		}
		endIndex = dimensions.indexOf("x", startIndex);
		if (endIndex > 0) {
			displayheight = Integer.parseInt(dimensions.substring(startIndex,
					endIndex));
		}

		d = new XDisplay();
		FONT_HEIGHT = d.getFontHeight();

		// open "application.jcst" archive and if available we will display
		// additional information about the error to the user:
		try {
			// The resource is opened only to test that it exists; if it does, five more font lines
			// of height are reserved for source lines.
			new Resource("application.jcst");
			WINDOW_HEIGHT += (FONT_HEIGHT * 5);
		} catch (IOException e) {
		}

		// draw border and background and initial title
		x = (displaywidth - WINDOW_WIDTH) / 2;
		// Centres the window; for example, on a 320 by 240 display with a font height of 8 and the
		// resource present, the height is 130 and the window starts at 60, 55.
		y = (displayheight - WINDOW_HEIGHT) / 2;
		d.setColor(BACKGROUNDCOLOR);
		d.fillRect(x, y, WINDOW_WIDTH, WINDOW_HEIGHT);
		d.setBackground(BACKGROUNDCOLOR);
		d.setColor(FOREGROUNDCOLOR);
		d.drawRect(x - 1, y, WINDOW_WIDTH + 2, WINDOW_HEIGHT);
		d.drawRect(x - 3, y - 2, WINDOW_WIDTH + 2 + 4, WINDOW_HEIGHT + 4);

		// draw errorhandler header
		y += 3;
		String header = "== Internal Errorhandler! ==";
		textwidth = d.getTextWidth(header);
		// Centres the header inside the window, one pixel to the right of the left edge.
		d.drawString(header, x + 1 + (WINDOW_WIDTH - textwidth) / 2, y);
		y += FONT_HEIGHT + 1;
		d.drawLine(x, y, x + WINDOW_WIDTH, y);
		y += 2;

		// display major and minor error information
		String major = "0x".concat(Integer.toHexString(majorID));
		String minor = "0x".concat(Integer.toHexString(minorID));

		// The width of "Code: " is kept so that the translated name on the next line lines up
		// under the values that follow the label.
		String code = "Code: ";
		codelength = d.getTextWidth(code);
		d.drawString(code.concat("major=").concat(major).concat(" minor=")
				.concat(minor), x + 1, y);
		y = y + FONT_HEIGHT + 0;

		// now translate them if possible:
		String humanReadable = translateIntoHumanReadableErrorCode(majorID,
				minorID);
		// The separator line is drawn whether or not a translation exists.
		if (null != humanReadable) {
			d.drawString(humanReadable, x + 1 + codelength, y);
			y = y + FONT_HEIGHT + 0;
		}
		d.drawLine(x, y, x + WINDOW_WIDTH, y);
		y += 2;

		// if exception name is available, display it
		if (null != exceptionName) {
			d.drawString("Name: '".concat(exceptionName).concat("'"), x + 1, y);
			y = y + FONT_HEIGHT + 0;
		}

		// if stacktrace is available, display it
		if (null != offsets) {
			// draw the label and remember its width
			int stacktracewidth = d.drawString("StackTrace: ", x + 1, y);

			String readable;
			String strOffset;
			for (int i = 0; i < offsets.length; i++) {
				// first display the offset of the stacktrace:
				strOffset = Integer.toHexString(offsets[i]);
				// Left-pads with zeros to eight hex digits; for example, 0x1a2b is shown as
				// 0x00001a2b.
				while (strOffset.length() < 8)
					strOffset = "0".concat(strOffset);
				d.drawString("0x".concat(strOffset), x + 1 + stacktracewidth, y);
				y = y + FONT_HEIGHT;

				// if the file is available try to convert the offset to a human
				// readable classname
				readable = getHumanReadableStacktrace(offsets[i]);
				if (null != readable) {
					d.drawString(readable, x + 1 + stacktracewidth, y);
					y = y + FONT_HEIGHT;
				}
			}
		}

		// release display resources
		d = null;

		// and now "beep" at the end
		Buzzer buzzer = new Buzzer();
		try {
			// Each pass raises the value given to buzzer.on from 100 to 3990 in steps of 10, then
			// lowers it from 4000 to 110, sleeping 1 ms per step; there are two passes.
			for (int repeat = 0; repeat < 2; repeat++) {
				for (int i = 100; i < 4000; i += 10) {
					buzzer.on(i);
					ThreadExt.sleep(1);
				}

				for (int i = 4000; i > 100; i -= 10) {
					buzzer.on(i);
					ThreadExt.sleep(1);
				}
			}
		} catch (InterruptedException ie) {
		}
		// The buzzer is silenced before the endless loop below, which keeps the drawn window on
		// screen and never returns to the caller.
		buzzer.off();
		buzzer = null;

		// now all is shown ... stay locked ...
		while (true)
			;
	}
}
