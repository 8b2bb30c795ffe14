/*
 * Reads one XML element (by default "classref" with a null namespace) into a ReferenceResolver,
 * filling either a new resolver or one passed in by the caller. The loop walks the element's
 * children. Refs inside "instance" go straight to the resolver. Each "invoke" becomes a Linker,
 * "listener" and "runnable" become Processors, and "javasource" adds a name. Any other child is
 * handed to CompatibilityTools.buildString. The context must sit on the start tag when the method
 * is called, and it is left just past the matching end tag.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Unmarshaller type object for mapping type component.
 */
public final class ComponentUnmarshaller {

    /**
     * Passed to every isAt, attributeText and parse call, so all child tags are matched in this
     * one namespace; the no-argument constructor leaves it null.
     */
    private String namespace;
    private String tagName;

    /**
     * Unmarshaller constructor.
     */
    public ComponentUnmarshaller() {
        super();
        namespace = null;
        // Default outer tag; the other constructor replaces it with its tagname argument.
        tagName = "classref";
    }

    /**
     * Unmarshaller constructor.
     * <p>
     * @param namespace the standard namespace
     * @param prefix the standard namespace prefix
     * @param tagname the standard tag name
     */
    public ComponentUnmarshaller(String namespace, int prefix, String tagname) {
        super();
        this.namespace = namespace;
        this.tagName = tagname;
    }

    /**
     * Unmarshal component object from XML.
     * <p>
     * @param obj existing instance
     * @param ictx unmarshalling context
     * <p>
     * @return object
     * @throws XMLException on parsing error
     */
    public final Object unmarshalComponent(Object obj,
            IUnmarshallingContext ictx) throws XMLException {

        ReferenceResolver si;
        // A null obj means a fresh resolver; an existing ReferenceResolver is filled in place and
        // returned; any other type is rejected before the context is touched.
        if (obj == null) {
            si = new ReferenceResolver();
        } else if (obj instanceof ReferenceResolver) {
            si = (ReferenceResolver) obj;
        } else {
            throw new XMLException("Invalid object type for unmarshaller");
        }
        // Checked before anything is read, so a wrong start tag raises the context's start-tag
        // error instead of partial parsing.
        if (!ictx.isAt(namespace, tagName)) {
            ictx.throwStartTagNameError(namespace, tagName);
        }
        ictx.attributeText(namespace, "name");
        // Moves inside the element so the loop below sees its children rather than the outer tag
        // itself.
        ictx.parsePastStartTag(namespace, tagName);
        // Runs until the outer end tag; each branch consumes one whole child element so the
        // context keeps advancing.
        while (!ictx.isEnd()) {
            if (ictx.isAt(namespace, "instance")) {
                ictx.parsePastStartTag(namespace, "instance");
                while (!ictx.isEnd()) {
                    if (ictx.isAt(namespace, "property")) {
                        // Inside "instance", "property" and "connector" are handled the same way:
                        // each ref goes directly to the resolver through addObject.
                        String ref = ictx.attributeText(namespace, "ref");
                        si.addObject(ref);
                        ictx.parsePastStartTag(namespace, "property");
                        ictx.parsePastEndTag(namespace, "property");
                    } else if (ictx.isAt(namespace, "connector")) {
                        String ref = ictx.attributeText(namespace, "ref");
                        si.addObject(ref);
                        ictx.parsePastStartTag(namespace, "connector");
                        ictx.parsePastEndTag(namespace, "connector");
                    } else {
                        // unknown element
                        CompatibilityTools.buildString(ictx);
                    }
                }
                ictx.parsePastEndTag(namespace, "instance");
            } else if (ictx.isAt(namespace, "invoke")) {
                String methodName = ictx.attributeText(namespace, "name");
                Linker mi = new Linker(methodName);
                // The connector attribute is optional here, with null standing for absent, so
                // mi.connector keeps the Linker's own value when it is missing.
                String ref = ictx.attributeText(namespace, "connector", null);
                if (ref != null) {
                    mi.connector = ref;
                }
                ictx.parsePastStartTag(namespace, "invoke");
                while (!ictx.isEnd()) {
                    if (ictx.isAt(namespace, "property")) {
                        // Refs under "invoke" are collected on the Linker, not on the resolver.
                        ref = ictx.attributeText(namespace, "ref");
                        mi.addReference(ref);
                        ictx.parsePastStartTag(namespace, "property");
                        ictx.parsePastEndTag(namespace, "property");
                    } else if (ictx.isAt(namespace, "connector")) {
                        ref = ictx.attributeText(namespace, "ref");
                        mi.addReference(ref);
                        ictx.parsePastStartTag(namespace, "connector");
                        ictx.parsePastEndTag(namespace, "connector");
                    } else {
                        // unknown element
                        CompatibilityTools.buildString(ictx);
                    }
                }
                ictx.parsePastEndTag(namespace, "invoke");
                // The Linker is registered only after its end tag has been consumed, once all of
                // its references are attached.
                si.addLinker(mi);
            } else if (ictx.isAt(namespace, "listener")) {
                String methodName = ictx.attributeText(namespace, "name");
                String interfaceName = ictx.attributeText(namespace, "setter");
                Processor li = new Processor(
                        interfaceName, methodName);
                // Unlike invoke, this uses the two-argument read of connector and assigns the
                // result with no null check.
                String ref = ictx.attributeText(namespace, "connector");
                li.connector = ref;
                ictx.parsePastStartTag(namespace, "listener");
                ictx.parsePastEndTag(namespace, "listener");
                si.addProcessor(li);
            } else if (ictx.isAt(namespace, "runnable")) {
                String interfaceName = ictx.attributeText(namespace, "setter");
                // A runnable is stored as a Processor whose method name is the fixed string
                // "runnable".
                Processor ti = new Processor(
                        interfaceName, "runnable");
                String ref = ictx.attributeText(namespace, "connector");
                ti.connector = ref;
                ictx.parsePastStartTag(namespace, "runnable");
                ictx.parsePastEndTag(namespace, "runnable");
                si.addProcessor(ti);
            } else if (ictx.isAt(namespace, "javasource")) {
                String ref = ictx.attributeText(namespace, "ref");
                si.addName(ref);
                ictx.parsePastStartTag(namespace, "javasource");
                ictx.parsePastEndTag(namespace, "javasource");
            } else {
                // unknown element
                CompatibilityTools.buildString(ictx);
            }
        }
        // Consumes the outer end tag so the caller's context is positioned after this element.
        ictx.parsePastEndTag(namespace, tagName);

        return si;
    }
}
