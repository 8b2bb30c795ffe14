package velsato.ise.arch.jcvm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import velsato.ise.framework.entity.model.IPropertyProvider;
import velsato.ise.framework.time.StopWatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The system functions of the simulated device behind velsato.system.Management: power and
 * restart of the application (through the application launcher that runs it), the system
 * properties (merged from the mapped model entities that provide properties, and the profile's
 * properties the VM is started with), time, memory and class start.
 */
public class SystemManagement {
	private static Log log = LogFactory.getLog(SystemManagement.class);

	/** Power status: the application runs since the simulation started it. */
	public static final int POWERSTATUS_POWERON = 0;

	/** Power status: the application runs again after reboot. */
	public static final int POWERSTATUS_REBOOT = 1;

	/** The properties of the device's profile, set as system properties of the VM (AbstractVmLauncher) */
	private static final String[] PROFILE_PROPERTIES = { "platform.profile", "profile.date", "profile.name",
			"profile.revision" };

	private static SystemManagement m_instance = new SystemManagement();

	/** The launcher running the application, set when it starts */
	private JcvmApplicationLauncher m_launcher;

	/** The objects locked by setLock */
	private List m_locked = new ArrayList();

	/** The flash bank switched to by switchBank */
	private int m_bank = 0;

	private SystemManagement() {
	}

	public static SystemManagement getInstance() {
		return m_instance;
	}

	void setApplicationLauncher(JcvmApplicationLauncher launcher) {
		m_launcher = launcher;
	}

	public void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	/**
	 * @return the milliseconds since the simulation started, in 16 bits as on the device.
	 */
	public short currentTimeMillis() {
		return (short) (StopWatch.getElapsedTime() / StopWatch.FACTOR_MILLISECOND);
	}

	public void gc() {
		System.gc();
	}

	/**
	 * @return why the application runs: POWERSTATUS_POWERON or POWERSTATUS_REBOOT.
	 */
	public int getPowerStatus() {
		return (m_launcher == null) ? POWERSTATUS_POWERON : m_launcher.getPowerStatus();
	}

	/**
	 * @return the value of the property from the mapped entity that provides it, else the
	 *         profile's value, or null if neither has it.
	 */
	public String getProperty(String key) {
		IPropertyProvider provider = getProvider(key);
		if (provider != null) {
			return provider.getSystemProperty(key);
		}
		return getProfileKeys().contains(key) ? System.getProperty(key) : null;
	}

	/**
	 * Sets the property at the mapped entity that provides it.
	 * @return true if that entity took the value, false if it refused or none provides it.
	 */
	public boolean setProperty(String key, String value) {
		IPropertyProvider provider = getProvider(key);
		return (provider != null) && provider.setSystemProperty(key, value);
	}

	/**
	 * The property keys in alphabetical order.
	 * @return the key after previousKey, the first key for null, or null after the last one
	 *         and for an unknown key.
	 */
	public String nextKey(String previousKey) {
		List keys = getProfileKeys();
		for (Iterator i = getProviders().iterator(); i.hasNext();) {
			String[] provided = ((IPropertyProvider) i.next()).getProvidedProperties();
			for (int k = 0; k < provided.length; k++) {
				if (!keys.contains(provided[k])) {
					keys.add(provided[k]);
				}
			}
		}
		Collections.sort(keys);
		int index = (previousKey == null) ? 0 : keys.indexOf(previousKey) + 1;
		if ((previousKey != null && index == 0) || index >= keys.size()) {
			return null;
		}
		return (String) keys.get(index);
	}

	/**
	 * The properties are set directly in the entities that provide them, which keep them over
	 * halt, reboot and power off of the application; there is nothing left to write.
	 */
	public void saveProperties() {
		log.debug("properties are kept by their entities");
	}

	/**
	 * Stops the application.
	 */
	public void halt() {
		if (m_launcher != null) {
			m_launcher.stop();
		}
	}

	/**
	 * Switches the power off for good: stops the application.
	 */
	public void powerOff() {
		halt();
	}

	/**
	 * Switches the power off for the given time, after which the application goes on where it
	 * called this (the device sleeps, as Download does before each command it waits for).
	 * @param time the time in milliseconds; a negative time switches off for good.
	 */
	public void powerOff(int time) {
		if (time < 0) {
			powerOff();
			return;
		}
		try {
			Thread.sleep(time);
		} catch (InterruptedException exc) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Stops the application and starts it again.
	 * @param reset passed on from the application; the simulated restart is always complete.
	 */
	public void reboot(boolean reset) {
		if (m_launcher != null) {
			m_launcher.restart(POWERSTATUS_REBOOT);
		}
	}

	/**
	 * Locks the object in memory or releases it.
	 */
	public synchronized void setLock(Object obj, boolean lock) {
		if (lock && !m_locked.contains(obj)) {
			m_locked.add(obj);
		} else if (!lock) {
			m_locked.remove(obj);
		}
	}

	/**
	 * Runs main(args) of the class, loaded with the application's classes (the context class
	 * loader of the application's threads).
	 * @param asThread true to run it in a new thread, false to run it in the calling thread
	 */
	public void start(String clss, final String[] args, boolean asThread) {
		final Method main;
		try {
			main = Class.forName(clss, true, Thread.currentThread().getContextClassLoader()).getMethod("main",
					new Class[] { String[].class });
		} catch (Exception exc) {
			log.error("cannot start " + clss + ": " + exc);
			return;
		}
		Runnable runMain = new Runnable() {
			public void run() {
				try {
					main.invoke(null, new Object[] { args });
				} catch (InvocationTargetException exc) {
					log.error("uncaught exception in " + main.getDeclaringClass().getName(), exc.getCause());
				} catch (IllegalAccessException exc) {
					log.error("cannot start " + main.getDeclaringClass().getName() + ": " + exc);
				}
			}
		};
		if (asThread) {
			new Thread(runMain, clss).start();
		} else {
			runMain.run();
		}
	}

	/**
	 * Switches to the other flash bank. The simulator runs one application image, so the
	 * switch is only recorded.
	 */
	public void switchBank() {
		m_bank = 1 - m_bank;
		log.info("flash bank " + m_bank + " active");
	}

	/**
	 * @return the keys of the profile's properties the VM was started with, in a new list
	 */
	private static List getProfileKeys() {
		List keys = new ArrayList();
		for (int i = 0; i < PROFILE_PROPERTIES.length; i++) {
			if (System.getProperty(PROFILE_PROPERTIES[i]) != null) {
				keys.add(PROFILE_PROPERTIES[i]);
			}
		}
		return keys;
	}

	private IPropertyProvider getProvider(String key) {
		for (Iterator i = getProviders().iterator(); i.hasNext();) {
			IPropertyProvider provider = (IPropertyProvider) i.next();
			if (Arrays.asList(provider.getProvidedProperties()).contains(key)) {
				return provider;
			}
		}
		return null;
	}

	private List getProviders() {
		List providers = new ArrayList();
		for (Iterator i = APIMapper.getInstance().getModelEntities().iterator(); i.hasNext();) {
			Object entity = i.next();
			if (entity instanceof IPropertyProvider) {
				providers.add(entity);
			}
		}
		return providers;
	}
}
