package velsato.tools.MelodyEdit;

import java.util.Timer;
import java.util.Vector;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

/**
 * Plays notes on the first channel of the Java sound synthesizer. Each note becomes a NoteTask on
 * a timer, which starts a NotePlayer at the note's time. Without a sound device the channel stays
 * null: the notes are still timed and played, but not heard.
 */
public final class Synthesizer {

	/** The synthesizer of the Java sound system, or null when none could be opened. */
	public javax.sound.midi.Synthesizer synthesizer;

	/** The channel the notes go to, or null without a synthesizer. */
	public MidiChannel device;

	/** Set by stop, so that no note under way is started any more. */
	private boolean muted;

	/** Runs the NoteTasks of the melody being played. */
	public Timer timer;

	/**
	 * Opens the synthesizer with the given General MIDI instrument (0 is the piano).
	 */
	public Synthesizer(int instrument) {
		try {
			synthesizer = MidiSystem.getSynthesizer();
			synthesizer.open();
			device = synthesizer.getChannels()[0];
			device.programChange(instrument);
		} catch (MidiUnavailableException e) {
			synthesizer = null;
			device = null;
		}
	}

	static boolean isMuted(Synthesizer synthesizer) {
		return synthesizer.muted;
	}

	/**
	 * Plays the notes (rests and effects take their time, but sound no note) at the given beat.
	 * 
	 * @return how long the melody lasts, in milliseconds.
	 */
	public synchronized long play(Vector notes, int beat) {
		stop();
		muted = false;
		timer = new Timer(true);
		long time = 0;
		for (int i = 0; i < notes.size(); i++) {
			Note note = (Note) notes.get(i);
			long length = note.getLength(beat);
			if (note.getKey() >= 0)
				timer.schedule(new NoteTask(this, note.getKey(), length), time);
			time += length;
		}
		return time;
	}

	/**
	 * Stops the melody: notes to come are dropped and sounding notes end.
	 */
	public synchronized void stop() {
		muted = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (device != null)
			device.allNotesOff();
	}

	public final void close() {
		stop();
		if (synthesizer != null)
			synthesizer.close();
	}
}
