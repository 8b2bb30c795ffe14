package velsato.tools.MelodyEdit;

/**
 * One element of an iMelody melody: a note or a rest, or an effect such as "ledon", "vibeoff",
 * "V+" or a repeat mark, which is kept as its text.
 */
public final class Note {

	/** The note names in the order of the scale, 'r' is a rest. */
	public static final String NAMES = "cdefgab";

	/** Semitones of the note names above c. */
	private static final int[] SEMITONES = { 0, 2, 4, 5, 7, 9, 11 };

	/** 'c' to 'b', or 'r' for a rest; 0 for an effect. */
	public char name;

	/** '#' (sharp), '&' (flat) or 0. */
	public char esis;

	/** Octave 0 to 8; iMelody starts in octave 4. */
	public int octave = 4;

	/** 0 is a full note, 1 a half, up to 5, a 1/32. */
	public int duration = 2;

	/** '.' (1.5 times), ':' (1.75 times), ';' (2/3 of the length) or 0. */
	public char modifier;

	/** The text of an effect, else null. */
	public String effect;

	public Note(char name, char esis, int octave, int duration, char modifier) {
		this.name = name;
		this.esis = esis;
		this.octave = octave;
		this.duration = duration;
		this.modifier = modifier;
	}

	public Note(String effect) {
		this.effect = effect;
	}

	public Note(Note note) {
		this(note.name, note.esis, note.octave, note.duration, note.modifier);
		effect = note.effect;
	}

	public final boolean isRest() {
		return name == 'r';
	}

	/**
	 * The MIDI key of the note: c in octave 4 is 60, the middle c. -1 for rests and effects.
	 */
	public final int getKey() {
		if (effect != null || isRest())
			return -1;
		int key = 12 * (octave + 1) + SEMITONES[NAMES.indexOf(name)];
		if (esis == '#')
			key++;
		else if (esis == '&')
			key--;
		return key;
	}

	/**
	 * The length in milliseconds at the given beat (quarter notes a minute); 0 for effects.
	 */
	public final long getLength(int beat) {
		if (effect != null)
			return 0;
		// A quarter note (duration 2) lasts one beat.
		double length = 240000.0 / beat / (1 << duration);
		if (modifier == '.')
			length *= 1.5;
		else if (modifier == ':')
			length *= 1.75;
		else if (modifier == ';')
			length = length * 2 / 3;
		return Math.round(length);
	}

	/**
	 * The note in iMelody text without its octave prefix, for example "#c3." or "r2".
	 */
	public final String toString() {
		if (effect != null)
			return effect;
		StringBuffer text = new StringBuffer();
		if (esis != 0)
			text.append(esis);
		text.append(name).append(duration);
		if (modifier != 0)
			text.append(modifier);
		return text.toString();
	}
}
