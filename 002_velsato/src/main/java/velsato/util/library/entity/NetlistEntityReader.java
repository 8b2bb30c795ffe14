package velsato.util.library.entity;

import java.io.IOException;

import velsato.util.component.IEntity;
import velsato.util.domain.netlist.Netlist;
import velsato.util.xml.XMLException;

/**
 * Reads netlist entities.
 * 
 */
public class NetlistEntityReader extends AbstractEntityReader {

  /**
   * Created lazily by getInstance; synchronization there makes concurrent first calls share one
   * instance.
   */
  public static NetlistEntityReader m_instance;

  /** Constructor. */
  private NetlistEntityReader() {
    // only instance of this class
  }

  /**
   * Return the only instance of this class.
   */
  public synchronized static AbstractEntityReader getInstance() {
    if (m_instance == null) {
      m_instance = new NetlistEntityReader();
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
    // Only XMLException and IOException become null; unchecked exceptions, unlike in
    // ComponentEntityReader, reach the caller.
    try {
      return new Netlist(content.getLibrary().getName(), content);
    }
    catch (XMLException e) {
      // just fall through to default
    }
    catch (IOException e) {
      // do nothing
    }
    return null;
  }
}
