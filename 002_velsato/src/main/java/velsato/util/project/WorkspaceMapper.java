/*
 * Reads and writes a workspace file through contexts created by the "jibx" factories over a
 * caller-owned stream. The file has a velsato root with a version attribute and a workspace
 * element carrying the name. The workspace property tree inside it is handled by
 * PreferencesMarshaller. Both directions walk the same nesting, so a change in one must be
 * mirrored in the other.
 */
package velsato.util.project;

import java.io.InputStream;
import java.io.OutputStream;

import velsato.editor.PreferencesMarshaller;
import velsato.editor.PropertyTree;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

public class WorkspaceMapper {

    /**
     * Written on the root element; unmarshal never reads or checks it.
     */
    private static final String VELSATO_FILE_VERSION = "1.0"; //$NON-NLS-1$

    private static final String XML_ELEMENT_VELSATO = "velsato"; //$NON-NLS-1$

    private static final String XML_ATTR_VERSION = "version"; //$NON-NLS-1$

    private static final String XML_ELEMENT_WORKSPACE = "workspace"; //$NON-NLS-1$

    private static final String XML_ATTR_NAME = "name"; //$NON-NLS-1$

    private String uri;

    private int namespaceIndex;

    public WorkspaceMapper() {
        this(null, 0);
    }

    public WorkspaceMapper(String uri, int index) {
        this.uri = uri;
        this.namespaceIndex = index;
    }

    /**
     * Writes a velsato root with a version attribute, one workspace element with a name
     * attribute, and the property tree inside it. The stream is left open for the caller to close.
     */
    public void marshal(Workspace workspace, OutputStream ostream) throws XMLException {
        // A new context is created for each call, so the mapper keeps no stream state between
        // calls.
        IMarshallingContext ctx = MarshallingContextFactory.create("jibx", ostream); //$NON-NLS-1$

        // velsato
        ctx.startTagAttributes(0, XML_ELEMENT_VELSATO);
        // The root element always uses namespace index 0, whatever index was configured.
        ctx.attribute(0, XML_ATTR_VERSION, VELSATO_FILE_VERSION);
        ctx.closeStartContent();

        // workspace
        ctx.startTagAttributes(this.namespaceIndex, XML_ELEMENT_WORKSPACE);
        ctx.attribute(this.namespaceIndex, XML_ATTR_NAME, workspace.getName());
        ctx.closeStartContent();

        // workspace properties
        PropertyTree properties = workspace.getProperties();
        PreferencesMarshaller propertiesMarshaller = new PreferencesMarshaller();
        propertiesMarshaller.marshal(properties, ctx);

        ctx.endTag(this.namespaceIndex, XML_ELEMENT_WORKSPACE);

        // velsato
        ctx.endTag(0, XML_ELEMENT_VELSATO);

        ctx.endDocument();
    }

    public Workspace unmarshal(Workspace workspace, InputStream istream) throws XMLException {
        IUnmarshallingContext ctx = UnmarshallingContextFactory.create("jibx", istream); //$NON-NLS-1$

        // A null workspace makes the mapper return a newly created one.
        if (workspace == null) {
            workspace = new Workspace();
        }

        // velsato
        ctx.parsePastStartTag(null, XML_ELEMENT_VELSATO);

        // workspace
        if (!ctx.isAt(this.uri, XML_ELEMENT_WORKSPACE)) {
            ctx.throwStartTagNameError(this.uri, XML_ELEMENT_WORKSPACE);
        }
        // The name must be read while the reader is still on the start tag. A missing attribute
        // gives null.
        workspace.setName(ctx.attributeText(this.uri, XML_ATTR_NAME, null));
        ctx.parsePastStartTag(this.uri, XML_ELEMENT_WORKSPACE);

        // workspace properties
        PropertyTree properties = workspace.getProperties();
        PreferencesMarshaller propertiesMarshaller = new PreferencesMarshaller();
        // Properties are parsed into the tree the workspace already holds, so a reused Workspace
        // receives them in that same object.
        propertiesMarshaller.unmarshal(properties, ctx);

        ctx.parsePastEndTag(this.uri, XML_ELEMENT_WORKSPACE);

        // velsato
        ctx.parsePastEndTag(this.uri, XML_ELEMENT_VELSATO);

        // Returns the workspace that was passed in, or the new one.
        return workspace;
    }
}
