package velsato.io;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.io.BuzzerBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to access the buzzer.
 * <p />
 * All calls are passed to the mapped buzzer model.
 */
public class Buzzer {
	private static Log log = LogFactory.getLog(Buzzer.class);

	/** The buzzer model, mapped as "velsato.io.Buzzer" */
	private BuzzerBuffer m_buzzer;

	/**
	 * Creates a buzzer using the mapped buzzer model.
	 */
	public Buzzer() {
		log.info("new Buzzer");
		m_buzzer = (BuzzerBuffer) APIMapper.getInstance().getModelEntity("velsato.io.Buzzer");
	}

	/**
	 * Sounds the buzzer with the given frequency until off() is called or another frequency
	 * is set.
	 * @param frequency the frequency in Hz
	 */
	public void on(int frequency) {
		log.debug("frequency: " + frequency);
		m_buzzer.startSound(frequency);
	}

	/**
	 * Stops the sound.
	 */
	public void off() {
		log.debug("");
		m_buzzer.stopSound();
	}
}
