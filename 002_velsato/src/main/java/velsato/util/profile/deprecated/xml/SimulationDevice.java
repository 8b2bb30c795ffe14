/*
 * Simulation component that also remembers its Bounds child; with several Bounds children the last
 * one added wins, and removing it clears the field.
 */
package velsato.util.profile.deprecated.xml;

/* PROFILE BEGIN */
public abstract class SimulationDevice extends SimulationComponent {
	
	public Bounds bounds;
	
	public void add(XMLNode element){
		super.add(element);
		if (element instanceof Bounds){
			bounds = (Bounds)element;
		} 
	}	
	
	public boolean remove(XMLNode element){
		boolean result = super.remove(element);
		if (element.equals(bounds)){
			bounds = null;
		}
		return result;
	}
	
	
	public Bounds getBounds(){
		return bounds;
	}
} 
/* PROFILE END */
