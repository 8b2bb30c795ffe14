package velsato.util.library.entry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ImageStream;
import velsato.util.library.LibraryException;
import velsato.util.library.container.AbstractContainer;

/**
 * Entries describe the attributes of entries.
 * <p>
 *
 * An entry consists of the following attributes:<ul>
 * <li>container (AbstractContainer): a reference to the parent container
 * <li>type (int): the type of the entry (local, file or remote)
 * <li>path (String): the filepath or zipfilepath of the entry.
 *     For local entries this path is relative to the container path
 * <li>name (String): the name of the entry.
 *     Normally the same as the simple path
 * <li>icon (String): the path to the icon
 *</ul>
 *
 * The data of the icon must be stored in the same
 * directory/zipfile.
 *
 * @see Library
 */
public class Entry {

  public static final int TYPE_LOCAL = 0;
  public static final int TYPE_FILE = 1;
  public static final int TYPE_REMOTE = 2;

  private static final String LIBRARY_ENTRY_SEPARATOR = "/";

  private AbstractContainer m_container;
  private String m_name;
  private String m_path;
  private String m_icon;
  private ImageStream m_iconImageStream;

  private AbstractData m_data;
  private int m_type;

  /**
   * New entries start as TYPE_LOCAL, so the path is read relative to the container until setType
   * changes it. Name, icon and data stay null until set, and exists() and the stream getters need
   * setData first.
   */
  public Entry(AbstractContainer c, String path) {
    m_type = TYPE_LOCAL;
    m_container = c;
    m_path = path;
  }

  public AbstractContainer getContainer() {
    return m_container;
  }

  public String getPath() {
    return m_path;
  }

  /**
   * Only local entries are joined to the container path with "/": a container path "lib" and entry
   * path "a.txt" give "lib/a.txt". File and remote paths come back unchanged.
   */
  public String getAbsolutePath() {
    if (m_type == TYPE_LOCAL)
      return m_container.getPath() + LIBRARY_ENTRY_SEPARATOR + m_path;
    return m_path;
  }

  public void setData(AbstractData data) {
    m_data = data;
  }

  public AbstractData p_getData() {
    return m_data;
  }

  /**
   * Each setter writes the whole container content at once, so a rename is persisted immediately.
   */
  public void setName(String name)
    throws LibraryException {
    m_name = name;
    m_container.saveContent(); // save rename
  }

  public String getName() {
    return m_name;
  }

  public void setIcon(String iconPath)
    throws LibraryException {

    m_icon = iconPath;
    // The icon is loaded before the container is saved. If it cannot be read, the previously
    // loaded image stays in place.
    readIconImageStream(m_icon);
    m_container.saveContent(); // save new icon path
  }

  public String getIcon() {
    return m_icon;
  }

  /**
   * Loaded lazily. While the field stays null, every call tries the read again.
   */
  public ImageStream getIconImageStream() {
    if (m_iconImageStream == null) {
      if (m_icon != null)
        readIconImageStream(m_icon);
    }
    return m_iconImageStream;
  }

  private void readIconImageStream(String name) {
    try {
      m_iconImageStream = new ImageStream(name,
          -1, null);
    } catch (Exception e) {
      // an unreadable icon leaves the image stream unset
    }
  }

  public void setType(int type)
    throws LibraryException {
    m_type = type;
    m_container.saveContent();
  }

  public int getType() {
    return m_type;
  }

  public boolean exists() {
    return m_data.internal_exists();
  }

  public InputStream getInputStream()
    throws IOException {

    return m_data.internal_getInputStream();
  }

  public OutputStream getOutputStream()
    throws IOException {
    // A container that is not editable yields null rather than a stream, so callers must check for
    // null.
    if (m_container.isEditable())
      return m_data.internal_getOutputStream();
    else
      return null;
  }

  /**
   * Removes the entry with the option
   * to persistently remove the entry from
   * the container as well.
   */
  public void remove()
    throws LibraryException {
    // Without an argument the removal is permanent.
    remove(true);
  }

  public void remove(boolean permanent)
    throws LibraryException {
    m_container.removeEntry(this, permanent);
  }

  /**
   * Two entries are equal when their paths match; container, type and name are not compared.
   */
  public boolean equals(Object o) {
    if (o instanceof Entry) {
      Entry e = (Entry) o;
      return m_path.equals(e.getPath());
    }
    return false;
  }

  public int hashCode() {
    return m_path == null ? 0 : m_path.hashCode();
  }
}
