/*
 * Holds one simulation's settings: an id, a name, an environment path that is split into a library
 * part and an environment part, a list of project library descriptions, and a table of
 * per-VM-component settings keyed by component id. SimulationConfigurationMapper fills it from XML
 * and writes it back out. The getters for the table and the list return the live objects, so a
 * caller that changes them changes this configuration. The mapper's reader puts entries straight
 * into that table.
 */
package velsato.util.simulation.configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SimulationConfiguration {

	private String id;
	private String name;
	private String simulationEnvironmentPath;
	private String simulationEnvironmentLibraryName;
	private String simulationEnvironmentName;
	/**
	 * Raw Hashtable keyed by getVmComponentId(). Hashtable rejects null keys and values, so a
	 * component configuration with a null id cannot be stored.
	 */
	private Hashtable vmComponentConfigurations;
	private List projectLibraryDescriptions = new ArrayList();

	public SimulationConfiguration() {
		vmComponentConfigurations = new Hashtable();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getProjectLibraryDescriptions() {
		return projectLibraryDescriptions;
	}

	public void setProjectLibraryDescriptions(List projectLibraryDescriptions) {
		this.projectLibraryDescriptions = projectLibraryDescriptions;
	}

	/**
	 * The first configuration added for an id wins, and later ones with the same id are dropped
	 * without notice. A null component id makes containsKey throw NullPointerException.
	 */
	public void addVmComponentConfiguration(
			final VmComponentConfiguration vmComponentConfiguration) {
		// Make sure we only keep one configuration for each VM component!
		if (!vmComponentConfigurations.containsKey(vmComponentConfiguration
				.getVmComponentId())) {
			this.vmComponentConfigurations.put(vmComponentConfiguration
					.getVmComponentId(), vmComponentConfiguration);
		}
	}

	public VmComponentConfiguration getVmComponentConfiguration(
			final String vmComponentId) {
		return (VmComponentConfiguration) vmComponentConfigurations
				.get(vmComponentId);
	}

	/**
	 * Returns the live table. Code that puts into it directly skips the one-per-id check, so a
	 * later put with the same id replaces the earlier entry.
	 */
	public Hashtable getVmComponentConfigurations() {
		return vmComponentConfigurations;
	}

	/**
	 * Splits at the last '/', or at the last File.separator if there is no '/'. For example,
	 * "lib/env" gives slashIndex 3, library "lib" and name "env". If there is no separator, or it
	 * is the first or last character, both derived fields keep their earlier values rather than
	 * being cleared. A null path throws NullPointerException.
	 */
	public void setSimulationEnvironmentPath(String simulationEnvironmentPath) {
		this.simulationEnvironmentPath = simulationEnvironmentPath;
		int slashIndex = simulationEnvironmentPath.lastIndexOf("/");
		if (slashIndex == -1) {
			slashIndex = simulationEnvironmentPath
					.lastIndexOf(File.separator);
		}
		if (slashIndex > 0 && simulationEnvironmentPath.length() > slashIndex+1) {
			this.simulationEnvironmentLibraryName = simulationEnvironmentPath
					.substring(0, slashIndex);
			this.simulationEnvironmentName = simulationEnvironmentPath
					.substring(slashIndex + 1);
		}
	}

	public String getSimulationEnvironmentPath() {
		return simulationEnvironmentPath;
	}

	public String getSimulationEnvironmentLibraryName() {
		return simulationEnvironmentLibraryName;
	}

	public String getSimulationEnvironmentName() {
		return simulationEnvironmentName;
	}

	public String toString() {
		String retVal = "";
		retVal += "Id                                 : " + getId() + "\n";
		retVal += "Name                               : " + getName() + "\n";
		retVal += "Simulation environment library name: "
			+ this.getSimulationEnvironmentLibraryName() + "\n";
		retVal += "Simulation environment name        : "
			+ this.getSimulationEnvironmentName() + "\n";
		retVal += "Simulation environment path        : "
			+ this.getSimulationEnvironmentPath() + "\n";
		retVal += "Vm componenten configuration       \n";
		// Components are printed in Hashtable iteration order, not in the order they were added.
		for (Iterator vmComponentConfigurationIt = vmComponentConfigurations.values()
				.iterator(); vmComponentConfigurationIt.hasNext();) {
			final VmComponentConfiguration vmComponentConfiguration = 
				(VmComponentConfiguration) vmComponentConfigurationIt.next();
			retVal += vmComponentConfiguration.toString() + "\n";
		}
		return retVal;
	}

}
