/*
 * Reads a properties element into a PropertyNode, either a new one or the one passed in, where
 * each entry becomes a key-value pair and each nested properties element fills a child node
 * through a recursive call. When the context is not at the root tag nothing is read and the node
 * comes back unchanged.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Provides a method to read preference items from a xml file
 */
public final class PreferencesUnmarshaller {

    private String namespace;
    private String rootTag;

    public PreferencesUnmarshaller() {
        namespace = null;
        rootTag = "properties";
    }

    public final Object unmarshal(Object xmlObject, IUnmarshallingContext ctx) throws XMLException {
        PropertyNode properties;
        if (xmlObject == null) {
            properties = new PropertyNode();
        } else if (xmlObject instanceof PropertyNode) {
            properties = (PropertyNode) xmlObject;
        } else {
            throw new XMLException("Invalid object type for unmarshaller");
        }

        if (ctx.isAt(namespace, rootTag)) {
            ctx.parsePastStartTag(namespace, rootTag);

            while (ctx.isAt(namespace, "properties") || ctx.isAt(namespace, "entry")) {
                if (ctx.isAt(namespace, "properties")) {
                    // The nested element is left unconsumed here, because the recursive call
                    // starts at the same properties root tag and reads through its end tag.
                    String nodeId = ctx.attributeText(namespace, "node", null);
                    PropertyNode props = properties.getProperties(nodeId, null);
                    unmarshal(props, ctx);
                } else if (ctx.isAt(namespace, "entry")) {
                    String key = ctx.attributeText(namespace, "key", null);
                    if (key == null) {
                        ctx.throwException("Undefined key in preferences map");
                    }
                    
                    // read value, either attribute or list
                    Object value = ctx.attributeText(namespace, "value", null);
                    ctx.parsePastStartTag(namespace, "entry");
                    if (value == null) {
                        List list = new ArrayList();

                        while (ctx.isAt(namespace, "value")) {
                            ctx.parsePastStartTag(namespace, "value");
                            list.add(ctx.getText());
                            ctx.parsePastEndTag(namespace, "value");
                        }
                        value = list;
                    }

                    properties.put(key, value);
                    ctx.parsePastEndTag(namespace, "entry");
                }
            }

            ctx.parsePastEndTag(namespace, rootTag);
        }

        return properties;
    }
}
