package velsato.util.library.entity;

import velsato.editor.JavaSourceEntity;
import velsato.util.component.IEntity;

/**
 * Reads java entities.
 * 
 */
public class JavaEntityReader extends AbstractEntityReader {

  /**
   * Created lazily by getInstance; synchronization there makes concurrent first calls share one
   * instance.
   */
  public static JavaEntityReader m_instance;

  /** Constructor. */
  private JavaEntityReader() {
    // only instance of this class
  }

  /**
   * Return the only instance of this class.
   */
  public synchronized static AbstractEntityReader getInstance() {
    if (m_instance == null) {
      m_instance = new JavaEntityReader();
    }
    return m_instance;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Blocks copying so getInstance stays the only source of this reader.
    throw new CloneNotSupportedException();
  }

  /**
   * Create an entity object by reading data from the given file.
   * 
   * @param content
   *          the content from which the entity is read.
   * 
   * @return the newly created entity object or null if the entity could not be
   *         loaded for any reason.
   */
  @Override
  public IEntity read(EntityEditableContent content) {
    // Stays null when the JavaSourceEntity constructor throws, so every failure yields a null result.
    JavaSourceEntity result = null;
    try {
      result = new JavaSourceEntity(content);
    }
    catch (Exception e) {
      // Silently ignore any exceptions.
    }
    return result;
  }
}
