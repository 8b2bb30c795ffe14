/*
 * Top node of a simulation description that keeps its Background and Components children reachable
 * through fields as well as in the child list. add and remove keep those fields in step, and
 * getComponents returns the component list of the Components node, or null when none is attached.
 */
package velsato.util.profile.deprecated.xml;

import java.util.Vector;

/* PROFILE BEGIN */
public class Simulation extends XMLNode{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shadows XMLNode.name, so this field and the inherited getName() can hold different values.
	 */
	public String name;
	public String filetype;
	public String version;
	public Background background;
	public Components components;
	
	public Simulation(){}
	
	public Background getBackground(){
		
		return background;
	}
	
	public void add(XMLNode element){
		children.add(element);
		element.setParent(this);
		if (element instanceof Background){
			background = (Background)element;
		} else if (element instanceof Components){
			components = (Components)element;
		}
	}	
	
	public boolean remove(XMLNode element){
		boolean result = super.remove(element);
		if (element.equals(background)){
			background = null;
		} else if (element.equals(components)){
			components = null;
		}
		return result;
	}
	
	/**
	 * Yields 0 when version is absent or is not an integer.
	 */
	public int getVersion(){
		if (version != null){
			try {
				return Integer.parseInt(version);
			} catch (NumberFormatException e){}
		}
		return 0;
	}

	public Vector getComponents(){
		if (components != null) return components.getComponents();
		return null;
	}
	
} 
/* PROFILE END */
