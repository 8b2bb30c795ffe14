package velsato.util.library.entry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import velsato.util.library.LibraryException;

/**
 * The class ZipManager manages zipfiles and their contents
 * <p>
 *
 * The zipfile can be managed using streams.
 * The read (load) access reads the whole jar/zipfile
 * into the buffered memory of the virtual machine.
 * The write (save) access writes the buffered memory into
 * the jar/zipfile.
 *
 * When the zipfile is opened or changed, all entries are
 * loaded into the vm. When these entries are closed
 * or changed, the zipfile is flushed and stored into the jar/zipfile.
 *
 * @see ZipFile
 * @see ZipData
 */
public class ZipManager {

  /**
   * Loads all streams of the zip file and stores
   * them in the vm.
   *
   * @param fileName the complete file name of the zip file
   *
   * @return a map which includes all names as keys and
   *   byte-arrays as data of all entries of the jar/zipfile.
   */
  private static Map loadAll(String fileName)
    throws LibraryException {
    File zipFile = null;
    ZipFile jarFile = null;
    Map map = null;

    zipFile = new File(fileName);
    // A missing archive is an error, and so is an existing file that cannot be opened as a zip,
    // unless it is empty: a new, still empty archive reads as an empty map.
    if (!zipFile.exists())
      throw new LibraryException(
          "File don't exist: " + zipFile.getAbsolutePath());

    // Check that the file can be opened as a zip file
    try {
      // The first open only tests whether the file is a valid zip; the entries are read after
      // reopening.
      jarFile = new ZipFile(zipFile);
    } catch (Exception e) {
      if (zipFile.length() != 0)
        throw new LibraryException(e);
      return new HashMap(); // A new, empty archive
    }
    try {
      // Close the ZipFile to free the handle
      jarFile.close();
    } catch (IOException e) {
    }

    try {
      // Fill our map
      // Reopen the ZipFile for normal use
      jarFile = new ZipFile(zipFile);
      // One map slot per entry; the key is the entry name and the value is its full content.
      map = new HashMap(jarFile.size());
      Enumeration entries = jarFile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        InputStream in = jarFile.getInputStream(entry);
        byte[] content = new byte[(int) entry.getSize()];
        // read() may return fewer bytes than requested
        int offset = 0;
        int count;
        // The loop stops once the array is full or the stream ends. If it ends early, the
        // remaining bytes stay zero.
        while (offset < content.length
            && (count = in.read(content, offset, content.length - offset)) > 0)
          offset += count;
        map.put(entry.getName(), content);
        in.close();
      }
    } catch (Exception e) {
      throw new LibraryException(e);
    } finally {
      // Close the ZipFile to free the handle
      try {
        jarFile.close();
      } catch (IOException e) {
      }
    }

