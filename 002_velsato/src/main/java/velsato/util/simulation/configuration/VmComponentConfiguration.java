/*
 * Holds the settings of one VM component: its id, the project file location, directory and name,
 * an application storage directory, and debug port, memory and mode.
 * VmComponentConfigurationMapper reads and writes the id, the project fields and the storage
 * directory. The debug fields are not mapped there, so after parsing they keep the defaults set
 * here. Each has-method decides "set" by its own rule, shown on the fields below.
 */
package velsato.util.simulation.configuration;

public class VmComponentConfiguration {
	
	private String vmComponentId;
	private String projectFileLocation;
	private String projectFileDir;
	private String vmApplicationStorageDirectory;
	/**
	 * Defaults to 8000, so hasDebugPort is true unless a negative port is set.
	 */
	private int debugPort = 8000;
	/**
	 * The empty default makes hasDebugMemory false until a non-empty value is set.
	 */
	private String debugMemory = "";
	/**
	 * Defaults to 0, which hasDebugMode treats as off.
	 */
	private int debugMode = 0;
	private String projectFileName;
	

	public VmComponentConfiguration() {
		super();
	}

	public VmComponentConfiguration(String vmComponentId) {
		super();
		this.vmComponentId = vmComponentId;
	}

	public void setVmComponentId(String vmComponentId) {
		this.vmComponentId = vmComponentId;
	}

	public String getVmComponentId() {
		return vmComponentId;
	}

	public void setProjectFileLocation(String projectFileLocation) {
		this.projectFileLocation = projectFileLocation;
	}

	public String getProjectFileLocation() {
		return projectFileLocation;
	}

	public void setProjectFileDir(String projectFileDir) {
		this.projectFileDir = projectFileDir;
	}

	public String getProjectFileDir() {
		return projectFileDir;
	}	
	
	public void setProjectFileName(String projectFileName) {
		this.projectFileName = projectFileName;
	}

	public String getProjectFileName() {
		return projectFileName;
	}	
	
	public void setVmApplicationStorageDirectory(
			String vmApplicationStorageDirectory) {
		this.vmApplicationStorageDirectory = vmApplicationStorageDirectory;
	}

	public String getVmApplicationStorageDirectory() {
		return vmApplicationStorageDirectory;
	}

	public void setDebugPort(int debugPort) {
		this.debugPort = debugPort;
	}

	public int getDebugPort() {
		return debugPort;
	}
	
	/**
	 * Zero and every positive value count as a port; only negative values mean none.
	 */
	public boolean hasDebugPort() {
		if (debugPort > -1) {
			return true;
		}
		return false;
	}	

	public void setDebugMode(int debugMode) {
		this.debugMode = debugMode;
	}

	public int getDebugMode() {
		return debugMode;
	}

	public boolean hasDebugMode() {
		// Only values above 0 count as a debug mode.
		if (debugMode > 0) {
			return true;
		}
		return false;
	}	
	
	public void setDebugMemory(String debugMemory) {
		this.debugMemory = debugMemory;
	}

	public String getDebugMemory() {
		return debugMemory;
	}

	public boolean hasDebugMemory() {
		// Null and the empty string both count as no debug memory.
		if (debugMemory != null && debugMemory.length() > 0) {
			return true;
		}
		return false;
	}		
	
	public String toString() {
		String retVal = "";
		retVal += "    VmComponent id          : " + getVmComponentId() + "\n"; 
		retVal += "    Project file location: " + getProjectFileLocation() + "\n"; 
		retVal += "    Project file dir     : " + getProjectFileDir() + "\n"; 
		retVal += "    Project file name    : " + getProjectFileName() + "\n"; 
		retVal += "    VmApp storage dir    : " + getVmApplicationStorageDirectory() + "\n";
		retVal += "    Debug port           : " + getDebugPort() + "\n"; 
		retVal += "    Debug memory         : " + getDebugMemory() + "\n";
		retVal += "    Debug mode           : " + getDebugMode() + "\n";
		return retVal;
	}
}
