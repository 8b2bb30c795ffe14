package velsato.util.library.entity;

import velsato.util.component.Component;
import velsato.util.component.IEntity;
import velsato.util.xml.XMLException;

/**
 * Reads component entities.
 * 
 */
public class ComponentEntityReader extends AbstractEntityReader {

  /**
   * Created lazily by getInstance; synchronization there makes concurrent first calls share one
   * instance.
   */
  public static ComponentEntityReader m_instance;

  /** Constructor. */
  private ComponentEntityReader() {
    // only instance of this class
  }

  /**
   * Return the only instance of this class.
   */
  public synchronized static AbstractEntityReader getInstance() {
    if (m_instance == null) {
      m_instance = new ComponentEntityReader();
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
    // Any failure, including a missing library or container, becomes a null result as read
    // promises.
    try {
      return new Component(content.getLibrary().getName(), content);
    }
    catch (XMLException e) {
      // just fall through to default
    }
    catch (Exception e) {
      // Silently ignore any exceptions.
    }
    return null;
  }
}
