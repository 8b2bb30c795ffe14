package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Unmarshaller for the implementation tag in XML.
 */
public final class ImplementationReader
{
    private String namespace;
    private String tagName;
    
    /**
     * Construct a new default parser without a namespace, using the
     * tag name "implementation".
     */
    public ImplementationReader()
    {
        super();
        namespace = null;
        tagName = "implementation";
    }

    /**
     * Construct a new parser using the given namespace and tag name.
     */
    public ImplementationReader(String namespace, int versionmajor, String tagname)
    {
        super();
        this.namespace = namespace;
        tagName = tagname;
    }

    /**
     * Unmarshal the implementation element.
     * @param oldobj the existing object, or null if a new one needs to be created.
     * @param obj the unmarshalling context.
     */
    public final Object unmarshal(Object oldobj, IUnmarshallingContext obj) throws XMLException {
        Symbol realobj;
        
        //Create the object or check that the input matches
        if ( oldobj == null ) {
            realobj = new Symbol();
        }
        else if ( ! ( oldobj instanceof Symbol ) ) {
            throw new XMLException("Invalid object type for unmarshaller");
        }
        else {
            realobj = (Symbol)oldobj;
        }

        //Parse the implementation data
        if ( ! obj.isAt(namespace, tagName) ) {
            obj.throwStartTagNameError(namespace, tagName);
        }
        obj.parsePastStartTag(namespace, tagName);

        //Read the layers of known domains
        while ( ! obj.isEnd() ) {
            if ( obj.isAt(namespace, "layer") ) {
                String type = obj.attributeText(namespace,"domain");
                obj.parsePastStartTag(namespace, "layer");
                DomainHandler delegate;
                // Layers whose domain has no registered handler add nothing to the symbol.
                if ( (delegate = DomainRegistry.forDomain(type)) != null ) {
                    ConfigWrapper wrapper = new ConfigWrapper();
                    wrapper.setDelegate(delegate);
                    // The layer is attached before its content is read. If reading fails partway,
                    // a partly filled layer stays on the symbol.
                    realobj.addLayer(wrapper);
                    // Reads the layer's children, which must come before its end tag is consumed
                    // below.
                    wrapper.unmarshal(namespace, obj);
                }
                else {
                    CompatibilityTools.buildString(obj);
                }
                obj.parsePastEndTag(namespace, "layer");
            }
            else {
                //Unknown tag
                CompatibilityTools.buildString(obj);
            }
        }
        
        obj.parsePastEndTag(namespace, tagName);
        return realobj;
    }
}
