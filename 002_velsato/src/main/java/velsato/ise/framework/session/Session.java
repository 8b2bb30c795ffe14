/*
 * Holds the context of one session: an id, a class loader, named directory paths, named libraries,
 * properties, a server port and a tab folder. The constructor first creates the class loader and
 * registers it with the image and resource-bundle factories. It then seeds the lib and lib.ext
 * directories from system properties when they are set. The directory and library maps keep the
 * first value stored for each name, so later calls cannot replace the seeded entries.
 * getNextFreePort reads a port range from preferences and probes ports by briefly binding a
 * ServerSocket.
 */
package velsato.ise.framework.session;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Iterator;

import velsato.editor.PreferencesProperties;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.tabfolder.DetachableTabFolder;
import velsato.util.library.Library;
import velsato.util.properties.IProperties;

/**
 * One session instance represents an own system context. It defines the
 * location of its configurations (libraries, files, properties, etc).
 */
public class Session {
	/**
	 * Stays null with the no-argument constructor until setId is called.
	 */
	private String sessionId;
	private SimClassLoader classLoader;
	/**
	 * Maps a directory name to its path string; setDirectory fills it and never overwrites an
	 * existing name.
	 */
	private Hashtable directories = new Hashtable();
	/**
	 * Maps a library name to its Library; a second library with the same name is ignored.
	 */
	private Hashtable libraries = new Hashtable();
	private Properties properties;
	/**
	 * Zero until setServerPort is called.
	 */
	private int serverPort;
	
	private DetachableTabFolder tabFolder; 
	
	
	public Session() {
		initClassLoaders();
		loadSystemDirectories();
	}

    public Session(String sessionId){
        this();
        this.sessionId = sessionId;
    }
    
    private void loadSystemDirectories(){
        String path;
        // An unset system property leaves its name unmapped, so getDirectory returns null for it.
        if((path = System.getProperty("lib.path")) != null) {
            setDirectory("lib", path);
        }
        
        String ext;
        if((ext = System.getProperty("lib.ext")) != null) {
            setDirectory("lib.ext", ext);
        }
    }

    private void initClassLoaders(){
		// The session's loader is built on top of the loader that loaded this class.
		classLoader = new SimClassLoader(getClass().getClassLoader());
		ImageLoaderFactory.setClassLoader("velsato.ise", classLoader);
		ResourceBundleFactory.setClassLoader("velsato.ise", classLoader);
	}
	
	public void setId(String id) {
		sessionId = id;
	}
	
	public String getId() {
		return sessionId;
	}
	
	public void addLibrary(Library library) {
		// The first library wins: adding two libraries named core keeps only the first one.
		if(!libraries.containsKey(library.getName())) {
			libraries.put(library.getName(), library);
		}
	}
	
	public Hashtable getLibraries() {
		return libraries;
	}
	
	public void setDirectory(String directoryName, String path) {
		// Because an existing name is kept, a directory seeded from lib.path in the constructor
		// cannot be changed here.
		if(!directories.containsKey(directoryName)) {
			directories.put(directoryName, path);
		}
	}
	
	public String getDirectory(String directoryName) {
		return (String)directories.get(directoryName);
	}
	
	
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
		// Also publishes the port as the server_port system property, as a decimal string.
		System.setProperty("server_port", "" + serverPort);
	}
	
	public int getServerPort() {
		return serverPort;
	}
	
	public SimClassLoader getSimClassLoader() {
		return classLoader;
	}

	public DetachableTabFolder getTabFolder() {
		return tabFolder;
	}

	public void setTabFolder(DetachableTabFolder tabFolder) {
		this.tabFolder = tabFolder;
	}
	
	public int getNextFreePort(int port)  {
		// The range comes from the "velsato.ise" preferences and defaults to 6666..9999.
		IProperties pref = new PreferencesProperties("velsato.ise");
		int min = pref.getInt("port.min", 6666);
		int max = pref.getInt("port.max", 9999);
		return getNextFreePort(port, min, max);			
	}
	
	/**
	 * return next free port
	 * if port is between min and max, check first passed port
	 */
	public int getNextFreePort(int port, int min, int max)  {
		// Clamps the requested port into min..max before the first probe; with the default range,
		// 5000 becomes 6666 and 12000 becomes 9999.
		int testPort = port;
		if(testPort < min) testPort = min;
		if(testPort > max) testPort = max;
		try {
			// Binding a socket and closing it at once shows that the port was free at that moment.
			ServerSocket socket = new ServerSocket(testPort);
			socket.close();
			return testPort;
		} catch (IOException e) {
			// If the clamped port is taken, the whole range is scanned upward from min and the
			// first port that binds is returned. If nothing binds, or the loop is empty because
			// min exceeds max, the caller's original unclamped port is returned.
			for(int i = min; i <= max; i++) {
				try {
					ServerSocket socket = new ServerSocket(i);
					socket.close();
					return i;
				} catch (IOException ex) {
					// port is not free, try next one
				}
			}
		}
		// no free port found in range
		return port;
	}

	
	@Override
	public String toString() {
		String str = "Id         : " + getId() + "\n" +
				     "Server Port: " + getServerPort() + "\n" +
				     "Classloader: " + getSimClassLoader() + "\n" + 
				     "Directories \n";

		// Each directory entry prints as name=path through the entry's toString; Hashtable
		// iteration order is not sorted.
		for (Iterator iter = directories.entrySet().iterator(); iter.hasNext();) {
			str += "    Entry:" + iter.next() + "\n";			
		}
		str += "Libraries \n";
		for (Iterator iter = libraries.values().iterator(); iter.hasNext();) {
			Library library = (Library) iter.next();
			str = str
					+ "    Path: " + library.getPath() + "\n"
					+ "    Name: " + library.getName() + "\n";
		}
		str += "Properties: "+properties+"\n";
		return str;
	}
}
