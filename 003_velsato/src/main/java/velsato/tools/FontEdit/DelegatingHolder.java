/*
 * Holds an Element and an EntityBase and keeps the element's scope pointing at the entity,
 * whichever of setDelegate or setScope is called first. getName and parseValue forward straight to
 * the element, so setDelegate must have been called before either of them.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * INTERNAL - adapter or proxy. Uses content objects properties.
 */
public final class DelegatingHolder
{
    private EntityBase entity;
    public Element element;

    public final String getName()
    {
        return element.getName();
    }

    public final void setDelegate(Element _element)
    {
        element = _element;
        if (entity != null)
        {
            element.scope = entity;
        }
    }

    public final void parseValue(String text, IUnmarshallingContext ctx) throws XMLException
    {
        element.parseValue(text, ctx);
    }

    public final void setScope(EntityBase node)
    {
        entity = node;
        if (element != null)
        {
            element.scope = entity;
        }
    }
}
