package velsato.util.library.entry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is the baseclass for all handler of data of entries.
 * <p>
 *
 * The data can be a local file or zipped or
 * remote (accessed via TCP/IP).
 *
 * @see ZipData
 */
public abstract class AbstractData {
  /**
   * Checks the existence of the data.
   *
   * @return <code>true</code> if data exists,
   * <code>false</code> otherwise.
   */
  public abstract boolean internal_exists();

  /**
   * Removes the data from persistent storage.
   */
  public abstract void internal_remove();

  /**
   * Tells the AbstractData to disconnect from the current
   * data container.
   * For example this method can be used to "unlock" a file,
   * for windows operating systems.
   *
   * @throws IOException if the disconnection from the data
   *   container failed.
   */
  public abstract void disconnect()
    throws IOException;

  /**
   * Creates a readable input stream to the data.
   *
   * @return an input stream to the data.
   *
   * @throws IOException if the stream cannot be opened.
   */
  public abstract InputStream internal_getInputStream()
    throws IOException;

  /**
   * Creates a writable output stream to the data.
   *
   * @return an output stream to the data.
   *
   * @throws IOException if the stream cannot be opened.
   */
  public abstract OutputStream internal_getOutputStream()
    throws IOException;
}
