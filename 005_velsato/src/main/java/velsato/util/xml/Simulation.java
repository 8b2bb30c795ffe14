package velsato.util.xml;

import velsato.util.profile.deprecated.xml.Components;
import velsato.util.profile.deprecated.xml.XMLNode;

import java.util.Vector;

/**
 * An instance of this class represents an XSCham simulation.
 */
public class Simulation extends XMLNode implements JCManagerAcceptable, SimulationAcceptable {

	public String name, filetype, version;
	
	public Background background;
	// this is used to hold all simulation components
	public Components components;
	
	public Background getBackground(){
		return background;
	}
	
	@Override
	public void add(XMLNode child){
		// This skips super.add and updates only the child list and the parent link before setting
		// the typed fields.
		children.add(child);
		child.setParent(this);
		
		if (child instanceof Background){
			background = (Background)child;
		} else if(child instanceof Components){
			components = (Components)child;
		}
	}

	@Override
	public boolean remove(XMLNode child){
		boolean result = super.remove(child);
		// The fields are cleared whenever the child equals them, even if super.remove returned
		// false; a null child throws here.
		if(child.equals(background)){
			background = null;
		} else if(child.equals(components)){
			components = null;
		}
		return result;
	}

	/**
	 * Returns the version number or 0 if it is not set or not numerical
	 */
	public int getVersion(){
		// Example: "12" gives 12, while "v2" or an unset version gives 0.
		int _v = 0;
		if(version != null){
			try { 
				_v = Integer.parseInt(version);
			} catch (NumberFormatException nfe){
				_v = 0;
			}
		}
		return _v;
	}
	
	public Vector getComponents(){
		// Returns null, not an empty Vector, when there is no Components child.
		return (components != null) ? components.getComponents() : null;
	}
}
