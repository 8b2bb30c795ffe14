/*
 * Holds at most one SimulationImplementation and delegates its XML form to a
 * SimulationImplementationMapper with the element name "entity".
 */
package velsato.util.component;

import velsato.util.domain.simulation.SimulationImplementation;
import velsato.util.domain.simulation.SimulationImplementationMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Implementation content of the simulation domain, holding a {@link SimulationImplementation}.
 */
public class SimulationImplementationContent extends AbstractImplementationContent {
  /**
   * XML element name for a {@link SimulationImplementation}.
   */
  public static final String SIMULATION_ELEMENT_NAME = "simulation"; //$NON-NLS-1$
  
  /**
   * Name of the domain.
   */
  public static final String DOMAIN = "simulation"; //$NON-NLS-1$

  private SimulationImplementation m_simulationImplementation = null;

  public void setSimulation(SimulationImplementation content) {
    m_simulationImplementation = content;
  }

  public SimulationImplementation getSimulationImplementation() {
    return m_simulationImplementation;
  }

  @Override
  public void marshal(int index, IMarshallingContext context) throws XMLException {
    if (m_simulationImplementation != null) {
      // A new mapper is built on each call with the caller's namespace index and an empty URI;
      // nothing is written while no implementation is set.
      SimulationImplementationMapper binding = new SimulationImplementationMapper("", index, "entity"); //$NON-NLS-1$//$NON-NLS-2$
      binding.marshal(m_simulationImplementation, context);
    }
  }

  @Override
  public void unmarshal(String uri, IUnmarshallingContext context) throws XMLException {
    // If the cursor is not on an entity element, nothing is consumed and any earlier
    // implementation stays. Otherwise a new one is read, because a null target is passed.
    if (context.isAt(uri, "entity")) { //$NON-NLS-1$
      m_simulationImplementation = (SimulationImplementation)(new SimulationImplementationMapper(uri, 0, "entity")).unmarshal(null, context); //$NON-NLS-1$
    }
  }

  @Override
  public String getDomain() {
    return DOMAIN;
  }
  
}
