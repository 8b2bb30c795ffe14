package velsato.system;

import java.io.IOException;

import velsato.io.Buzzer;
import velsato.io.Display;
import velsato.io.Resource;
import velsato.lang.ThreadExt;

/**
 * <!-- English -->
 * The ErrorHandler class is responsible for catching and displaying all VelsaTo Fevers.
 * <!-- Deutsch -->
 * Die Klasse ErrorHandler dient der Behandlung und Anzeige aller VelsaTo-Fieber.
 */
public class ErrorHandler {

    /**
     * <!-- English -->
     * Seeks within a Resource.
     * <!-- Deutsch -->
     * Richtet eine Resource neu ein.
     */
    private static void seek(Resource r, char offsetHigh, char offsetLow) throws IOException {
        // Offsets arrive as two unsigned 16-bit halves. The call with true comes first, and every
        // later call passes false, so the steps below add up from that first position.
        r.seek(0, true); // seek resource
        // Each unit of offsetHigh is covered by three relative steps of 0x7FFF, 0x7FFF and 2. No
        // single step goes beyond 0x7FFF.
        for (char i = 0; i < offsetHigh; i++) {
            r.seek(0x7FFF, false);
            r.seek(0x7FFF, false);
            r.seek(2, false);
        }
        // Bit 15 of offsetLow is taken as 0x7FFF plus 1. For 0x9234 this step moves 0x8000, and
        // the final step moves 0x1234.
        if (0 != (offsetLow & 0x8000)) {
            r.seek(0x7FFF, false);
            r.seek(1, false);
        }
        r.seek((offsetLow & 0x7FFF), false);
    }

    /**
     * Whether the 32-bit offset lies before the begin or after the end of an entry, each given as
     * two 16-bit halves.
     */
    private static boolean outside(char offsetHigh, char offsetLow, char beginHigh, char beginLow,
            char endHigh, char endLow) {
        long offset = ((long) offsetHigh << 16) | offsetLow;
        return offset < (((long) beginHigh << 16) | beginLow) || offset > (((long) endHigh << 16) | endLow);
    }

