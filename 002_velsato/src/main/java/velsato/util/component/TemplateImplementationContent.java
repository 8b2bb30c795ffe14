/*
 * Keeps an XML fragment as a string and passes it through unchanged: unmarshal stores the
 * element's content as returned by XmlUtils.readContent, and marshal parses the string again with
 * a "jibx" unmarshalling context and copies its elements into the output context. A null template
 * writes nothing.
 */
package velsato.util.component;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import velsato.editor.XmlUtils;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Holds a verbatim XML template that is copied into the output on marshalling.
 */
public class TemplateImplementationContent extends AbstractImplementationContent
{
    final public static String TEMPLATE_ELEMENT_NAME = "template";
    final public static String DOMAIN = "template" ;
    private final static String OUTPUT_ENCODING = "UTF-8";
    /**
     * Raw XML text; null until set or unmarshalled.
     */
    private String m_template;


    public void setTemplate(String template)
    {
        this.m_template = template;
    }
    
    public String getTemplate()
    {
        return this.m_template;
    }

    @Override
    public void marshal(int indent, IMarshallingContext out) throws XMLException
    {
        if (null != m_template)
            {
                IUnmarshallingContext uctx;
                try {
                        // Bytes are encoded as UTF-8 so the parser reads the same characters that
                        // were stored; UTF-8 is a charset every Java platform must support, and
                        // the catch falls back to the platform default encoding.
                        uctx =UnmarshallingContextFactory
                        .create("jibx",new ByteArrayInputStream(m_template.getBytes(OUTPUT_ENCODING)));
                    }
                    catch (UnsupportedEncodingException ioex)
                    {
                        uctx =UnmarshallingContextFactory
                            .create("jibx",new ByteArrayInputStream(m_template.getBytes()));                        
                    }
                
                XmlUtils.copyElements(out,uctx);
            }
    }

    @Override
    public void unmarshal(String elementName, IUnmarshallingContext in)
                                            throws XMLException
    {
        // Replaces any earlier template rather than adding to it.
        this.m_template = XmlUtils.readContent(in);
    }
    
    @Override
    public String
    getDomain
    () {
        return DOMAIN ;
    } // END getDomain

}
