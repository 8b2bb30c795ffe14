/*
 * Reads one XML element, named by the constructor and "implementation" by default, into a
 * TypeRegistry, creating one when none is passed in and rejecting any other type. The domain
 * attribute of each "layer" child selects a binding from ModelFactory; a returned binding is
 * wrapped in a ContentWrapper, registered, and then filled from the layer's content. Any other
 * child is handed to CompatibilityTools.buildString and its result dropped.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class LayerListUnmarshaller {

    private String namespace;

    private String tagName;

    public LayerListUnmarshaller(String s, int i, String _elementName) {
        namespace = s;
        tagName = _elementName;
    }

    public LayerListUnmarshaller() {
        this(null, 0, "implementation");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext iunmarshallingcontext) throws XMLException {
        TypeRegistry typeregistry;
        if(obj == null)
            typeregistry = new TypeRegistry();
        else
        if(obj instanceof TypeRegistry)
            typeregistry = (TypeRegistry)obj;
        else
            throw new XMLException("Invalid object type for unmarshaller");
        // Reports a wrong start element through the context before any parsing is done.
        if(!iunmarshallingcontext.isAt(namespace, tagName))
            iunmarshallingcontext.throwStartTagNameError(namespace, tagName);
        iunmarshallingcontext.parsePastStartTag(namespace, tagName);
        while(!iunmarshallingcontext.isEnd())  {
            if(iunmarshallingcontext.isAt(namespace, "layer")) {
                String s1 = iunmarshallingcontext.attributeText(namespace, "domain");
                iunmarshallingcontext.parsePastStartTag(namespace, "layer");
                XmlTypeBinding xmltypebinding;
                // When ModelFactory returns null no entry is added and parsing moves straight to
                // the layer's end tag.
                if((xmltypebinding = ModelFactory.create(s1)) != null) {
                    ContentWrapper contentwrapper;
                    (contentwrapper = new ContentWrapper()).setContent(xmltypebinding);
                    // The wrapper is registered before its content is read, so it is already in
                    // the registry while its own content is unmarshalled.
                    typeregistry.put(contentwrapper);
                    contentwrapper.unmarshalContent(namespace, iunmarshallingcontext);
                }
                iunmarshallingcontext.parsePastEndTag(namespace, "layer");
            } else {
                CompatibilityTools.buildString(iunmarshallingcontext);
            }
        }
        iunmarshallingcontext.parsePastEndTag(namespace, tagName);
        return typeregistry;
    }
    
}
