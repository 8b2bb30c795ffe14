/*
 * Keeps netlist references as strings and writes each one as an empty netlist element with a ref
 * attribute, reading consecutive netlist elements back in the same order.
 */
package velsato.util.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Implementation content of the netlist domain, holding references to netlists.
 */
public class NetlistImplementationContent extends AbstractImplementationContent {

  /**
   * XML element name for a netlist reference.
   */
  public static final String NETLIST_ELEMENT_NAME = "netlist"; //$NON-NLS-1$

  /**
   * Name of the domain.
   */
  public static final String DOMAIN = "netlist"; //$NON-NLS-1$

  /**
   * Name of the ref attribute
   */
  private static final String REF_ATTRIBUTE_NAME = "ref"; //$NON-NLS-1$

  private List m_netlistRef = new ArrayList();

  public void addNetlistRef(String ref) {
    // References keep insertion order, and duplicates are not filtered.
    m_netlistRef.add(ref);
  }

  public List getNetlistRef() {
    return m_netlistRef;
  }

  @Override
  public void marshal(int index, IMarshallingContext context) throws XMLException {
    // Nothing is written for an empty list, so the enclosing content then has no netlist children.
    if (!m_netlistRef.isEmpty()) {
      Iterator iter = m_netlistRef.iterator();
      while (iter.hasNext()) {
        String ref = (String)iter.next();
        context.startTagAttributes(index, NETLIST_ELEMENT_NAME);
        context.attribute(index, REF_ATTRIBUTE_NAME, ref);
        context.closeStartEmpty();
      } 
    } 
  }

  @Override
  public void unmarshal(String uri, IUnmarshallingContext context) throws XMLException {
    // Reading replaces earlier references instead of adding to them, and stops at the first
    // element that is not a netlist element.
    m_netlistRef.clear();
    while (context.isAt(uri, NETLIST_ELEMENT_NAME)) {
      m_netlistRef.add(context.attributeText(uri, REF_ATTRIBUTE_NAME));
      context.parsePastEndTag(uri, NETLIST_ELEMENT_NAME);
    }
  }

  @Override
  public String getDomain() {
    return DOMAIN;
  }
  
}
