package velsato.tools.MelodyEdit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * A melody of an iMelody file (.imy): the header lines and the notes of its MELODY line. read
 * parses such a file, write writes one.
 * <pre>
 * BEGIN:IMELODY
 * VERSION:1.2
 * FORMAT:CLASS1.0
 * NAME:Scale
 * BEAT:120
 * MELODY:c2d2e2f2*5c1
 * END:IMELODY
 * </pre>
 */
public final class Melody {

	/** Bytes are read and written one to one, as iMelody text is plain ASCII. */
	private static final String ENCODING = "ISO-8859-1";

	private static final String[] EFFECTS = { "ledoff", "ledon", "vibeoff", "vibeon", "backoff", "backon" };

	public String name = "";
	public String composer = "";
	public String version = "1.2";
	public String format = "CLASS1.0";
	/** Quarter notes a minute. */
	public int beat = 120;
	/** The other header lines, such as STYLE and VOLUME, kept as read. */
	public Vector headers = new Vector();
	/** The Note elements of the melody. */
	public Vector notes = new Vector();

	/**
	 * Reads an iMelody file. Folded lines (continued with a leading blank) are joined.
	 */
	public static Melody read(InputStream in) throws IOException, MelodyException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, ENCODING));
		Vector lines = new Vector();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t') && lines.size() > 0)
				lines.set(lines.size() - 1, lines.lastElement() + line.substring(1));
			else if (line.trim().length() > 0)
				lines.add(line.trim());
		}
		if (lines.size() == 0 || !((String) lines.get(0)).equalsIgnoreCase("BEGIN:IMELODY"))
			throw new MelodyException(Messages.translate("error.not.imelody"));
		Melody melody = new Melody();
		for (int i = 1; i < lines.size(); i++) {
			line = (String) lines.get(i);
			int colon = line.indexOf(':');
			String key = (colon < 0 ? line : line.substring(0, colon)).toUpperCase();
			String value = colon < 0 ? "" : line.substring(colon + 1);
			if (key.equals("END"))
				return melody;
			else if (key.equals("NAME"))
				melody.name = value;
			else if (key.equals("COMPOSER"))
				melody.composer = value;
			else if (key.equals("VERSION"))
				melody.version = value;
			else if (key.equals("FORMAT"))
				melody.format = value;
			else if (key.equals("BEAT")) {
				try {
					melody.beat = Integer.parseInt(value.trim());
				} catch (NumberFormatException e) {
					throw new MelodyException(Messages.translate("error.melody.beat") + " " + value);
				}
			} else if (key.equals("MELODY"))
				melody.notes = parseNotes(value);
			else
				melody.headers.add(line);
		}
		throw new MelodyException(Messages.translate("error.melody.end"));
	}

	/**
	 * Writes the melody as an iMelody file, with CR LF line ends.
	 */
	public final void write(OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, ENCODING);
		writer.write("BEGIN:IMELODY\r\n");
		writer.write("VERSION:" + version + "\r\n");
		writer.write("FORMAT:" + format + "\r\n");
		if (name.length() > 0)
			writer.write("NAME:" + name + "\r\n");
		if (composer.length() > 0)
			writer.write("COMPOSER:" + composer + "\r\n");
		writer.write("BEAT:" + beat + "\r\n");
		for (int i = 0; i < headers.size(); i++)
			writer.write(headers.get(i) + "\r\n");
		writer.write("MELODY:" + formatNotes(notes) + "\r\n");
		writer.write("END:IMELODY\r\n");
		writer.flush();
	}

	/**
	 * Parses iMelody notes such as "*5#c3.r2ledon". The octave starts at 4 and holds until the
	 * next octave prefix.
	 */
	public static Vector parseNotes(String text) throws MelodyException {
		Vector notes = new Vector();
		int octave = 4;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int start = i;
			// Effects first, "backon" is no note b.
			String effect = null;
			for (int e = 0; e < EFFECTS.length && effect == null; e++)
				if (text.startsWith(EFFECTS[e], i))
					effect = EFFECTS[e];
			if (effect != null) {
				notes.add(new Note(effect));
				i += effect.length();
			} else if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '*' && i + 1 < text.length() && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '8') {
				octave = text.charAt(i + 1) - '0';
				i += 2;
			} else if (c == '#' || c == '&' || c == 'r' || Note.NAMES.indexOf(c) >= 0) {
				char esis = 0;
				if (c == '#' || c == '&') {
					esis = c;
					i++;
				}
				char name = i < text.length() ? text.charAt(i) : 0;
				// A rest takes no sharp or flat.
				if (name == 0 || (Note.NAMES.indexOf(name) < 0 && (name != 'r' || esis != 0))
						|| i + 1 >= text.length() || text.charAt(i + 1) < '0' || text.charAt(i + 1) > '5')
					throw syntaxError(text, start);
				int duration = text.charAt(i + 1) - '0';
				i += 2;
				char modifier = 0;
				if (i < text.length() && ".:;".indexOf(text.charAt(i)) >= 0)
					modifier = text.charAt(i++);
				notes.add(new Note(name, esis, octave, duration, modifier));
			} else if (c == 'V' && i + 1 < text.length() && (text.charAt(i + 1) == '+' || text.charAt(i + 1) == '-')) {
				notes.add(new Note(text.substring(i, i + 2)));
				i += 2;
			} else if (c == 'V' || c == '@') {
				// "V0" to "V15" sets the volume, "@3" repeats the block 3 times.
				i++;
				while (i < text.length() && Character.isDigit(text.charAt(i)))
					i++;
				if (i == start + 1)
					throw syntaxError(text, start);
				notes.add(new Note(text.substring(start, i)));
			} else if (c == '(' || c == ')') {
				notes.add(new Note(String.valueOf(c)));
				i++;
			} else {
				throw syntaxError(text, start);
			}
		}
		return notes;
	}

	/**
	 * Writes notes as iMelody text; an octave prefix is written where the octave changes.
	 */
	public static String formatNotes(Vector notes) {
		StringBuffer text = new StringBuffer();
		int octave = 4;
		for (int i = 0; i < notes.size(); i++) {
			Note note = (Note) notes.get(i);
			if (note.effect == null && !note.isRest() && note.octave != octave) {
				octave = note.octave;
				text.append('*').append(octave);
			}
			text.append(note);
		}
		return text.toString();
	}

	private static MelodyException syntaxError(String text, int position) {
		return new MelodyException(Messages.translate("error.melody.syntax") + " " + text.substring(position));
	}
}
