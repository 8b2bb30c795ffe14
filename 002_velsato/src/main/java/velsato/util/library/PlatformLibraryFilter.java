/*
 * Accepts file names containing "_platform.jar" anywhere, not only at the end.
 */
package velsato.util.library;

import java.io.File;
import java.io.FilenameFilter;

public class PlatformLibraryFilter implements FilenameFilter {

  public boolean accept(File dir, String name) {
    return name.contains(PlatformLibrary.PLATFORM_LIBRARY_NAME_SUFFIX);
  }

}
