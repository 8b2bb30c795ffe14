package velsato.util.library.entity;

import velsato.util.component.IEntity;
import velsato.util.simulation.SimulationEnvironment;
import velsato.util.xml.XMLException;

/**
 * Reads simulation entities.
 * 
 */
public class SimulationEntityReader extends AbstractEntityReader {

  /**
   * Created lazily by getInstance; synchronization there makes concurrent first calls share one
   * instance.
   */
  public static SimulationEntityReader m_instance;

  /** Constructor. */
  private SimulationEntityReader() {
    // only instance of this class
  }

  /**
   * Return the only instance of this class.
   */
  public synchronized static AbstractEntityReader getInstance() {
    if (m_instance == null) {
      m_instance = new SimulationEntityReader();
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
    try {
      // The environment takes the library name, so the content must belong to a library.
      SimulationEnvironment simulator = new SimulationEnvironment(content.getLibrary().getName());
      // Reading through the content also resets its externally changed flag.
      simulator.load(content.getInputStream());
      return simulator;
    }
    catch (XMLException e) {
      // just fall through to default
    }
    catch (Exception e) {
      // do nothing
    }
    return null;
  }
}