    /**
     * <!-- English -->
     * This method converts offsets from a JControle Fieber into readable information which is then displayed.
     * <!-- Deutsch -->
     * Diese Methode wandelt die Zeiger vom VelsaTo-Fieber in lesbare Information, welche dann angezeigt werden.
     */
    private static String getHumanReadableStacktrace(char offsetHigh, char offsetLow) {
        // All fields are big-endian 16-bit halves. Class entries hold begin, end, method-table
        // offset and name offset. Method entries hold begin, end and line-table offset. Line
        // entries hold begin, end and the line number in bytes 10 and 11.
        byte[] header = new byte[8]; // 8 bytes header
        byte[] classEntry = new byte[16]; // 16 bytes class entry
        byte[] methodEntry = new byte[12]; // 12 bytes method entry
        byte[] lineEntry = new byte[12]; // 12 bytes line entry
        // The result is "line:Class.java", or "?:Class.java" when a class matches but no method or
        // line does. It is null when nothing matches or the archive cannot be read.
        try {
            // open file
            Resource r = new Resource("application.jcst");
            // read archive header
            r.read(header, 0, header.length);
            // check for identifier
            if (header[0] != 0x6A || header[1] != 0x63
                    || header[2] != 0x73 || header[3] != 0x74
                    || header[4] != 0x00 || header[5] != 0x01
                    || header[6] != 0x00 || header[7] != 0x00) {
                // A header mismatch ends in the catch below, so the caller falls back to printing
                // raw hex offsets.
                throw new IOException("not a jcstacktrace 1.0 archive!");
            }
            String classname = null;
            // Tables have no index and are read in order, each read moving past one entry. A begin
            // of 0/0 ends a table.
            while (true) {
                // read next class entry
                r.read(classEntry, 0, classEntry.length);
                // check for range
                char entryBeginHigh = (char) (((classEntry[0] & 0xFF) << 8)
                        | (classEntry[1] & 0xFF));
                char entryBeginLow = (char) (((classEntry[2] & 0xFF) << 8)
                        | (classEntry[3] & 0xFF));
                char entryEndHigh = (char) (((classEntry[4] & 0xFF) << 8)
                        | (classEntry[5] & 0xFF));
                char entryEndLow = (char) (((classEntry[6] & 0xFF) << 8)
                        | (classEntry[7] & 0xFF));
                // check for end-of-class-table
                if (entryBeginHigh == 0 && entryBeginLow == 0) {
                    if (null != classname) {
                        return "?:" + classname + ".java";
                    } else {
                        return null;
                    }
                }
                // look for matching class
                if (outside(offsetHigh, offsetLow, entryBeginHigh, entryBeginLow, entryEndHigh, entryEndLow)) {
                    // The whole 32-bit offset must lie within the begin and end of the entry.
                    // Otherwise the next entry is read, since the last read already moved past
                    // this one.
                    continue;
                }
                // parse class entry
                char offMethTblHigh = (char) (((classEntry[8] & 0xFF) << 8)
                        | (classEntry[9] & 0xFF));
                char offMethTblLow = (char) (((classEntry[10] & 0xFF) << 8)
                        | (classEntry[11] & 0xFF));
                char offNameHigh = (char) (((classEntry[12] & 0xFF) << 8)
                        | (classEntry[13] & 0xFF));
                char offNameLow = (char) (((classEntry[14] & 0xFF) << 8)
                        | (classEntry[15] & 0xFF));
                // retrieve classname
                seek(r, offNameHigh, offNameLow);

                // The name is a two-byte big-endian length followed by that many bytes, decoded
                // with the platform default charset.
                int length = (r.read() << 8) | r.read();
                byte[] bytes = new byte[length];
                r.read(bytes, 0, bytes.length);
                classname = new String(bytes);

                // traverse to method table of class
                seek(r, offMethTblHigh, offMethTblLow);
                // Once a class matches, the class table is never read again. Every path below ends
                // in a return or the catch.
                while (true) {
                    // read next method entry
                    r.read(methodEntry, 0, methodEntry.length);
                    // check for range
                    entryBeginHigh = (char) (((methodEntry[0] & 0xFF) << 8)
                            | (methodEntry[1] & 0xFF));
                    entryBeginLow = (char) (((methodEntry[2] & 0xFF) << 8)
                            | (methodEntry[3] & 0xFF));
                    entryEndHigh = (char) (((methodEntry[4] & 0xFF) << 8)
                            | (methodEntry[5] & 0xFF));
                    entryEndLow = (char) (((methodEntry[6] & 0xFF) << 8)
                            | (methodEntry[7] & 0xFF));
                    // check for end-of-method-table: only the class is known
                    if (entryBeginHigh == 0 && entryBeginLow == 0) {
                        return "?:" + classname + ".java";
                    }
                    // look for matching method
                    if (outside(offsetHigh, offsetLow, entryBeginHigh, entryBeginLow, entryEndHigh, entryEndLow)) {
                        continue;
                    }
                    // parse method entry
                    char offMethodHigh = (char) (((methodEntry[8] & 0xFF) << 8)
                            | (methodEntry[9] & 0xFF));
                    char offMethodLow = (char) (((methodEntry[10] & 0xFF) << 8)
                            | (methodEntry[11] & 0xFF));
                    // traverse to line table of method
                    seek(r, offMethodHigh, offMethodLow);
                    while (true) {
                        // read next line entry
                        r.read(lineEntry, 0, lineEntry.length);
                        // check for range
                        entryBeginHigh = (char) (((lineEntry[0] & 0xFF) << 8)
                                | (lineEntry[1] & 0xFF));
                        entryBeginLow = (char) (((lineEntry[2] & 0xFF) << 8)
                                | (lineEntry[3] & 0xFF));
                        entryEndHigh = (char) (((lineEntry[4] & 0xFF) << 8)
                                | (lineEntry[5] & 0xFF));
                        entryEndLow = (char) (((lineEntry[6] & 0xFF) << 8)
                                | (lineEntry[7] & 0xFF));
                        // check for end-of-line-table: only the class is known
                        if (entryBeginHigh == 0 && entryBeginLow == 0) {
                            return "?:" + classname + ".java";
                        }
                        // look for matching line
                        if (outside(offsetHigh, offsetLow, entryBeginHigh, entryBeginLow, entryEndHigh, entryEndLow)) {
                            continue;
                        }
                        // parse line entry
                        char lineLow = (char) (((lineEntry[10] & 0xFF) << 8)
                                | (lineEntry[11] & 0xFF));
                        // The line number is unsigned 16-bit, so 0x002A gives "42:Foo.java".
                        return Integer.toString(lineLow) + ":" + classname + ".java";
                    }
                }
            }
        } catch (IOException e) {
        }
        // Reached only through an IOException. Null makes onError print the offsets in hex.
        return null;
    }

