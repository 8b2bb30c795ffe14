/*
 * Wraps a Tone engine and forwards each call to it: the constructors choose the default or a given
 * sample type, the start methods begin sound at a frequency, play sounds for a number of
 * milliseconds, and stop ends it.
 */
package velsato.ise.framework.sound;

import velsato.editor.Tone;

public class SoundGenerator {

	private Tone engine;
	
	public final static int MAX_DUTYCYCLE = 255;
	public final static int MIN_DUTYCYCLE = 0;
	public final static int STANDARD_DUTYCYCLE = 127;
	
	public final static int MAX_VOLUME = 255;
	public final static int MIN_VOLUME = 0;
	public final static int STANDARD_VOLUME = 127;
	
	/** Value for sample type is sine wave.*/
	public final static int SAMPLE_TYPE_SINEWAVE = 1;
	/** Value for sample type is square wave.*/
	public final static int SAMPLE_TYPE_SQUAREWAVE = 2;
	
	public SoundGenerator() {
		engine = new Tone();
	}
	
	/**
	 * The SAMPLE_TYPE constants above give the two sample type values defined here.
	 */
	public SoundGenerator(int sampleType) {		
		engine = new Tone(sampleType);
	}	
	  
	public void stop() {	
		engine.stop();
	}	
	
	public void setDutyCycle(int value) {
		engine.setVolume(value);
	}
	
	public void start(int frequencyHz) {
		engine.beep(frequencyHz);
	}
	
	public void start(int frequencyHz, int volume) {
		engine.playTone(frequencyHz, volume);
	}
	
	public void play(int frequencyHz, int msec) {
		// The millisecond count is widened to long for playFor, so any int value passes unchanged.
		engine.playFor(frequencyHz, (long) msec);
	}
}
