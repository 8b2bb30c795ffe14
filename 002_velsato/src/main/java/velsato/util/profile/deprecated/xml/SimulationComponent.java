/*
 * Base for simulation parts that mirrors each Pin child in a separate pins list, kept in step by
 * add and remove, and shadows XMLNode.name with its own field, which getName returns.
 */
package velsato.util.profile.deprecated.xml;

import java.util.Vector;

public abstract class SimulationComponent extends XMLNode {
	
	private static final long serialVersionUID = 1L;
	public String name;
	private Vector pins = new Vector();
	
	
	public void add(XMLNode element){
		super.add(element);
		if (element instanceof Pin){
			pins.add((Pin)element);
		}
	}	
	
	public boolean remove(XMLNode element){
		boolean result =  super.remove(element);
		if (element instanceof Pin){
			pins.remove(element);
		}
		return result;
	}
	
	
	public Vector getPins(){
		return pins;
	}

	public String getName(){
		return name;
	}
}
