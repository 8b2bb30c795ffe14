package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Reads an entity element and its instance children into a JavaEntity.
 */
public final class EntityUnmarshaller2 {
    /**
     * Namespace URI.
     */
    private String namespace;

    /**
     * Index number for namespace.
     */
    private int namespaceIndex;

    /**
     * Create unmarshaller based on given mapping.
     *
     * @param namespace      namespace URI
     * @param namespaceIndex index number for namespace
     * @param element        element name
     */
    public EntityUnmarshaller2(String namespace, int namespaceIndex, String element) {
        // The element name is not kept, and the element is always matched as "entity".
        this.namespace = namespace;
        this.namespaceIndex = namespaceIndex;
    }

    /**
     * Without a namespace, element and attribute lookups use a null namespace.
     */
    public EntityUnmarshaller2() {
        this.namespace = null;
        this.namespaceIndex = 0;
    }

    /**
     * Unmarshal entity from context.
     *
     * @param ibe parent tree item
     * @param ictx source for unmarshalling
     * @return value parsed from context
     */
    public final Object unmarshal
    (Object ibe, IUnmarshallingContext ictx)
            throws XMLException {
        // Create new instance
        JavaEntity entity;
        // A null target creates a fresh entity. Otherwise the given object is filled in.
        if (ibe == null) {
            entity = new JavaEntity();
        } else {

            // or reuse
            if (!(ibe instanceof TypeRegistry)) {
                throw new XMLException("Invalid object type for unmarshaller");
            }
            entity = (JavaEntity) ibe;
        }

        boolean ok = ictx.isAt(namespace, "entity");
        if (ok) {
            if (ictx.hasAttribute(namespace, "name")) {
                entity.name = ictx.attributeText(namespace, "name");
            }
            if (ictx.hasAttribute(namespace, "connectorid")) {
                ictx.attributeText(namespace, "connectorid");
            }

            ictx.parsePastStartTag(namespace, "entity");

            // Each instance child gets its own InstanceParser and is added in document order.
            while (ictx.isAt(namespace, "instance")) {
                InstanceParser instanceParser = new InstanceParser(
                        namespace, namespaceIndex, "instance");
                InstanceInfo ii = (InstanceInfo) instanceParser.parseInstance(null, ictx);
                entity.addChild(ii);
            }
            ictx.parsePastEndTag(namespace, "entity");
        } else {
            // If the context is not at an entity element, the entity is returned without a name or
            // children from it.
            CompatibilityTools.buildString(ictx);
        }

        return entity;
    }
}