    return map;
  }

  /**
   * Saves the map to the zip file.
   *
   * @param fileName the complete file name of the zip file
   * @param map a map which includes all names as keys and
   *   byte-arrays as data which are stored in the jar/zipfile.
   */
  private static void saveAll(String fileName, Map map)
    throws LibraryException {

    // the zip file must already exist
    File file = null;

    file = new File(fileName);
    // The archive must already exist; this method never creates it.
    if (!file.exists())
      throw new LibraryException(
          "File don't exist: " + file.getAbsolutePath());

    // Now write the map into the zip file
    Set keys = map.keySet();
    ZipOutputStream out = null;

    try {
      // FileOutputStream truncates the archive, so its new content is exactly the map. Entries
      // missing from the map are dropped, only names and bytes are kept, and the order follows the
      // map's iteration.
      out = new ZipOutputStream(new FileOutputStream(file));
      Iterator keysIterator = keys.iterator();
      while (keysIterator.hasNext()) {
        String name = (String) keysIterator.next();
        byte[] contents = (byte[]) map.get(name);
        try {
          // Add ZIP entry to output stream.
          out.putNextEntry(new ZipEntry(name));
          // Transfer bytes from the file to the ZIP file
          out.write(contents);
        } catch (IOException e) {
          // Wrapped here and wrapped again by the outer catch.
          throw new LibraryException(e);
        }
      }
    } catch (Exception e) {
      throw new LibraryException(e);
    } finally {
      try {
        // Close the stream.
        if (out != null)
          out.close();
      } catch (IOException e) {
        throw new LibraryException(e);
      }
    }
  }

  /**
   * Creates an InputStream to an entry of the ZipFile.
   *
   * @param zipFileName the filename and path of the zip file
   * @param fileName the entry of the zipfile to be read with the
   *   input stream.
   */
  public static InputStream getInputStream(
      String zipFileName, String fileName)
    throws IOException {
    File zipFile = null;
    zipFile = new File(zipFileName);
    // A missing archive fails with IOException before anything is loaded.
    if (!zipFile.exists())
      throw new IOException(
          "File don't exist: " + zipFile.getAbsolutePath());

    Map map = null;
    try {
      // The whole archive is read into memory to serve a single entry.
      map = loadAll(zipFileName);
      byte[] contents = (byte[]) map.get(fileName);
      if (contents == null)
        throw new IOException("Entry don't exist: " + fileName);
      InputStream in =
        new ByteArrayInputStream(contents);
      return in;
    } catch (LibraryException e) {
    }

    // Return Dummy-Stream
    // if something goes wrong and return no stream.
    return new InputStream() {
      public final int read() throws IOException {
        throw new IOException("Zip file could not be read: " + zipFileName);
      }
    };
  }

  /**
   * Creates an OutputStream to an entry of the ZipFile.
   *
   * @param zipFileName the filename and path of the zip file
   * @param entryName the entry of the zipfile to be written
   *   with the output stream.
   */
  public static OutputStream getOutputStream(
      String zipFileName, String entryName)
    throws IOException {

    // Bytes are buffered in memory. Closing the stream reloads the archive, replaces the entry and
    // rewrites every entry. zipFileName and entryName are captured by this anonymous class, so
    // they must stay unassigned.
    OutputStream out = new ByteArrayOutputStream() {
      public final void close()
        throws IOException {
        // Load all first
        // and store the new stream after we store
        // all old streams

        byte[] contents = null;
        contents = toByteArray();

        try {
          Map map = null;
          map = loadAll(zipFileName);
          // Erase the old entry (if available)
          Set keys = map.keySet();
          Iterator keysIterator = keys.iterator();
          while (keysIterator.hasNext()) {
            String name = (String) keysIterator.next();
            // The loop breaks right after map.remove, so the iterator is never advanced after the
            // map was changed.
            if (name.equals(entryName)) {
              map.remove(name);
              break;
            }
          }
          // Now add the new entry
          map.put(entryName, contents);
          // Rewrite the whole zip file
          saveAll(zipFileName, map);
        } catch (LibraryException e) {
          throw new IOException(e);
        }
      }
    };
    return out;
  }

  /**
   * Removes an entry from the ZipFile.
   *
   * @param zipFileName the filename and path of the zip file
   * @param fileName the entry of the zipfile to be removed
   *   from the entry-list of the zipfile.
   */
  public static void remove(String zipFileName, String fileName)
    throws LibraryException {

    // Throws if the archive does not exist.
    Map map = loadAll(zipFileName);
    // Erase the old entry (if available)
    Set keys = map.keySet();
    Iterator keysIterator = keys.iterator();
    while (keysIterator.hasNext()) {
      String name = (String) keysIterator.next();
      // Breaking right after map.remove keeps the iterator from being advanced over a changed map.
      if (name.equals(fileName)) {
        map.remove(name);
        break;
      }
    }
    // Rewrite the whole zip file
    saveAll(zipFileName, map);
  }

  /**
   * Checks the existence of an entry in the ZipFile.
   *
   * @param zipFileName the filename and path of the zip file
   * @param fileName the entry of the zipfile to checked if
   *   it exists.
   *
   * @return <code>true</code> if the zip file exists and contains
   *   the named entry; <code>false</code> otherwise.
   */
  public static boolean existsByLoadingAll(String zipFileName, String fileName) {

    boolean found = false;
    try {
      // Every entry's content is loaded just to check one name. Any load failure answers false.
      Map map = loadAll(zipFileName);
      // Look for the entry
      Set keys = map.keySet();
      Iterator keysIterator = keys.iterator();
      while (keysIterator.hasNext()) {
        String name = (String) keysIterator.next();
        if (name.equals(fileName)) {
          found = true;
          break;
        }
      }
    } catch (LibraryException e) {
    }

    return found;
  }

  /**
   * Checks the existence of an entry in the ZipFile
   * but reads the content of the zip file using
   * the ZipFile class.
   *
   * @param zipFileName the filename and path of the zip file
   * @param fileName the entry of the zipfile to be checked if
   *   it exists.
   *
   * @return <code>true</code> if the zip file exists and contains
   *   the named entry; <code>false</code> otherwise.
   */
  public static boolean exists(String zipFileName, String fileName) {

    boolean found = false;
    File zipFile = null;
    ZipFile jarFile = null;

    zipFile = new File(zipFileName);
    // A missing file, or one that is not a valid zip, answers false instead of failing.
    if (!zipFile.exists())
      return false;

    // Check that the file can be opened as a zip file
    try {
      jarFile = new ZipFile(zipFile);
    } catch (Exception e) {
      return false;
    }
    try {
      // Close the ZipFile to free the handle
      jarFile.close();
    } catch (IOException e) {
    }

    try {
      // Reopen the ZipFile and look up the entry
      jarFile = new ZipFile(zipFile);
      // getEntry looks the name up in the zip directory without reading any content.
      ZipEntry  entry = jarFile.getEntry(fileName);
      found = entry != null;
    } catch (Exception e) {
      // not readable: the entry counts as missing
    } finally {
      // Close the ZipFile to free the handle
      try {
        jarFile.close();
      } catch (IOException e) {
      }
    }
    return found;
  }
}
