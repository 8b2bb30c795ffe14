package velsato.util.component;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import velsato.editor.XmlUtils;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.JiBXUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * The <code>XMLEditableTagIndentificator</code> class parses an outer
 * XML tag and returns its inner contents.
 * 
 */
public class XMLEditableTagIndentificator {

    /**
     * The default encoding
     */
    private static final String OUTPUT_ENCODING = "UTF-8";

    /** The xml attribute key for the content domain */
    private static final String DOMAIN_ELEMENT_NAME = "domain";

    /** The xml attribute key for the content name */
    private static final String NAME_ELEMENT_NAME = "name";

    /** The xml attribute key for the content id */
    private static final String ID_ELEMENT_NAME = "id";

    /** The parsed contents array */
    private ArrayList<String> m_contents = new ArrayList<String>();

    /** The properly formatted domain of the content */
    private String m_contentDomain;

    /** The properly formatted name of the content */
    private String m_contentName;

    /** The content id */
    private String m_contentId;

    /**
     * Unmarshal the given raw XML content. The method parses only up to
     * one child level deep. The inner contents are stored in
     * an array and can be called using
     * {@link #getContents(int)}.
     * The content domain and name can be retrieved directly using
     * {@link #getContentDomain()} and {@link #getContentName()}.
     * 
     * @param xmlString the xml string to parse
     * @throws XMLException if something goes wrong during unmarshalling
     */
    public void unmarshalString(String xmlString) throws XMLException {

        // Empty input is not parsed. Contents stay empty, and domain, name and id keep their
        // previous values, which are null on a fresh instance.
        if (xmlString.length() == 0) {
            return;
        }

        // a new unmarshalling context
        JiBXUnmarshallingContext unmarshallingCtx;
        String[] bindingClass = {XMLEditableTagIndentificator.class.getName()};
        String[] bindingNamespaces = {null};
        String[] bindingNamespaceUrl = {null};

        String[] encodings = new String[0];

        unmarshallingCtx = new JiBXUnmarshallingContext(1, bindingClass, bindingNamespaces,
                bindingNamespaceUrl, encodings);

        try {
            // Encoded and declared as UTF-8 so the parser reads the bytes in the encoding they
            // were written in.
            unmarshallingCtx.setDocument(new ByteArrayInputStream(xmlString.getBytes(OUTPUT_ENCODING)), OUTPUT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            unmarshallingCtx.setDocument(new ByteArrayInputStream(xmlString.getBytes()), OUTPUT_ENCODING);
        }

        // A document without a root element leaves all fields unset.
        if (!unmarshallingCtx.isEnd()) {
            String elementName = unmarshallingCtx.getElementName();
            String namespace = unmarshallingCtx.getElementNamespace();

            // The domain is the element name, extended by the domain attribute: <a domain="b">
            // gives "a.b", while <a> gives "a".
            m_contentDomain = elementName;

            String extendedPart = unmarshallingCtx.attributeText(namespace, DOMAIN_ELEMENT_NAME, null);

            if (extendedPart != null) {
                m_contentDomain += "." + extendedPart;
            }

            // Without a name attribute, the domain is used as the name.
            m_contentName = unmarshallingCtx.attributeText(namespace, NAME_ELEMENT_NAME, m_contentDomain);
            m_contentId = unmarshallingCtx.attributeText(namespace, ID_ELEMENT_NAME, null);
            unmarshallingCtx.parsePastStartTag(namespace, elementName);

            // Only direct children are collected, each as the full text of its element including
            // nested elements.
            unmarshal(unmarshallingCtx);

            unmarshallingCtx.parsePastEndTag(namespace, elementName);
        }
    }

    /**
     * ("Inner") Unmarshal the given {@link IUnmarshallingContext}.
     * The method parses only up to one child level deep.
     * The inner contents are stored in an array and can be called
     * using {@link #getContents(int)}.
     *
     * @param ctx a unmarshalling context
     * @throws XMLException if something goes wrong during unmarshalling
     */
    private void unmarshal(IUnmarshallingContext ctx) throws XMLException {
        // Cleared so a repeated parse does not append to earlier results.
        m_contents.clear();

        while (!ctx.isEnd()) {
            String childName = ctx.getElementName();
            String namespace = ctx.getElementNamespace();
            String textBefore = ctx.getText();
            // A start tag ending in "/>" has no end tag, so no end-tag text is appended below.
            boolean isSingleElement = textBefore.trim().endsWith("/>");

            ctx.parsePastStartTag(namespace, childName);

            // Each entry is rebuilt from the start tag text, the trimmed leading text, the nested
            // elements and, for non-empty elements, the end tag text.
            String content = textBefore + ctx.parseContentText().trim();

            String childContent = XmlUtils.readContent(ctx);

            if (childContent != null) {
                content += childContent;
            }

            if (!isSingleElement) {
                content += ctx.getText();
            }

            ctx.parsePastEndTag(namespace, childName);

            m_contents.add(content);
        }
    }

    /**
     * Returns the unmarshalled inner contents.
     * 
     * The return value is of type <code>String[]</code>.
     *
     * @param arrayLength the expected length of the array (if less data is
     *            present the array is filled up with empty strings)
     * @return the given content as text
     */
    public String[] getContents(int arrayLength) {
        // Pads with empty strings up to arrayLength and never truncates. Two parsed entries with
        // arrayLength 4 give 4 entries, the last two empty. The padding stays in the stored list,
        // so later calls see it too.
        for (int i = m_contents.size(); i < arrayLength; i++) {
            m_contents.add("");
        }

        return m_contents.toArray(new String[0]);
    }

    /**
     * Return the content domain of the given outer XML file.
     * The result is not validated, but is always proper formatted.
     * 
     * @return the content domain
     */
    public String getContentDomain() {
        return m_contentDomain;
    }

    /**
     * Return the content name of the given outer XML file.
     * 
     * @return the content name or <code>null</code> if there does
     *         not exist any name.
     */
    public String getContentName() {
        return m_contentName;
    }

    /**
     * Return the content id of the given outer XML file.
     *
     * @return the content id or <code>null</code> if there does
     *         not exist any id.
     */
    public String getContentId() {
        return m_contentId;
    }
}
