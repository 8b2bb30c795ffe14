/*
 * Builds the command line for a separate JVM that runs a component, starts that JVM, and reads its
 * stdout and stderr on two low-priority background threads. Callers set the application, library
 * descriptions, server port, component id, main class, memory and arguments before start, which
 * reads them all; a null application or library list makes start fail. The classpath is assembled
 * in order: described libraries, application classpath, ISE directory, SWT, JFace. A debug mode
 * passed to start can add JMX monitoring or a suspended JDWP agent. dispose interrupts the reader
 * threads and destroys the process only when a debug agent was configured.
 */
package velsato.ise.framework.component.vm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.editor.DirectoryConfig;
import velsato.editor.PreferencesProperties;
import velsato.editor.VmCommandLine;
import velsato.ise.framework.application.Application;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.session.Session;
import velsato.util.domain.simulation.LibraryDescription;
import velsato.util.library.Library;
import velsato.util.profile.Profile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractVmLauncher implements IVmLauncher {

	/**
	 * Remote logger thread. Used to intercept messages of child process.
	 *
	 */
	public class RemoteLogger extends Thread {
		private BufferedReader reader;
		/**
		 * Cleared by halt or by a read error; an interrupt during the idle sleep also ends the
		 * loop.
		 */
		private boolean running = true;

		public RemoteLogger(InputStream in) {
			this.reader = new BufferedReader (new InputStreamReader(in));
			setName("RemoteLogger");
		}

		public void halt() {
			this.running = false;
		}

		public void run() {

			String line = null;
			while (running) {
				try {
					// readLine gives null at end of stream, which leads to the sleep branch below
					// instead of a log entry.
					line = reader.readLine();
				} catch (IOException e) {
					running = false;
				}

				if (line != null) {
					String log[];
					String loggerCode;
					String logLevelStr;
					String message = "";
					Logger logger;

					// lines of the form <logger>__<level>[__<message>] are routed to the named logger
					if (line.contains("__")) {
						// The level is parsed as an integer. For example, "VM__3__started" logs
						// "Remote: started" at level 3 to logger "VM". A non-numeric or missing
						// level sends the whole line to GenericRemote at level 4.
						log = line.split("__");
						// With only two parts, for example "VM__3", message stays empty and the
						// logger receives "Remote: ".
						loggerCode = log.length > 0 ? log[0] : "";
						logLevelStr = log.length > 1 ? log[1] : "";

						if(log.length > 2){
							message = log[2];
						}

						try {
							int level = Integer.parseInt(logLevelStr);
							// The named logger is created only after the level has parsed, so a
							// bad level never reaches it.
							logger = LoggerFactory.createLogger(loggerCode);
							logger.log("Remote: " + message, level);
						} catch (NumberFormatException e) {
							logger = LoggerFactory.createLogger("GenericRemote");
							logger.log(line, 4);
						}

					} else {
						// Lines without "__" are logged unparsed to GenericRemote at level 4.
						logger = LoggerFactory.createLogger("GenericRemote");
						logger.log(line, 4);
					}
				} else {
					try {
						// While the stream has nothing to deliver, the thread polls every 75 ms
						// until halted or interrupted.
						sleep(75);
					} catch (InterruptedException e) {
						// An interrupt, as sent by dispose, leaves the loop so the reader below is
						// closed.
						break;
					}
				}
			}
			try {
				reader.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Remote console thread. Used to intercept the error stream of child process.
	 *
	 */
	public class RemoteConsole extends Thread {
		private BufferedReader reader;
		private boolean running = true;

		public RemoteConsole(InputStream in) {
			this.reader = new BufferedReader (new InputStreamReader(in));
			setName("RemoteConsole");
		}

		public void halt() {
			this.running = false;
		}

		public void run() {
			String line = null;
			while (running) {
				try {
					line = reader.readLine();
				} catch (IOException e) {
					running = false;
				}

				if (line != null) {
					// Unlike RemoteLogger, every stderr line goes to GenericRemote at level 2
					// without any parsing of "__".
					Logger remoteLogger = LoggerFactory.createLogger("GenericRemote");
					remoteLogger.log(line, 2);
				} else {
					try {
						sleep(75);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			try {
				reader.close();
			} catch (IOException e) {}
		}
	}

	// ------ Fields -------

	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ise.util.component");
	private static Logger desktopLogger = LoggerFactory.createLogger("Desktop");
	private static Log commonsLog = LogFactory.getLog(AbstractVmLauncher.class);

	public String[] m_args;
	public List libraryDescriptions;
	public Map m_mappings;
	public String m_ip = "127.0.0.1";
	public String m_name;
	public String componentId;
	public String m_mainclass;
	/**
	 * Passed to the child as -port, and a manual debug port may not equal it.
	 */
	public int m_serverPort;
	public String m_maxMemory;
	public String m_minMemory;
	public String componentSourceLibraryName;
	public Process m_process;
	public RemoteLogger m_logger;
	public RemoteConsole m_errorConsole;
	/**
	 * Set only when a JDWP agent option is added in start; dispose relies on it to decide whether
	 * to destroy the process.
	 */
	public boolean m_isDebug;

	public Session session;
	private Application application;

	// ------ ------------- -------

	public static final int MIN_DEBUG_PORT = 1024;
	/**
	 * Debug ports are accepted in the inclusive range MIN_DEBUG_PORT to MAX_DEBUG_PORT.
	 */
	public static final int MAX_DEBUG_PORT = 65535;


	public AbstractVmLauncher(String name, Session session) {
		this.m_name = name;
		this.session = session;
	}

	/**
	 * Creates the library file system path by
	 * concatenating the paths of the loaded libraries.
	 *
	 * @return the library file system path
	 */
	public String createLibraryPath() {
		// The result stays null when the session has no libraries; two libraries with paths a and
		// b give "a;b", in the map's iteration order.
		String libraryPath = null;

		for (Iterator iterator = session.getLibraries().values().iterator(); iterator.hasNext();) {
			Library library = (Library)iterator.next();

			if (libraryPath == null) {
				libraryPath = library.getPath();
			} else {
				libraryPath += (";" + library.getPath());
			}
		}
		return libraryPath;
	}

	public abstract void init();

	public void setApplication(Application application) {
		this.application = application;
	}

	public void setArguments(String[] args) {
		this.m_args = args;
	}

	public void setComponentId(String id) {
		this.componentId = id;
	}

	public void setComponentSourceLibraryName(String libName) {
		this.componentSourceLibraryName = libName;
	}

	public void setLibraryDescriptions(List libraries) {
		this.libraryDescriptions = libraries;
	}

	public void setMemorySize(String minHeap, String maxHeap) {
		this.m_minMemory = minHeap;
		this.m_maxMemory = maxHeap;
	}

	public void setServerPort(int port) {
		this.m_serverPort = port;
	}

	public void start(int debugMode, int debugPort, String ipBinding) {

		// creating the command line for the vm launch.

		VmCommandLine commandLine = new VmCommandLine();

		// -- Libraries --
		// First we add the described libraries to the class path
		if (!libraryDescriptions.isEmpty()) {
			// Each description becomes <directory for its location>/<directory>/<name>, with the
			// platform separator.
			for (Iterator iterator = libraryDescriptions.iterator(); iterator.hasNext();) {
				LibraryDescription description = (LibraryDescription)iterator.next();

				commandLine.addClassPath(DirectoryConfig.getDirectory(description.getLocation()) +
						File.separator + description.getDirectory() +
						File.separator + description.getName());
			}
		}
		
		// -- application class path --
		List classpath = application.getClasspath();
		// The application set through setApplication supplies these entries, so it must be set
		// before start.
		for(Iterator it = classpath.iterator(); it.hasNext(); ){
			String s = (String) it.next();
			commandLine.addClassPath(s);
		}

		// -- ISE directory --
		File f = new File(DirectoryConfig.getDirectory("ise"));
		// The ISE directory is only added if it exists, whereas SWT and JFace are added whenever a
		// directory is configured.
		if(f.exists()){
			commandLine.addClassPath(f.getPath());
		}

		// -- SWT Library --
		String swtLib = DirectoryConfig.getDirectory("eclipse.swt");
		if (swtLib != null) {
			commandLine.addClassPath(swtLib);
		}

		String jfaceLib = DirectoryConfig.getDirectory("eclipse.jface");

		if(jfaceLib != null){
			commandLine.addClassPath(jfaceLib);
		}

		// -- Extension Directory --
		String extDir = System.getProperty("velsato.ise.java.lib.ext");
		// A non-blank system property replaces both default extension directories; a blank value
		// counts as unset.
		if (extDir != null && !extDir.trim().equals("")) {
			commandLine.addExtDir(extDir);
		} else {
			commandLine.addExtDir(DirectoryConfig.getDirectory("java.lib.os"));
			commandLine.addExtDir(DirectoryConfig.getDirectory("java.lib.shared"));
		}

		// -- Library Path --
		String libraryPath = System.getProperty("velsato.ise.java.library.path");
		// The same override rule applies to the native library path.
		if (libraryPath != null && !libraryPath.trim().equals("")) {
			commandLine.addLibraryPath(libraryPath);
		} else {
			commandLine.addLibraryPath(DirectoryConfig.getDirectory("java.lib.os.native"));
		}

		// -- Heap Size --
		if (m_maxMemory != null) {
			// Heap sizes are passed verbatim, so "512m" becomes -Xmx512m; an unset size adds no
			// option.
			commandLine.addOption("-Xmx" + m_maxMemory);
		}
		if (m_minMemory != null) {
			commandLine.addOption("-Xms" + m_minMemory);
		}

		// -- Debug options --
		switch (debugMode) {
		case 1: // monitoring
			desktopLogger.info("    " + bundle.getString("simulation.debug.enabled") + ", " + bundle.getString("simulation.debug.monitoring"));
			commandLine.addOption("-Dcom.sun.management.jmxremote");
			break;
		case 2: // manual debug port
			// A manual debug port equal to the server port only logs a warning, and debugging
			// stays off.
			if (debugPort == m_serverPort) {
				desktopLogger.warn("    " + bundle.getString("simulation.debug.error.usedport1") +
						" '" + debugPort + "' " + bundle.getString("simulation.debug.error.usedport2"));
			} else {
				if (debugPort >= MIN_DEBUG_PORT && debugPort <= MAX_DEBUG_PORT) {
					desktopLogger.info("    " + bundle.getString("simulation.debug.enabled") + ", " + bundle.getString("simulation.debug.tcpmanual") + " " + debugPort);
					// suspend=y makes the child wait for a debugger to attach, and -debug tells
					// the child program it runs in debug mode.
					commandLine.addOption("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=" + debugPort);
					commandLine.addProgramArg("-debug");
					m_isDebug = true;
				} else {
					desktopLogger.warn("    " + bundle.getString("simulation.debug.error.range") + " " + debugPort);
				}
			}
			break;
		case 3: // automatically chosen debug port
			// The session chooses a free port, starting from debugPort within the allowed range;
			// debug modes other than 1 to 3 add no options at all.
			int nextPort = session.getNextFreePort(debugPort, MIN_DEBUG_PORT, MAX_DEBUG_PORT);
			desktopLogger.info("    " + bundle.getString("simulation.debug.enabled") + ", " + bundle.getString("simulation.debug.tcpauto") + " " + nextPort);
			commandLine.addOption("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=" + nextPort);
			commandLine.addProgramArg("-debug");
			m_isDebug = true;
			break;
		}

		// -- main class --
		commandLine.mainClass = this.m_mainclass;

		// Program arguments are passed as flag and value pairs, in the order the child receives
		// them.
		commandLine.addProgramArg("-appclasspath");
		commandLine.addProgramArg(application.getPath());

		commandLine.addProgramArg("-class");
		commandLine.addProgramArg(application.getMainClassName());

		commandLine.addProgramArg("-port");
		commandLine.addProgramArg(""+m_serverPort);

		commandLine.addProgramArg("-project");
		commandLine.addProgramArg(session.getDirectory("project"));

		//Retrieve the storage path:
		String storagePath = session.getDirectory("storage");

		//If this is not set, use a default one below the application's parent directory:
		if (storagePath == null){
			// Default storage is <parent of the application path>/sim/<componentId>; for example,
			// an application path /x/app with id c1 gives /x/sim/c1.
			storagePath = new File(application.getPath()).getParent() +
			File.separator + "sim" +
			File.separator + componentId;
		}

		commandLine.addProgramArg("-storage");
		commandLine.addProgramArg(storagePath);
		commandLine.addProgramArg("-id");
		commandLine.addProgramArg(componentId);

		//  -- component arguments --
		if (m_args != null) {
			// Component arguments are appended after the -id pair.
			for (int i = 0; i < m_args.length; i++) {
				commandLine.addProgramArg(m_args[i]);
			}
		}

		commandLine.addOption("-Djcontrol.home=" + PreferencesProperties.getHome());
		// the device's files lie in its storage, its profile's properties are system properties
		commandLine.addOption("-Dfilesystem.simulation.dir=" + storagePath);
		Profile profile = application.getProfile();
		// The profile system properties are only added when the application has a profile.
		if (profile != null) {
			commandLine.addOption("-Dprofile.name=" + profile.getName());
			commandLine.addOption("-Dprofile.revision=" + profile.getRevision());
			commandLine.addOption("-Dprofile.date=" + profile.getBuild());
			commandLine.addOption("-Dplatform.profile=" + profile);
		}

		commonsLog.debug(commandLine.toString());

		String[] cmdArray = commandLine.toArgs();

		try {
			// Any failure in launching or wiring the streams is only printed, and in that case
			// m_process and the threads may stay unset.
			Process p = new ProcessBuilder(cmdArray).start();
			m_process = p;

			// Starting the stream redirector

			// - Remote logger -
			m_logger = new RemoteLogger(p.getInputStream());
			// Both reader threads run at priority 2, well below the normal thread priority.
			m_logger.setPriority(2);
			m_logger.start();

			// - Remote Console -
			m_errorConsole = new RemoteConsole(p.getErrorStream());
			m_errorConsole.setPriority(2);
			m_errorConsole.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dispose() {
		// Trying to stop the remote logger.
		if (m_logger != null && m_logger.isAlive()) {
			// An interrupt ends a reader thread that is sleeping on an idle stream, and the thread
			// then closes its reader.
			m_logger.interrupt();
		}
		// Trying to stop the remote error console.
		if (m_errorConsole != null && m_errorConsole.isAlive()) {
			m_errorConsole.interrupt();
		}

		// Outside debug mode the child process is left running here.
		if (m_isDebug && m_process != null) {
			m_process.destroy();
		}
	}
}
