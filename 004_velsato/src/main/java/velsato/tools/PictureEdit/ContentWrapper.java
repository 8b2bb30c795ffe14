/*
 * Wraps an XmlTypeBinding and keeps its types field pointed at the stored TypeRegistry; setContent
 * and setSettings each push the registry across, so they can be called in either order.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class ContentWrapper {

    public XmlTypeBinding content;
    private TypeRegistry settings;

    public final String getContentName() {
        return content.getName();
    }

    public final void setContent(XmlTypeBinding o) {
        content = o;
        if (settings != null) {
            content.types = settings;
        }
    }

    /**
     * Parsing is delegated to the wrapped binding, so setContent must be called before this.
     */
    public final void unmarshalContent(String rootTag, IUnmarshallingContext ctx) throws XMLException {
        content.parse(rootTag, ctx);
    }

    public final void setSettings(TypeRegistry conf) {
        settings = conf;
        if (content != null) {
            content.types = settings;
        }
    }
}
