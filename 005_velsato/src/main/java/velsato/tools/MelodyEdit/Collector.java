package velsato.tools.MelodyEdit;

/**
 * This class collects information about an xml tag.
 * Attributes are collected in a List.
 * 
 */
public final class Collector {
	
	private NodeList items=new NodeList();

  public Collector(String Name) {
  }

  public final void add(ParameterInfo param) {
    // Parameters are kept in the order they were added.
    items.add(param);
  }
}
