/*
 * Reads a run of entity elements from an unmarshalling context into an EntityLayout, choosing the
 * handling by each element's domain attribute. Java entities are unmarshalled by a
 * JavaEntityUnmarshaller and added to the layout. Netlist entities add coordinates for each
 * instance, keyed by idref. Vm entities are parsed by an EntityParser.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Read persistent form of application nodes from xml tags.
 */
public final class EntityUnmarshaller {

    private String namespace;
    private int version;

    public EntityUnmarshaller() {
        namespace = null;
        version = 0;
    }

    public EntityUnmarshaller(String namespace, int version,
            String documentContext) {

        this.namespace = namespace;
        this.version = version;
    }

    /**
     * Returns the layout it filled: a new one when xmlObject is null, otherwise the object passed
     * in. Anything failing the type check is rejected with an XMLException before the context is
     * read.
     */
    public final Object unmarshal(Object xmlObject, IUnmarshallingContext ctx)
            throws XMLException {

        EntityLayout layout;
        if (xmlObject == null) {
            layout = new EntityLayout();
        } else if (xmlObject instanceof TypeRegistry) {
            layout = (EntityLayout) xmlObject;
        } else {
            throw new XMLException("Invalid object type for unmarshaller");
        }


        // Loops while the context is on an entity start tag, so it stops at the first sibling with
        // another name. Each branch has to move the context past the current element, or the loop
        // would not advance.
        while (ctx.isAt(namespace, "entity")) {
            if (!(ctx.hasAttribute(namespace, "domain"))) {
                CompatibilityTools.buildString(ctx);
            } else {

                String xd = ctx.attributeText(namespace, "domain");
                if (xd.equals("java")) {
                    // The delegate gets the same namespace and version with "entity" as its
                    // context. The null target lets it create the JavaEntity, which is then
                    // registered with addListener.
                    JavaEntityUnmarshaller jvm = new JavaEntityUnmarshaller(namespace, version, "entity");

                    JavaEntity jAppMod = (JavaEntity) jvm.unmarshal(null, ctx);
                    layout.addListener(jAppMod);
                    
                }

                else if (xd.equals("netlist")) {

                    // Netlist entries are walked step by step through the nested tags: entity,
                    // then netlist (only if it has a source attribute), then layout, then repeated
                    // instance tags. The end-tag calls below close them in reverse order.
                    ctx.parsePastStartTag(namespace, "entity");
                    if (ctx.isAt(namespace, "netlist")) {
                        if (ctx.hasAttribute(namespace, "source")) {

                            ctx.attributeText(namespace,
                                    "source");
                            ctx.parsePastStartTag(namespace,
                                    "netlist");
                            if (ctx.isAt(namespace, "layout")) {
                                ctx.parsePastStartTag(
                                        namespace,
                                        "layout");
                                while (ctx.isAt(
                                        namespace,
                                        "instance")) {
                                    // Only instances with an idref record a point: idref="n1"
                                    // x="10" y="20" stores (10, 20) under "n1". An instance
                                    // without an idref is just skipped past its end tag.
                                    if (ctx.hasAttribute(
                                            namespace,
                                            "idref")) {
                                        String ref = ctx.attributeText(
                                                namespace,
                                                "idref");
                                        int x = ctx.attributeInt(
                                                namespace,
                                                "x");
                                        int y = ctx.attributeInt(
                                                namespace,
                                                "y");

                                        layout.setPoint(ref, x, y);

                                    }
                                    ctx.parsePastEndTag(
                                            namespace,
                                            "instance");

                                }
                                ctx.parsePastEndTag(
                                        namespace,
                                        "layout");
                            }

                            ctx.parsePastEndTag(
                                    namespace,
                                    "netlist");
                        }
                    }
                    ctx.parsePastEndTag(namespace,
                            "entity");

                } else if (xd.equals("vm")) {

                    // The vm entity is parsed with a null target, and nothing from it is added to
                    // the layout.
                    EntityParser vm = new EntityParser();

                    vm.parseEntity(null, ctx);


                } else {
                    CompatibilityTools.buildString(ctx);
                }

            }

        }

        return layout;
    }
}
