/*
 * Handles the "classref" element: when the context is at a classref child in the given namespace,
 * parseChild unmarshals it with a ComponentUnmarshaller and stores the resulting ReferenceResolver
 * in classRef, replacing any earlier value.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class ClassRefElement extends Element {

    public ReferenceResolver classRef;

    @Override
    public final void parseChild(final String namespace, final IUnmarshallingContext ctx)
        throws XMLException {

        if(ctx.isAt(namespace, "classref")) {
            /* unmarshal a classref */
            ComponentUnmarshaller classRefUnmarshaller = new ComponentUnmarshaller(namespace, 0, "classref");
            classRef = (ReferenceResolver) classRefUnmarshaller.unmarshalComponent(null, ctx);
        }
    }
    
    @Override
    public final String getElementName() {
        return "classref";
    }
}
