package velsato.util.library.entry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.library.LibraryException;

/**
 * Abstracts data which is stored in a jar/zip file.
 * <p>
 *
 * This data type is used to store several entries
 * in one jar/zip file.
 * All entries are managed by the ZipManager class.
 *
 * @see AbstractData
 * @see ZipManager
 */
public class ZipData
  extends AbstractData {
  /**
   * The archive path plus the entry name identify one entry. Every call goes through ZipManager,
   * which reads the whole archive again each time.
   */
  private String m_fileName;
  private String m_entryName;

  public ZipData(String zipFileName, String fileName) {
    m_fileName = zipFileName;
    m_entryName = fileName;
  }

  public boolean internal_exists() {
    return ZipManager.exists(m_fileName, m_entryName);
  }

  public void internal_remove() {
    try {
      ZipManager.remove(m_fileName, m_entryName);
    } catch (LibraryException e) {
    }
  }

  public void disconnect()
    throws IOException {
  }

  public InputStream internal_getInputStream()
    throws IOException {
    return ZipManager.getInputStream(
        m_fileName, m_entryName);
  }

  /**
   * Written bytes reach the archive only when the returned stream is closed.
   */
  public OutputStream internal_getOutputStream()
    throws IOException {
    return ZipManager.getOutputStream(
        m_fileName, m_entryName);
  }
}
