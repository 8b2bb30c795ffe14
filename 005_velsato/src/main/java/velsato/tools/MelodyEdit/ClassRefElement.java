/*
 * Domain handler for the "classref" tag. When the context is positioned on that tag, it reads the
 * tag with ClassRefReader into classRef; otherwise classRef keeps its previous value.
 */
package velsato.tools.MelodyEdit;

public 
class ClassRefElement
extends velsato.tools.MelodyEdit.DomainHandler
{
	
	public velsato.tools.MelodyEdit.ReorderBuffer classRef;

	@Override
	public final void unmarshal(String namespace, velsato.util.xml.IUnmarshallingContext ictx)
			throws velsato.util.xml.XMLException {

		if(ictx.isAt(namespace, "classref")) {
	    	this.classRef = (velsato.tools.MelodyEdit.ReorderBuffer) new ClassRefReader(namespace, 0, "classref").unmarshal(null, ictx);
		}

	}

	@Override
	public final String getTagName() {
		return "classref";
	}

}