    /**
     * <!-- English -->
     * Main method of the "ErrorHandler".
     * <!-- Deutsch -->
     * Haupt-Methode des "ErrorHandler".
     */
    public static void onError(int majorID, int minorID, int offsets[], String exceptionName) {
        // Draws the error box, sounds a sweep and never returns. offsets holds high/low pairs, so
        // its length must be even or offsets[i + 1] throws. The box is always 128 by 64; only its
        // position follows the display.
        final int WINDOW_WIDTH = 128;
        final int WINDOW_HEIGHT = 64;
        final int BACKGROUNDCOLOR = 0x0000;
        final int FOREGROUNDCOLOR = 0xFFFF;

        // default values
        int displaywidth = 128;
        int displayheight = 64;

        // determine the actual display dimensions - works only if property has
        // been set already
        String dimensions = Management.getProperty("display.dimensions");
        // The height is read only when a second "x" follows it. "128x64x16" gives 128 by 64, while
        // "160x80" sets the width to 160 and keeps height 64. An "x" at index 0 counts as no
        // match.
        int startIndex = 0;
        int endIndex = dimensions.indexOf("x", startIndex);
        if (endIndex > 0) {
            displaywidth = Integer.parseInt(dimensions.substring(startIndex, endIndex));
            startIndex = endIndex + 1;
            endIndex = dimensions.indexOf("x", startIndex);
            if (endIndex > 0) {
                displayheight = Integer.parseInt(dimensions.substring(startIndex, endIndex));
            }
        }

        // create new Display
        Display d = new Display();

        // get height of the font
        final int FONT_HEIGHT = d.getFontHeight();

        // center our window by adjusting the center coordinates
        int x = (displaywidth - WINDOW_WIDTH) / 2;
        // On a 160 by 80 display the box starts at (16, 8). On displays smaller than 128 by 64
        // these offsets turn negative.
        int y = (displayheight - WINDOW_HEIGHT) / 2;

        // print out the error message box: draw and fill a little window
        d.setColor(BACKGROUNDCOLOR);
        d.fillRect(x, y, WINDOW_WIDTH, WINDOW_HEIGHT);
        d.setBackground(BACKGROUNDCOLOR);
        d.setColor(FOREGROUNDCOLOR);
        // The inner frame sits 1 pixel outside the filled area left and right. The outer frame is
        // 2 pixels further out on every side.
        d.drawRect(x - 1, y, WINDOW_WIDTH + 2, WINDOW_HEIGHT);
        d.drawRect(x - 3, y - 2, WINDOW_WIDTH + 6, WINDOW_HEIGHT + 4);
        // Top margin so the header text clears the frames.
        y += 3;

        // print header and horizontal line
        String header = "== Internal Errorhandler! ==";
        int textwidth = d.getTextWidth(header);
        // A 100-pixel header starts (128 - 100) / 2 + 1 = 15 pixels in from x.
        d.drawString(header, x + 1 + ((WINDOW_WIDTH - textwidth) / 2), y);
        y += FONT_HEIGHT + 1;
        d.drawLine(x, y, x + WINDOW_WIDTH, y);
        y += 2;
        String major_string = "0x";
        major_string = major_string.concat(Integer.toHexString(majorID));
        String minor_string = "0x";
        minor_string = minor_string.concat(Integer.toHexString(minorID));
        header = "Code: ";
        textwidth = d.getTextWidth(header);
        header = header.concat("major=" + major_string + " minor=" + minor_string);
        d.drawString(header, x + 1, y);
        y += FONT_HEIGHT + 0;
        d.drawLine(x, y, x + WINDOW_WIDTH, y);
        y += 2;
        // draw the exception name if given
        if (exceptionName != null) {
            header = "'";
            header = header.concat(exceptionName + "'");
            d.drawString(header, x + 1, y);
            y += FONT_HEIGHT + 0;
        }

        // print Stack Trace header
        if (null != offsets) {
            // drawString returns the drawn width, which indents every trace entry past the label.
            int stacktracewidth = d.drawString("StackTrace: ", x + 1, y);
            for (int i = 0; i < offsets.length; i += 2) {
                // The char cast keeps the low 16 bits of each int.
                String readableStacktrace = getHumanReadableStacktrace((char) offsets[i], (char) offsets[i + 1]);
                if (null != readableStacktrace) {
                    d.drawString(readableStacktrace, x + stacktracewidth, y);
                } else {
                    // print the raw offsets as 4-digit hex values
                    String strOffsetHigh = Integer.toHexString(offsets[i]);
                    while (strOffsetHigh.length() < 4) {
                        strOffsetHigh = "0".concat(strOffsetHigh);
                    }
                    int width = d.drawString("0x" + strOffsetHigh, x + stacktracewidth, y);
                    String strOffsetLow = Integer.toHexString(offsets[i + 1]);
                    while (strOffsetLow.length() < 4) {
                        strOffsetLow = "0".concat(strOffsetLow);
                    }
                    // The extra 1 leaves a pixel gap between the two halves.
                    d.drawString(strOffsetLow, x + 1 + stacktracewidth + width, y);
                }
                y += FONT_HEIGHT;
            }
        }

        // null this reference for GC
        d = null;

        // sound some kind of honky tonk warning sound
        Buzzer buzzer = new Buzzer();
        try {
            // buzzer.on gets 100 up to 3990, then 4000 down to 110, in steps of 10. That is 390
            // calls each way with 1 ms sleeps, so two repeats take at least about 1.56 s.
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
        } catch (InterruptedException e) {
        }
        // Also reached after an interrupted sleep, so the buzzer is switched off either way.
        buzzer.off();
        buzzer = null;

        // Spins forever so the error box stays shown. onError never returns to its caller.
        while (true) {        // stop device
        }
    }
}
