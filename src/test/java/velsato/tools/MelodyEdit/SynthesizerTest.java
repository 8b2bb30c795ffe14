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

	/** Waits until the channel has heard the given number of notes on and off. */
	private static void awaitCalls(Vector calls, int count) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; calls.size() < count && System.currentTimeMillis() < end;)
			Thread.sleep(5);
	}

	@Test
	public void playSendsEachNoteOnAndOffToTheChannel() throws Exception {
		Synthesizer synthesizer = new Synthesizer(0);
		Vector calls = new Vector();
		synthesizer.device = recordingChannel(calls);
		// At beat 600 an eighth note (3) lasts 50 ms, the rest between the notes too.
		assertEquals(150, synthesizer.play(Melody.parseNotes("c3r3*5#d3"), 600));
		awaitCalls(calls, 4);
		assertEquals("[noteOn 60, noteOff 60, noteOn 75, noteOff 75]", calls.toString());
		synthesizer.close();
	}

	@Test
	public void stopDropsTheNotesToCome() throws Exception {
		Synthesizer synthesizer = new Synthesizer(0);
		Vector calls = new Vector();
		synthesizer.device = recordingChannel(calls);
		// a whole note (400 ms), then an eighth
		synthesizer.play(Melody.parseNotes("c0d3"), 600);
		awaitCalls(calls, 1);
		synthesizer.stop();
		// the whole note ends; the eighth would start with its end
		awaitCalls(calls, 2);
		Thread.sleep(200);
		assertEquals("[noteOn 60, noteOff 60]", calls.toString());
		synthesizer.close();
	}
}
