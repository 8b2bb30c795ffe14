package velsato.util.library.entry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstracts data which is stored in a file.
 * <p>
 *
 * This is the simple local and plain file.
 *
 * @see AbstractData
 */
public class FileData
  extends AbstractData {
  private File m_file;

  public FileData(String pathName) {
    m_file = new File(pathName);
  }

  public FileData(File f) {
    m_file = f;
  }

  public boolean internal_exists() {
    return m_file.exists();
  }

  public void internal_remove() {
    m_file.delete();
  }

  /**
   * This class holds only a File and no open handle, so there is nothing to release.
   */
  public void disconnect()
    throws IOException {
  }

  public InputStream internal_getInputStream()
    throws IOException {
    return new FileInputStream(m_file);
  }

  public OutputStream internal_getOutputStream()
    throws IOException {
    // FileOutputStream truncates an existing file and creates a missing one.
    return new FileOutputStream(m_file);
  }
}
