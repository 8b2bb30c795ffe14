package velsato.tools.MelodyEdit;

import javax.sound.midi.Track;

/**
 * The track of a MIDI file and its channel (0 to 15) chosen in the TrackSelectionDialog.
 */
public final class TrackSelection {

	public final int channel;

	public final Track track;

	public TrackSelection(int channel, Track track) {
		this.channel = channel;
		this.track = track;
	}
}
