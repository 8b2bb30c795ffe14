package velsato.ide;

import java.io.File;
import java.io.FileFilter;

/**
 * This filter accepts all file names which contains one of the names.
 */
public final class PathFilter implements FileFilter {

  /**
   * The names for accepting files.
   */
  private String[] names;

  /**
   * Constructor which takes an array of names for checking.
   *
   * @param page The owning preference page.
   * @param names An array of names for checking.
   */
  public PathFilter(final PathPreferencePage page, final String[] names) {
    // The page argument is not stored.
    this.names = names;
  }

  /**
   * Constructor which takes one name for checking.
   *
   * @param page The owning preference page.
   * @param name The name for checking.
   */
  public PathFilter(final PathPreferencePage page, final String name) {
    this.names = new String[]{name};
  }

  /**
   * This method is called for checking filenames.
   *
   * @return <code>true</code> if the file is accepted, <code>false</code> otherwise.
   */
  public final boolean accept(final File pathname) {
    for (int i = 0; i < this.names.length; i++) {
      // Case-insensitive substring match anywhere in the name, so "lib" matches "MyLibrary.txt".
      // An empty names array accepts nothing.
      if (pathname.getName().toLowerCase().indexOf(this.names[i].toLowerCase()) >= 0) {
        return true;
      }
    }

    return false;
  }
}
