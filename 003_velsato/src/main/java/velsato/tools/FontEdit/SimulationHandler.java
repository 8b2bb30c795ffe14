/*
 * Handles children of a "simulation" element: each "entity" child is unmarshalled by an
 * EntityUnmarshaller2 with a null target, and any other child is ignored.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Handler for simulation elements.
 */
public class SimulationHandler extends Element {

    @Override
    public final void handleElement(String elem, IUnmarshallingContext u) throws XMLException {
        if (u.isAt(elem, "entity")) {
            EntityUnmarshaller2 entityUnmarshaller = new EntityUnmarshaller2(elem, 0, "entity");
            entityUnmarshaller.unmarshal(null, u);
        }
    }

    @Override
    public final String getElementName() {
        return "simulation";
    }
}
