package velsato.ise.arch.jcvm;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.ise.framework.application.Application;
import velsato.ise.framework.application.IApplicationLauncher;
import velsato.ise.framework.session.SimClassLoader;
import velsato.ise.framework.soap.NetPort;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Launches the application of a simulated device: it maps the device API to the model entities of
 * the component (APIMapper) and runs main(String[]) of the application's main class, loaded from
 * the application's class path, in its own thread group. Each start loads the application's and the
 * device API's classes anew, so they start with their static state fresh, as on a device after
 * power-on. The simulation platform data names this class as the application launcher of the
 * device.
 */
public class JcvmApplicationLauncher implements IApplicationLauncher {
	private static Log log = LogFactory.getLog(JcvmApplicationLauncher.class);

	/** The classes of the device API, loaded anew with the application's */
	private static final String API_CLASSES = "velsato\\.(comm|graphics|io|lang|system|toolkit)\\..*";

	/** How long stop waits for the application to end after interrupting it */
	private static final long STOP_TIMEOUT = 1000;

	private Application m_application;

	private NetPort m_netPort;

	/** The group of all threads of the running application, null while it does not run */
	private ThreadGroup m_threadGroup;

	private Thread m_mainThread;

	private int m_powerStatus = SystemManagement.POWERSTATUS_POWERON;

	public void setApplication(Application app) {
		m_application = app;
	}

	public void setNetPort(NetPort netPort) {
		m_netPort = netPort;
	}

	/**
	 * Maps the API classes to the entities of the component.
	 * @param mappings API name (String) -> model entity (IModelEntity)
	 */
	public void setAPIMappings(Map mappings) {
		APIMapper.getInstance().setMappings(mappings);
	}

	/**
	 * Runs main(String[]) of the application's main class in a new thread. A running
	 * application is stopped first.
	 */
	public void start() {
		start(SystemManagement.POWERSTATUS_POWERON);
	}

	/**
	 * Stops the application: interrupts its threads and ends those that are still running after
	 * STOP_TIMEOUT. Called from a thread of the application, it ends that thread too.
	 */
	public void stop() {
		ThreadGroup group;
		Thread mainThread;
		synchronized (this) {
			group = m_threadGroup;
			mainThread = m_mainThread;
			m_threadGroup = null;
			m_mainThread = null;
		}
		if (group == null) {
			return;
		}
		log.info("stopping " + m_application);
		group.interrupt();
		Thread current = Thread.currentThread();
		if (mainThread != current) {
			try {
				mainThread.join(STOP_TIMEOUT);
			} catch (InterruptedException exc) {
			}
		}
		Thread[] threads = new Thread[group.activeCount() + 1];
		int count = group.enumerate(threads);
		for (int i = 0; i < count; i++) {
			if (threads[i] != current) {
				threads[i].stop();
			}
		}
		if (current.getThreadGroup() == group) {
			current.stop();
		}
	}

	int getPowerStatus() {
		return m_powerStatus;
	}

	/**
	 * Stops the application and starts it again, from a thread of its own. A thread of the
	 * application that calls this ends with the stop; any other caller returns after the new start.
	 * @param powerStatus the power status the application sees after the start
	 */
	void restart(final int powerStatus) {
		ThreadGroup group = m_threadGroup;
		Thread restarter = new Thread((group == null) ? Thread.currentThread().getThreadGroup() : group.getParent(),
				"restart") {
			public void run() {
				JcvmApplicationLauncher.this.stop();
				JcvmApplicationLauncher.this.start(powerStatus);
			}
		};
		restarter.start();
		while (restarter.isAlive()) {
			try {
				restarter.join();
			} catch (InterruptedException exc) {
			}
		}
	}

	private synchronized void start(int powerStatus) {
		if (m_threadGroup != null) {
			stop();
		}
		Class loaded = null;
		if (m_application != null) {
			try {
				loaded = new ProgramClassLoader().loadClass(m_application.getMainClassName());
			} catch (ClassNotFoundException exc) {
			}
		}
		final Class mainClass = loaded;
		if (mainClass == null || !m_application.checkMainClass(mainClass)) {
			log.error("no main class to start in " + m_application);
			return;
		}
		m_powerStatus = powerStatus;
		SystemManagement.getInstance().setApplicationLauncher(this);
		ResourceManager resources = ResourceManager.getInstance();
		resources.setClassLoader(mainClass.getClassLoader());
		resources.setResources(listFiles(m_application.getPath()));

		m_threadGroup = new ThreadGroup(mainClass.getName());
		m_mainThread = new Thread(m_threadGroup, mainClass.getName() + ".main") {
			public void run() {
				try {
					Method main = mainClass.getMethod("main", new Class[] { String[].class });
					main.invoke(null, new Object[] { new String[0] });
				} catch (InvocationTargetException exc) {
					// ThreadDeath is how stop ends the application
					if (!(exc.getCause() instanceof ThreadDeath)) {
						log.error("uncaught exception in " + mainClass.getName(), exc.getCause());
					}
				} catch (Exception exc) {
					log.error("cannot start " + mainClass.getName() + ": " + exc);
				}
			}
		};
		m_mainThread.setContextClassLoader(mainClass.getClassLoader());
		log.info("starting " + m_application);
		m_mainThread.start();
	}

	/**
	 * Loads the classes of the device API and those in the application's path itself, from the
	 * application's class path; all other classes come from the simulator's class loader, shared
	 * with the components the API reaches.
	 */
	private class ProgramClassLoader extends SimClassLoader {
		ProgramClassLoader() {
			super(JcvmApplicationLauncher.class.getClassLoader());
			for (Iterator i = m_application.getClasspath().iterator(); i.hasNext();) {
				addPath((String) i.next());
			}
		}

		protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
			Class loaded = findLoadedClass(name);
			if (loaded == null && (name.matches(API_CLASSES)
					|| new File(m_application.getPath(), name.replace('.', '/') + ".class").isFile())) {
				loaded = findClass(name);
			}
			return (loaded != null) ? loaded : super.loadClass(name, resolve);
		}
	}

	/**
	 * @return the paths, relative to the directory and separated by "/", of all files below it in
	 *         name order; empty if it is no directory.
	 */
	private static List listFiles(String directory) {
		List files = new ArrayList();
		if (directory != null) {
			listFiles(new File(directory), "", files);
		}
		return files;
	}

	private static void listFiles(File directory, String prefix, List files) {
		File[] entries = directory.listFiles();
		if (entries == null) {
			return;
		}
		Arrays.sort(entries);
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].isDirectory()) {
				listFiles(entries[i], prefix + entries[i].getName() + "/", files);
			} else {
				files.add(prefix + entries[i].getName());
			}
		}
	}
}
