/*
 * Parses one XML element held as a string. It reads the root tag, its domain, name and id
 * attributes, and keeps each direct child element as a raw text string. parse must run before
 * getElements. A second parse overwrites the root fields and replaces the element list, except
 * when its input is empty, because then it returns at once.
 */
package velsato.tools.PictureEdit;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.JiBXUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public class XmlContentParser {
    /**
     * Holds the raw text of each direct child element, in document order.
     */
    private ArrayList elements = new ArrayList();
    public String rootName;
    public String name;
    private String id;

    public final void parse(String xml) throws XMLException {
        // Empty input leaves rootName, name and the element list exactly as they were; on a new
        // parser they stay null and empty.
        if (xml.length() == 0) {
            return;
        }

        // The context is set up with this class as its only handler entry and no objects, methods
        // or comments.
        String[] handlers = {
                XmlContentParser.class.getName()
        };
        String[] objects = {null};
        String[] methods = {null};
        String[] comments = new String[0];
        JiBXUnmarshallingContext ctx = new JiBXUnmarshallingContext(1, handlers, objects, methods, comments);
        try {
            ctx.setDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding is unavailable, the bytes come from the platform default charset
            // but are still read as UTF-8.
            ctx.setDocument(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
        }
        if (ctx.isEnd()) {
            return;
        }

        String tag = ctx.getElementName();
        String namespace = ctx.getElementNamespace();
        // The domain attribute is appended with a dot: a root tag "shape" with domain "line" gives
        // the rootName "shape.line".
        rootName = tag;
        String domain = ctx.attributeText(namespace, "domain", null);
        if (domain != null) {
            rootName += "." + domain;
        }
        // When the root has no name attribute, the name defaults to rootName, and getDisplayText
        // in XmlDocumentContent relies on that.
        name = ctx.attributeText(namespace, "name", rootName);
        id = ctx.attributeText(namespace, "id", null);
        ctx.parsePastStartTag(namespace, tag);
        parseElements(ctx);
        ctx.parsePastEndTag(namespace, tag);
    }

    private void parseElements(IUnmarshallingContext ctx) throws XMLException {
        elements.clear();
        while (!ctx.isEnd()) {
            String tag = ctx.getElementName();
            String namespace = ctx.getElementNamespace();
            String begin = ctx.getText();
            // A self-closing element has no end tag, so no closing text is appended further down.
            boolean isEmpty = begin.trim().endsWith("/>");
            ctx.parsePastStartTag(namespace, tag);
            // Each entry is built from the text at the start tag, then the trimmed content text,
            // the nested markup from buildString, and for elements that are not self-closing the
            // text at the end tag.
            begin += ctx.parseContentText().trim();
            String inner = CompatibilityTools.buildString(ctx);
            if (inner != null) {
                begin += inner;
            }
            if (!isEmpty) {
                begin += ctx.getText();
            }
            ctx.parsePastEndTag(namespace, tag);
            elements.add(begin);
        }
    }

    /**
     * Pads the stored list with empty strings up to size and never shortens it. With 2 elements
     * and size 4 the result is {a, b, "", ""}, and the padding stays in the list.
     */
    public final String[] getElements(int size) {
        while (elements.size() < size) {
            elements.add("");
        }
        return (String[]) elements.toArray(new String[0]);
    }

}
