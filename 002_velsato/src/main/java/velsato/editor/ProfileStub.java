package velsato.editor;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import velsato.ide.DataTypeProperty;
import velsato.util.plugin.compiler.AbstractCompilerOption;
import velsato.util.plugin.linker.TargetList;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileIdentifier;

/**
 * a simple profile stub that only carries an identifier; all other
 * attributes are null
 *
 */
public final class ProfileStub extends Profile {
  /**
   * Creates a new ProfileStub object.
   *
   * @param manufacturerID
   * @param productID
   * @param versionID
   */
  public ProfileStub(String manufacturerID, String productID,
    String versionID) {
    // The identifier is the only state a stub carries. It is always set here, so equals can
    // dereference it without a null check.
    identifier = new ProfileIdentifier(manufacturerID, productID, versionID);
  }

  /**
   * Gets the simulatorID attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final String getSimulatorID() {
    // Every attribute getter in this class returns null rather than an empty value, so callers
    // handling a stub must check for null.
    return null;
  }

  /**
   * Gets the simulationFileType attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final String getSimulationFileType() {
    return null;
  }

  //--------------------------------------------------------------------------
  // Test opperations
  //--------------------------------------------------------------------------
  /**
   * Indicates wether some other object is "equal to" this one.
   *
   * @param profile  the object to compare with
   * @return         true if it is a profile with the same identifier
   */
  @Override
  public final boolean equals(Object profile) {
    if (profile == this) {
      return true;
    }

    // Any Profile qualifies, not only another stub. A stub and a full profile with the same
    // identifier therefore compare equal from the stub's side.
    if (profile instanceof Profile) {
      Profile p = (Profile) profile;
      // All other attributes are ignored. Two profiles with different settings but the same
      // identifier count as equal here.
      return identifier.equals(p.identifier);
    }

    return false;
  }

  //--------------------------------------------------------------------------
  // Data
  //--------------------------------------------------------------------------
  private static Vector libraryNameList() {
    // These list helpers return null, not an empty Vector. The public list getters pass that null
    // straight through.
    return null;
  }

  private static Vector standardLibraryNameList() {
    return null;
  }

  private static Vector optionalLibraryNameList() {
    return null;
  }

  /**
   * Gets the builtInAPI attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final String getBuiltInApi() {
    return null;
  }

  /**
   * Gets the binarySuffix attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final String getBinarySuffix() {
    return null;
  }

  /**
   * Gets the protocol attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final String getProtocol() {
    return null;
  }

  //--------------------------------------------------------------------------
  // IFormatProfile
  //--------------------------------------------------------------------------
  private static Vector formatFilterList() {
    return null;
  }

  /**
   * Gets the formatTypes attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final List getFormatTypes() {
    // Null rather than an empty list, so iterating the result without a check throws
    // NullPointerException.
    return null;
  }

  //--------------------------------------------------------------------------
  // ILinkProfile
  //--------------------------------------------------------------------------
  /**
   * Gets the linker options
   *
   * @return   null
   */
  @Override
  public final TargetList getLinkerOptions() {
    return null;
  }

  //--------------------------------------------------------------------------
  // ICompileProfile
  //--------------------------------------------------------------------------
  /**
   * Gets the compilerOptions attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final AbstractCompilerOption[] getCompilerOptions() {
    return null;
  }

  //--------------------------------------------------------------------------
  // IPropertyProfile
  //--------------------------------------------------------------------------
  /**
   * Gets the propertyGroups attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final Map getPropertyGroups() {
    return null;
  }

  /**
   * Gets the propertyMap attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final Map getPropertyMap() {
    return null;
  }

  /**
   * Gets a map entry
   *
   * @param id  the property id
   * @return    The propertyEntryAsString value - null
   */
  @Override
  public final String getPropertyEntryAsString(String id) {
    // Returns null for every id, whether or not such a property would exist on a full profile.
    return null;
  }

  /**
   * Gets the prop object
   *
   * @param id  the property id
   * @return    The propertyEntry value - null
   */
  @Override
  public final DataTypeProperty getPropertyEntry(String id) {
    return null;
  }

  //--------------------------------------------------------------------------
  // ILibraryProfile
  //--------------------------------------------------------------------------
  /**
   * Gets the formatFilters attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final List getFormatFilters() {
    // Yields null because formatFilterList always returns null.
    return formatFilterList();
  }

  /**
   * Gets the optionalLibraryName attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final List getOptionalLibraryName() {
    return optionalLibraryNameList();
  }

  /**
   * Gets the standardLibraryName attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final List getStandardLibraryName() {
    return standardLibraryNameList();
  }

  /**
   * Gets the libraryNames attribute of the ProfileStub object
   *
   * @return   null
   */
  @Override
  public final List getLibraryNames() {
    return libraryNameList();
  }
}
