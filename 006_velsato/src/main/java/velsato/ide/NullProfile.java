package velsato.ide;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import velsato.util.plugin.compiler.AbstractCompilerOption;
import velsato.util.plugin.linker.TargetList;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileIdentifier;

/**
 * Profile that carries only an identifier; every lookup returns null, so callers must check
 * results before use, as LibraryPage does.
 */
public final class NullProfile extends Profile {

	/**
	 * The identifier is the only state this profile holds.
	 */
	public NullProfile(String name, String version, String platform) {
		super();
		identifier = new ProfileIdentifier(name, version, platform);
	}

	public final String getSimulatorID() {
		return null;
	}

	public final String getSimulationFileType() {
		return null;
	}

	/**
	 * Equal to any Profile with the same identifier, not only to another NullProfile.
	 */
	public final boolean equals(Object o) {
		return o == this || (o instanceof Profile && identifier.equals(((Profile)o).identifier));
	}

	public final Map getPropertyGroups () {
		return null;
	}

	public final Map getPropertyMap () {
		return null;
	}

	public final List getLibraryNames() {
		return nullLibraryNames();
	}

	private static Vector nullLibraryNames() {
		return null;
	}

	public final List getStandardLibraryName() {
		return nullStandardLibraryNames();
	}

	private static Vector nullStandardLibraryNames() {
		return null;
	}

	public final List getOptionalLibraryName() {
		return nullOptionalLibraryNames();
	}

	private static Vector nullOptionalLibraryNames() {
		return null;
	}

	public final String getBuiltInApi() {
		return null;
	}

	public final String getBinarySuffix() {
		return null;
	}

	public final String getProtocol() {
		return null;
	}

	public final AbstractCompilerOption[] getCompilerOptions() {
		return null;
	}

	public final List getFormatFilters() {
		return nullFormatFilters();
	}

	private static Vector nullFormatFilters() {
		return null;
	}

	public final List getFormatTypes() {
		return null;
	}

	public final TargetList getLinkerOptions() {
		return null;
	}

	public final String getPropertyEntryAsString(String key) {
		return null;
	}

	public final DataTypeProperty getPropertyEntry(String key) {
		return null;
	}
}
