/*
 * Keeps one shared registry of platform libraries loaded from a directory, keyed by library name,
 * and answers queries over the simulation environments they contain. Callers obtain the instance
 * through create, fill it with loadPlatfromLibraries, and then list all environments per library
 * or select those compatible with a profile.
 */
package velsato.util.simulation;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import velsato.util.library.LibraryException;
import velsato.util.library.PlatformLibrary;
import velsato.util.library.PlatformLibraryFilter;
import velsato.util.profile.Profile;

public class SimulationPlatformManager {

	private HashMap platformLibs = new HashMap();
	private static SimulationPlatformManager platformManager;

	private SimulationPlatformManager() {

	}

	/**
	 * Creates the single instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static SimulationPlatformManager create() {

		if (platformManager != null) {
			return platformManager;
		}

		platformManager = new SimulationPlatformManager();

		return platformManager;
	}

	public void loadPlatfromLibraries(String specPath) {

		File spec = new File(specPath);

		String[] libs;
		PlatformLibrary tmpLib;

		// A path that is missing or is not a directory loads nothing and leaves the map unchanged.
		if (spec.isDirectory() && spec.exists()) {

			libs = spec.list(new PlatformLibraryFilter());

			for (int i = 0, n = libs.length; i < n; i++) {
				String name = libs[i];

				tmpLib = new PlatformLibrary();
				String path = spec + File.separator + name;

				try {
					// When a library fails to load, its stack trace is printed and it is skipped.
					// A library whose name matches one already loaded replaces it.
					tmpLib.load(path);
					this.platformLibs.put(tmpLib.getName(), tmpLib);

				} catch (LibraryException e) {
					e.printStackTrace();
				}

			}
		}
	}

	public HashMap getPlatformLibraries() {
		return this.platformLibs;
	}

	public HashMap getAllSimulationEnvironments() {

		PlatformLibrary tmpLib;
		HashMap result = new HashMap();

		for (Iterator platformLibIt = this.platformLibs.values().iterator(); platformLibIt.hasNext();) {

			tmpLib = (PlatformLibrary) platformLibIt.next();
			// Each value is the collection of one library's environments, keyed by that library's
			// name.
			result.put(tmpLib.getName(), tmpLib.getSimulationEnvironments().values());
		}
		return result;
	}

	/**
	 * Returns a hashtable of compatible simulation environments
	 * 
	 * @param profile
	 * @return the compatible simulation environments by name
	 */
	public Hashtable getCompatibleSimulationEnvironments(Profile profile) {

		SimulationEnvironment tmpSPEnv;
		PlatformLibrary tmpLib;
		Hashtable result = new Hashtable();

		for (Iterator platformLibIt = this.platformLibs.values().iterator(); platformLibIt.hasNext();) {

			tmpLib = (PlatformLibrary) platformLibIt.next();

			for (Iterator il = tmpLib.getSimulationEnvironments().values().iterator(); il.hasNext();) {
				tmpSPEnv = (SimulationEnvironment) il.next();
				if (tmpSPEnv.isCompatibleTo(profile)) {
					// Results from all libraries share one table keyed by environment name, so a
					// later environment with the same name replaces an earlier one.
					result.put(tmpSPEnv.getName(), tmpSPEnv);
				}
			}
		}
		return result;
	}

}
