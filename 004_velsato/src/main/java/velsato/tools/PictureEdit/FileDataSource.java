package velsato.tools.PictureEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A data source based on a host file.
 *
 */
public final class FileDataSource extends EntryData {

  /**
   * The (host) file of this data source.
   */
  private File file;

  /**
   * Creates a new file data source.
   *
   * @param path  the full path of the file
   */
  public FileDataSource(String path) {

    file = new File(path);
  }

  /**
   * Creates a new file data source.
   *
   * @param handle  the file handle of the file
   */
  public FileDataSource(File handle) {

    file = handle;
  }

  @Override
  public final boolean exists() {

    // Each call asks the file system again; nothing is cached.
    return file.exists();
  }

  @Override
  public final InputStream openInputStream()
      throws IOException {

    // A missing file makes FileInputStream throw FileNotFoundException, an IOException. The caller
    // must close the stream.
    return new FileInputStream(file);
  }

  @Override
  public final OutputStream openOutputStream()
      throws IOException {

    // FileOutputStream creates the file or truncates existing content. The caller must close the
    // stream.
    return new FileOutputStream(file);
  }

}
