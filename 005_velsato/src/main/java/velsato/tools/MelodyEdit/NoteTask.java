package velsato.tools.MelodyEdit;

import java.util.TimerTask;

/**
 * A note of the melody being played, due at its time on the synthesizer's timer: it starts a
 * NotePlayer, which holds the note for its duration.
 */
public final class NoteTask extends TimerTask {

	public final Synthesizer synthesizer;

	/** The MIDI key. */
	public final int note;

	/** How long the note sounds, in milliseconds. */
	public final long duration;

	public NoteTask(Synthesizer synthesizer, int note, long duration) {
		this.synthesizer = synthesizer;
		this.note = note;
		this.duration = duration;
	}

	public final int getNote() {
		return note;
	}

	public final void run() {
		new NotePlayer(this).start();
	}
}
