/*
 * Binds the classref XML element: parse fills classRef with a reference list only when the context
 * is at a classref element in the given namespace.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Handles references to java classes within the simulation document.
 */
public class ClassRefElement extends XmlTypeBinding {
    
    /**
     * Holds the classref.
     */
    public ReferenceList2 classRef;

    @Override
	public final void parse(String uri, IUnmarshallingContext ctx) throws XMLException {
        // Otherwise classRef keeps its previous value.
        if (ctx.isAt(uri, "classref")) {
        	classRef = (ReferenceList2) new ClassRefUnmarshaller(uri, 0, "classref").unmarshal(null, ctx);             
        }
    }

	@Override
	public final String getName() {
		return "classref";
	}
}
