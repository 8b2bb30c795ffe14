/*
 * Builds or fills a JavaEntity from an "entity" element. It reads the name attribute, then hands
 * each nested "instance" element to a fresh InstanceUnmarshaller and adds the result to the
 * entity. When the context is not at an entity element, CompatibilityTools.buildString is called
 * on the context instead, and the entity is returned unchanged.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/** Unmarshaller for entity elements. */
public final class EntityUnmarshaller {
    /**
     * Namespace used for every element and attribute lookup, and passed on to each nested
     * InstanceUnmarshaller.
     */
    private String namespaceUri;
    private int schemaVersion;
	
    public EntityUnmarshaller() {
		this.namespaceUri = null;
		schemaVersion = 0;
    }
    
    public EntityUnmarshaller(String uri, int version, String elementName) {
		this.namespaceUri = uri;
		schemaVersion = version;
    }
	
    public final Object unmarshal(Object obj, IUnmarshallingContext context)
    throws XMLException {
		JavaEntity entity;
		if (obj == null) {
			entity = new JavaEntity();
		}
		else {
			if (obj instanceof EntityBase) {
				entity = (JavaEntity) obj;
			}
			else {
			    throw new XMLException("Invalid object type for unmarshaller");
			}
		}
		if (context.isAt(namespaceUri, "entity") == true) {
			if (context.hasAttribute(namespaceUri, "name") == true) {
				entity.name = context.attributeText(namespaceUri, "name");
			}
		    if (context.hasAttribute(namespaceUri, "connectorid") == true) {
				context.attributeText(namespaceUri, "connectorid");
		    }
		    // Passing the start tag after the attributes are read puts the context on the first
		    // child.
		    context.parsePastStartTag(namespaceUri, "entity");
		    // Stops at the first child that is not an instance element, so an entity with no
		    // instances stays empty.
		    while (context.isAt(namespaceUri, "instance") == true) {
				InstanceUnmarshaller instanceUnmarshaller = new InstanceUnmarshaller(namespaceUri, schemaVersion, "instance");
				EntityInstance instance = (EntityInstance) instanceUnmarshaller.parseInstance(null, context);
				entity.addItem(instance);
		    }
		    context.parsePastEndTag(namespaceUri, "entity");
		}
		else {
		    CompatibilityTools.buildString(context);
		}
		return entity;
   }
   
} // end class EntityUnmarshaller
