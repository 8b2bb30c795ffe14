/*
 * An XmlTypeBinding named "layout". When the context sits on a layoutclass element, it fills a
 * fresh ComponentNode through ComponentUnmarshaller2, using the caller's path as qualifier.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Reads layout configurations from an XML-based serialization.
 */
public class LayoutUnmarshaller extends XmlTypeBinding {

private ComponentNode layout;

public LayoutUnmarshaller() {
    super();
}

@Override
public final void parse(final String path, final IUnmarshallingContext ictx)
        throws XMLException {
    if (ictx.isAt(path, "layoutclass")) {
        final ComponentUnmarshaller2 unmarshaller = new ComponentUnmarshaller2(path, 0, "layoutclass");
        // setLayout runs first so the node's component points back to this binding, which
        // parseParameter casts to XmlTypeBinding.
        this.setLayout(new ComponentNode());
        unmarshaller.unmarshal(this.layout, ictx);
    }
}

public final void setLayout(ComponentNode type) {
    this.layout = type;
    type.component = this;
}

@Override
public final String getName() {
    return "layout";
}

}
