package velsato.tools.MelodyEdit;

/**
 * This class encapsulates a thread for playing one note
 * of a sequence.
 * 
 */
public final class NotePlayer extends Thread {

	/**
	 * Contains the note's value for easy access to it.
	 */
	public int note;
	
	/**
	 * The {@link NoteTask} this player plays the note for.
	 * 
	 */
	public final NoteTask event;
	
	/**
	 * Constructor: creates a thread in which this
	 * object will later run.
	 * 
	 * @param event The event to execute.
	 */
	public NotePlayer(NoteTask event) {
		super();
		this.event = event;
		note = event.getNote();
	}
	 
	/**
	 * Sends a noteOn MIDI command, waits the specified delay and finally sends
	 * a noteOff command.
	 */
	@Override
	public final void run() {
		// A muted synthesizer skips noteOn, but noteOff is still sent after the delay. Velocity
		// 127 is the MIDI maximum.
		if (!Synthesizer.isMuted(event.synthesizer)) {
			if (event.synthesizer.device != null) {
				event.synthesizer.device.noteOn(note, 127);
			}
		}
		try {
			// An interruption ends the wait early, and the note is then released at once.
			sleep(event.duration);
		} catch (Exception e) {
			// Not in a monitor, who cares? :-)
		}
		
		if (event.synthesizer.device != null) {
			event.synthesizer.device.noteOff(note);
		}
	}

}
