/*
 * Synthesizes a tone as 16-bit signed big-endian mono PCM at 44100 Hz and plays it through a
 * javax.sound Clip. Each play call clamps frequency to 10..20000 Hz and volume to 0..255. It then
 * runs generateBuffer to fill pushback with a whole number of periods totalling about 2000
 * samples. playFor replays that buffer for a duration and blocks until the clip stops; beep and
 * playTone loop it until stop(). generateBuffer must run before playback because it also sets
 * periods, which playClip uses for its loop count; the current clip is replaced on each call and
 * guarded by lock.
 */
package velsato.editor;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public final class Tone {
	// frequencies are limited to the range 10Hz .. 20kHz
	
	public final static int SINE_WAVEFORM = 1;
	public final static int SQUARE_WAVEFORM = 2;
	
	private int pushbackCount;
	private byte[] pushback;
	private Clip clip;
	/**
	 * Set true before playback and cleared by the clip's STOP listener on the audio event thread;
	 * volatile so the wait loop in playClip sees the change.
	 */
	private volatile boolean finished;
	private Object lock = new Object();
	/**
	 * Only the square waveform reads this field, as its duty cycle.
	 */
	private int volume = 127;
	private int waveform = SINE_WAVEFORM;

	public Tone() {
	}
	
	public Tone(int waveform) {
		this.waveform = waveform;
	}

	/**
	 * Clamps to 0..255; for example, 300 becomes 255. playFor and beep still pass a fixed loudness
	 * of 127.
	 */
	public final void setVolume(int newValue) {
		volume = newValue;
		if(volume < 0) {
		    // check for negative volume => set zero
			volume = 0;
		} else
		if(volume > Byte.MAX_VALUE*2+1) {
		    // check for more than maximum (255) => set maximum
		    volume = Byte.MAX_VALUE*2+1;
		}
	}
	
	/**
	 * Blocks the caller for roughly ms milliseconds.
	 */
	public final void playFor(int freq, long ms) {
		playForVolume(freq, ms, 127);
	}
	
	private void playForVolume(int freq, long msDuration, int vol) {
		if(freq < 10) {
		    freq = 10;
		} else
		if(freq > 20000) {
		    // "top most" frequency is 20kHz
		    freq = 20000;
		}
		
		if(vol < 0) {
		    // check for negative volume => set zero
			vol = 0;
		} else
		    if(vol > Byte.MAX_VALUE*2+1) {
		        // check for more than maximum (255) => set maximum
		        vol = Byte.MAX_VALUE*2+1;
		    }

		generateBuffer(freq, vol);
		playClip(freq, msDuration);
	}

	/**
	 * Starts a continuous tone and returns at once; it sounds until stop().
	 */
	public final void beep(int freq) {
		playTone(freq, 127);
	}

    /**
     * Start the given frequency.
     * Attention: might change values of <i>freq</i>
     * 
     * @param freq frequency to select
     * @param vol volume to select
     */
    public final void playTone(int freq, int vol) {
        if(freq < 10) {
            freq = 10;
        } else
        if(freq > 20000) {
            // "top most" frequency is 20kHz
            freq = 20000;
        }
        
        if(vol < 0) {
            // check for negative volume => set zero
            vol = 0;
        } else
            if(vol > Byte.MAX_VALUE*2+1) {
                // check for more than maximum (255) => set maximum
                vol = Byte.MAX_VALUE*2+1;
            }

        generateBuffer(freq, vol);
        startLooping();
    }

	/**
	 * Does nothing when no clip exists. The lock is reentrant, so the play methods call this while
	 * already holding it.
	 */
	public final void stop() {
		synchronized(lock) {
			if(clip != null) {
				clip.stop();
				clip.flush();
				clip = null;
			}
		}
	}
	
	/**
	 * 0 maps to 0 and 255 to 255, and low settings stay quiet: 127 gives
	 * log(129/256)/log(1/256)*255 ≈ 31.
	 */
	private static int toLogScale(int vol) {
		// make a logarithmic mapping from 0-255 to linear scale
		double base = 256.0d;
		int b = (int)(Math.log((base-vol)/base)/Math.log(1.0d/base) * 255.0d);
		return b;
	}
	
	private final static int PERIOD_LENGHT_MS = 1;
	private int periods;
	
	private void generateBuffer(int freq, int vol) {
		vol = toLogScale(vol);
		
		// Samples per period, truncated. Example at 440 Hz: 44100/440 = 100, periods = 1 +
		// 1999/100 = 20, buffer 2*100*20 = 4000 bytes. The loops write ceil(2000/periodSamples)
		// periods, which equals periods, so the buffer is filled exactly.
		int periodSamples = 44100/freq;
		periods = PERIOD_LENGHT_MS + 1999/periodSamples;
		pushback = new byte[2*periodSamples*periods];
		// ByteBuffer defaults to big-endian, matching the big-endian AudioFormat used for
		// playback.
		ByteBuffer bb = ByteBuffer.wrap(pushback);
		ShortBuffer sb = bb.asShortBuffer();

		switch(waveform) {
		case SINE_WAVEFORM:
			double Amplitude = vol/255.0d;
			for(int i=0; i<2000; i+=periodSamples) {
				for(int j=0; j<periodSamples; j++) {
					// MAX_VALUE + MIN_VALUE is -1, so each sample is about 32767.5*sin*Amplitude -
					// 0.5, centred on zero.
					short sample = (short) ((65535.0d*(Math.sin(2*Math.PI*(j/(double)periodSamples))*Amplitude) + Short.MAX_VALUE + Short.MIN_VALUE)/2.0d);
					sb.put(sample);
				}
			}
			break;
		case SQUARE_WAVEFORM:
			// Levels scale with the log-scaled vol, while the high share of each period comes from
			// the volume field: at 127, half = 100*127/255 = 49 of 100 samples.
			short ampHigh = (short)(Short.MAX_VALUE*vol/255.0d);
			short ampLow = (short)(Short.MIN_VALUE*vol/255.0d);
			int half = (int)(periodSamples*volume/255.0f);
			for(int i=0; i<2000; i+=periodSamples) {
				for(int j=0; j<half; j++) {
					sb.put(ampHigh);
				}
				for(int j=half; j<periodSamples; j++) {
					sb.put(ampLow);
				}
			}
			break;
		}
	}
	
	private void playClip(int freq, long msDuration) {
		try {
            // Frame size is 2 bytes, so the frame count below is pushback.length/2.
            AudioFormat format = new AudioFormat(44100, 16, 1, true, true);
            DataLine.Info info = new DataLine.Info(Clip.class, format);
            synchronized(lock) {
                stop();
                clip = (Clip)AudioSystem.getLine(info);
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(pushback);
            AudioInputStream ais = new AudioInputStream(byteArrayInputStream, format, pushback.length /format.getFrameSize());
            // Set before open so the wait loop below ends only after the STOP event.
            finished = true;
            synchronized(lock) {
                clip.open(ais);
                // The loop count approximates duration divided by buffer length. Example: 440 Hz
                // for 500 ms with 20 periods gives 439/1000*500/20 = 10.975, truncated to 10 extra
                // passes, about 11 × 2000 samples ≈ 0.5 s.
                clip.loop((int)((float)(freq-1)/1000.0f*(float)msDuration/(float)periods));
                clip.addLineListener(new LineListener() {
                    public final void update(LineEvent lE) {
                        if (lE.getType().equals(LineEvent.Type.STOP)) {
                            synchronized(lock) {
                                lE.getLine().close();
                            }
                            finished = false;
                        }
                        
                    }
                    
                });
            }
            // Polls every 1 ms until the listener clears finished; any exception, including an
            // interrupt, ends the call silently.
            while(finished) {
                Thread.sleep(1);
            }
        }   catch (Exception e) {
        }
	}
	
	private void startLooping() {
		try {
            float sampleRate = 44100;
            AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, true);
            DataLine.Info info = new DataLine.Info(Clip.class, format);
            synchronized(lock) {
                stop();
                clip = (Clip)AudioSystem.getLine(info);
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(pushback);
            AudioInputStream ais = new AudioInputStream(byteArrayInputStream, format, pushback.length /format.getFrameSize());
            synchronized(lock) {
                // Registered before open so the OPEN event starts the endless loop; a STOP event
                // closes the line.
                clip.addLineListener(new LineListener() {
                    public final void update(LineEvent lE) {
                        synchronized(lock) {
                            if (lE.getType().equals(LineEvent.Type.OPEN)) {
                                clip.loop(Clip.LOOP_CONTINUOUSLY);
                            } else
                                if (lE.getType().equals(LineEvent.Type.STOP)) {
                                    lE.getLine().close();
                                }
                        }
                    }
                    
                });
            }
            // Returns right after opening; playback continues until stop() is called, and errors
            // are swallowed.
            clip.open(ais);
		} catch (Exception e) {
		}
	}
}
