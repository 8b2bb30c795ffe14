package velsato.tools.MelodyEdit;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.midi.MidiChannel;

import org.junit.Test;

public class SynthesizerTest {

	/** Records the notes the NotePlayers send to the channel. */
	private static MidiChannel recordingChannel(final Vector calls) {
		return (MidiChannel) Proxy.newProxyInstance(MidiChannel.class.getClassLoader(),
				new Class[] { MidiChannel.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().startsWith("noteO"))
							synchronized (calls) {
								calls.add(method.getName() + " " + args[0]);
							}
						return null;
					}
				});
	}

	@Test
	public void playSendsEachNoteOnAndOffToTheChannel() throws Exception {
		Synthesizer synthesizer = new Synthesizer(0);
		Vector calls = new Vector();
		synthesizer.device = recordingChannel(calls);
		// At beat 600 an eighth note (3) lasts 50 ms, the rest between the notes too.
		long length = synthesizer.play(Melody.parseNotes("c3r3*5#d3"), 600);
		assertEquals(150, length);
		Thread.sleep(length + 500);
		assertEquals("[noteOn 60, noteOff 60, noteOn 75, noteOff 75]", calls.toString());
		synthesizer.close();
	}

	@Test
	public void stopDropsTheNotesToCome() throws Exception {
		Synthesizer synthesizer = new Synthesizer(0);
		Vector calls = new Vector();
		synthesizer.device = recordingChannel(calls);
		synthesizer.play(Melody.parseNotes("c3c0"), 600);
		Thread.sleep(20);
		synthesizer.stop();
		Thread.sleep(200);
		assertEquals("[noteOn 60, noteOff 60]", calls.toString());
		synthesizer.close();
	}

	@Test
	public void playRunsWithoutSoundDevice() throws Exception {
		Synthesizer synthesizer = new Synthesizer(0);
		synthesizer.device = null;
		assertEquals(100, synthesizer.play(Melody.parseNotes("c3d3"), 600));
		Thread.sleep(200);
		synthesizer.close();
	}
}
