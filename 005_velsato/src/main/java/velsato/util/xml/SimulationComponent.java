package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.util.Vector;

/**
 * A SimulationComponent is a simple container for simulation data that 
 * represents components of a certain API implementation and will work
 * together to simulate some hardware device. It supports modifying any
 * name and child pins.
 */
public abstract class SimulationComponent extends XMLNode implements SimulationAcceptable {

	public String name;
	//tells us pyhsical connections
	private Vector pins = new Vector();
	
	@Override
	public void add(XMLNode element){
		super.add(element);
		if(element instanceof Pin){
			// pins mirrors only the Pin children, so getPins needs no scan; add and remove keep it
			// in step.
			pins.add(element);
		}
	}

	@Override
	public boolean remove(XMLNode element){
		boolean rm = super.remove(element);
		if(element instanceof Pin){
			pins.remove(element);
		}
		return rm;
	}
	
	public Vector getPins(){
		// The live list is returned, so changes made by the caller do not touch the child list.
		return pins;
	}
	
	@Override
	public String getName(){
		return name;
	}

}
