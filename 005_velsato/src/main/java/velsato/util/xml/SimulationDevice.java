package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * A SimulationDevice is a special SimulationComponent that supports
 * a GUI rectangle and has its name.
 */
public abstract class SimulationDevice extends SimulationComponent {

	public Bounds bounds;
	
	@Override
	public void add(XMLNode child){
		super.add(child);
		if(child instanceof Bounds){
			bounds = (Bounds)child;
		}
	}
	
	@Override
	public boolean remove(XMLNode child){
		boolean result = super.remove(child);
		// bounds is cleared whenever the child equals it, even if super.remove found nothing.
		if(child.equals(bounds)){
			bounds = null;
		}
		return result;
	}
	
	public Bounds getBounds(){
		return bounds;
	}
}
