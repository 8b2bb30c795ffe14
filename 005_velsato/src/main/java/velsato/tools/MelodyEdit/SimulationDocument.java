/*
 * Simulation document holding lists of components and tracks. load fills this same instance from a
 * stream through XmlReader and returns it. basePath is set only by the String constructor.
 */
package velsato.tools.MelodyEdit;

final
public 
class SimulationDocument
extends velsato.tools.MelodyEdit.BaseElement
implements velsato.tools.MelodyEdit.ValueHolder
{
             
	public java.util.List components;
	public java.util.List tracks = new java.util.ArrayList();
	
	private String basePath;    
    
	public SimulationDocument() {
		super("simulation", null);
		this.components = new java.util.ArrayList();
	}
    
	public SimulationDocument(String basePath) throws velsato.util.xml.XMLException, java.io.IOException {
		this();
		this.basePath = basePath;
	}
    
	public final SimulationDocument load(
			java.io.InputStream is) throws velsato.util.xml.XMLException, java.io.IOException {

		XmlReader reader = new XmlReader();

		reader.read(this, is);
		String fullName = basePath + "/" + this.name;

		return this;
	}
    
}
