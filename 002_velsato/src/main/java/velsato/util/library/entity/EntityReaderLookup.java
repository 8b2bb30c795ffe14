package velsato.util.library.entity;

import java.util.Arrays;

/**
 * Looks up the entity reader for a domain.
 * 
 */
public class EntityReaderLookup {

  /* This list must be sorted in order to use binary search */
  private static final String[] m_domain = {
    "chart.netlist",
    "component",
    "java",
    "simulation",
  };

  /**
   * Index i must be the reader for m_domain[i]; a new domain needs both entries inserted at the
   * same sorted position.
   */
  private static final AbstractEntityReader[] m_reader = {
    NetlistEntityReader.getInstance(),
    ComponentEntityReader.getInstance(),
    JavaEntityReader.getInstance(),
    SimulationEntityReader.getInstance(),
  };

  public static AbstractEntityReader getReader(String domain) {
    // binarySearch would throw on a null key, so null is handled first.
    if (domain == null) {
      return null;
    }
    int index;
    // Unknown domains yield null.
    if ((index = Arrays.binarySearch(m_domain, domain)) < 0) {
      return null;
    }
    return m_reader[index];
  }

}
