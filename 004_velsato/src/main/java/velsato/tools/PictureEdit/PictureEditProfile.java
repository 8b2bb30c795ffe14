/*
 * Supplies a Profile whose only state is the identifier built in the constructor from three parts.
 * Equality depends on that identifier alone. Every query method returns null, so callers must
 * accept null for simulator, file-type, library, compiler, linker, format and property lookups.
 * The four list getters go through private static helpers that also return null.
 */
package velsato.tools.PictureEdit;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import velsato.util.plugin.compiler.AbstractCompilerOption;
import velsato.util.plugin.linker.TargetList;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileIdentifier;

/**
 * The profile for the Picture Editor
 *
 */
public final class PictureEditProfile extends Profile {

  /**
   * Creates a new profile object with the given identifier parts.
   *
   * @param profileName  the profile name
   * @param date  the second identifier part
   * @param platform  the third identifier part
   */
  public PictureEditProfile(String profileName, String date, String platform) {
    // equals calls identifier.equals, so this field must be set before any comparison.
    identifier = new ProfileIdentifier(profileName, date, platform);
  }


  @Override
  public final String getSimulatorID() {
    return null;
  }


  @Override
  public final String getSimulationFileType() {
    return null;
  }


  @Override
  public final boolean equals(Object obj) {
    // Any Profile, not only this class, is equal when its identifier is equal; null and
    // non-Profile objects give false.
    if (obj == this)
      return true;
    else if (obj instanceof Profile) {
      Profile profile = (Profile) obj;

      return identifier.equals(profile.identifier);

    } else
      return false;
  }


  /**
   * Returns null, as do the other three private helpers; getLibraryNames passes this result on
   * unchanged.
   */
  private static Vector libraryNames() {

    return null;
  }

  private static Vector standardLibraryNames() {

    return null;
  }

  private static Vector optionalLibraryNames() {

    return null;
  }


  @Override
  public final String getBuiltInApi() {

    return null;
  }


  @Override
  public final String getBinarySuffix() {
    return null;
  }


  @Override
  public final String getProtocol() {

    return null;
  }

  private static Vector formatFilters() {

    return null;
  }

  @Override
  public final List getFormatTypes() {

    return null;
  }


  @Override
  public final TargetList getLinkerOptions() {

    return null;
  }


  @Override
  public final AbstractCompilerOption[] getCompilerOptions() {

    return null;
  }

  @Override
  public final Map getPropertyGroups() {
    return null;
  }


  @Override
  public final Map getPropertyMap() {
    return null;
  }


  @Override
  public final String getPropertyEntryAsString(String key) {
    return null;
  }


  @Override
  public final PropertyEntry getPropertyEntry(String key) {
    return null;
  }

  @Override
  public final List getFormatFilters() {
    List formatFilters;

    // The helper's Vector result is returned as a List; with the helper shown, the value passed on
    // is null.
    formatFilters = formatFilters();
    return formatFilters;
  }

  @Override
  public final List getOptionalLibraryName() {

    List libraryNames;

    libraryNames = optionalLibraryNames();

    return libraryNames;
  }

  @Override
  public final List getStandardLibraryName() {

    List libraryNames;

    libraryNames = standardLibraryNames();

    return libraryNames;
  }

  @Override
  public final List getLibraryNames() {
    List libraryNames;

    libraryNames = libraryNames();

    return libraryNames;
  }

}
