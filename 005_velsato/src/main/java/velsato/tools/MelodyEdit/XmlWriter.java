package velsato.tools.MelodyEdit;

import java.io.IOException;

/**
 * This class is used to write a new XML document.
 * The XML prefix table is setup by its constructor.
 */
public abstract class XmlWriter extends XmlWriterBase {
	
    /** True when no start tag is left open.*/
    private boolean startTagClosed = true; /* { idle } */
    /** True when text is written.*/
    private boolean inText;

    /**
     * Creates the XmlWriter, initialize it with the XML namespace prefixes.
     * @param xmlPrefixes 
     */
    public XmlWriter(String[] xmlPrefixes) { super(xmlPrefixes); }

    /** Pure virtual method to write Text to the Output. 
     * @param a 
     * @throws IOException 
     */
    public abstract void writeText(String a) throws IOException;

    /** Pure virtual method to write one character to the Output. 
     * @param c 
     * @throws IOException 
     */
    public abstract void writeChar(char c) throws IOException;
        
    /** Pure virtual method to write an XML prefix to the Output. 
     * @param id 
     * @throws IOException 
     */
    public abstract void writePrefix(int id) throws IOException;
        
    /** Pure virtual method to write a value, e.g. of an attribute. 
     * @throws IOException 
     */
    public abstract void writeValue(String a) throws IOException;

    /**
     * Pure virtual method to write an indent.
     * @param depth The depth.
     * @throws IOException 
     */
    public abstract void writeIndent(int depth) throws IOException;

    /**
     * Close an open start tag with '&gt;'.
     * @throws IOException 
     */
    public final void closeStartTag() throws IOException {
        // startTagClosed false means "<name" has been written without its '>', so attributes may
        // still follow.
        if(!startTagClosed) {
            writeChar('>');
            finishMarkup();
            startTagClosed = true;
        }
    }
    
    /**
     * Close an open start tag and mark that text follows.
     * @throws IOException 
     */
    public final void beginText() throws IOException {
        closeStartTag();
        // inText makes endElement skip the indent, keeping text and its end tag on one line.
        inText = true;
    }
    
    /**
     * This method writes the XML declaration.
     *
     * <br>Example:
     * <br>&nbsp;&nbsp;{@code <?xml version="1.0" encoding="ISO-8859-1"?>}
     *
     * @param version
     *        The version of the XML document.
     * @param encoding
     *        The encoding of the XML document or null to omit it.
     * @param standalone
     *        The standalone attribute or null to omit it.
     * @throws IOException 
     */
    public final void writeXmlDeclaration(String version, String encoding, String standalone) throws IOException {
        // Each optional attribute first closes the previous quote. Version "1.0", no encoding and
        // standalone "yes" give <?xml version="1.0" standalone="yes"?>.
        writeText("<?xml version=\"");
        writeValue(version);
        if(encoding != null) {
            writeText("\" encoding=\"");
            writeValue(encoding);
        }
        if(standalone != null) {
            writeText("\" standalone=\"");
            writeValue(standalone);
        }
        writeText("\"?>");
    }
    
    /**
     * Write the open tag of the start tag, '&lt;prefix:localName'.
     *
     * <p>This method calls {@link XmlWriter#closeStartTag closeStartTag}
     * before writing its markup characters.
     * </p>
     * @param xmlPrefix
     *        Index of the the prefix for the name space to be written.
     *
     * @param qName
     *        Qualified (short) name of the new element.
     * @throws IOException 
     */
    public final void openElement(int xmlPrefix, String qName) throws IOException {
        // The pending start tag of the parent is closed first so that the child is not written
        // inside it.
        closeStartTag();
        // Unlike beginStartTag, this leaves the open-tag state unchanged. beginAttributes sets it.
        newLine();
        writeChar('<');
        writePrefix(xmlPrefix);
        writeText(qName);
    }
    
    /**
     * Write the open tag of the start tag with the new namespace declarations,
     * '&lt;prefix:localName xmlns:name="uri"'. No '&gt;' is written.
     *
     * @param xmlPrefix
     *        Index of the the prefix for the name space to be written.
     *
     * @param qName
     *        Qualified (short) name of the new element.
     *
     * @param idList
     *        List of prefix indices.
     * 
     * @param newIdList
     *        List of prefixes.
     * @throws IOException 
     */
    public final void startElement(int xmlPrefix, String qName, int[] idList, String[] newIdList)
        throws IOException
    {
        closeStartTag();
        // Namespaces are resolved before the element name is written, and the new declarations
        // follow it as xmlns attributes.
        int[] newIds = resolveNamespaces(idList, newIdList);
        // openElement calls closeStartTag again, which does nothing here because the tag was just
        // closed.
        openElement(xmlPrefix, qName);
        for (int k = 0; k < newIds.length; k++) {
            //  write new namespace
            int id = newIds[k];
            String prefix = getPrefix(id);
            // An empty prefix declares the default namespace, xmlns="uri".
            if (prefix.length() > 0) {
                writeText(" xmlns:");
                writeText(prefix);
                writeText("=\"");
            } else {
                writeText(" xmlns=\"");
            }
            writeValue(getUri(id));
            writeChar('"');
        }
    }
    
    /**
     * This method writes one attribute as attrName="attrValue".
     *
     * @param xmlPrefix
     *       Index of the the prefix for the name space to be written.
     *
     * @param attrName
     *       Name of this attribute.
     *
     * @param attrValue
     *       Attribute value.
     * @throws IOException 
     */
    public final void writeAttribute(int xmlPrefix, String attrName, String attrValue)
        throws IOException
    {
        // No state is checked here. Call it only while a start tag is open, or the attribute lands
        // in element content.
        writeChar(' ');
        writePrefix(xmlPrefix);
        writeText(attrName);
        writeText("=\"");
        writeValue(attrValue);
        writeChar('"');
    }
    
    /**
     * This method marks the start tag as open, without writing anything.
     * @throws IOException 
     */
    public final void beginAttributes() throws IOException {
        // Must follow a start tag written by openElement or startElement, so that closeStartTag or
        // endElement add the '>' or '/>'.
        startTagClosed = false;     /* { start_tag_open } */
        inText = false;
    }
    
    /**
     * This method writes the close tag '/&gt;' of an empty element.
     * @throws IOException 
     */
    public final void endEmptyElement() throws IOException {
        // Assumes the start tag is still open. The closing "/>" replaces the '>'.
        writeText("/>");
        finishMarkup();
        finishNode();
        startTagClosed = true;     /* { idle } */
    }
    
    /**
     * Write the open tag of the start tag, '&lt;prefix:localName', and leave it open.
     *
     * <p>This method calls {@link XmlWriter#closeStartTag closeStartTag}
     * before writing its markup characters.
     * </p>
     *
     * @param xmlPrefix
     *        Index of the the prefix for the name space to be written.
     *
     * @param qName
     *        Qualified (short) name of the new element.
     * @throws IOException 
     */
    public final void beginStartTag(int xmlPrefix, String qName) throws IOException {
        closeStartTag();

        newLine();
        writeChar('<');
        writePrefix(xmlPrefix);
        writeText(qName);
        startTagClosed = false;  /* { start_tag_open } */
        inText = false;
    }
    
    /**
     * This method writes the end tag '&lt;/prefix:qName&gt;', or '/&gt;' if the
     * start tag is still open.
     *
     * @param prefix
     *        The index of the prefix.
     *
     * @param qName
     *        Qualified (short) name of the element.
     * @throws IOException 
     */
    public final void endElement(int prefix, String qName) throws IOException {
        // The end tag gets its own indented line only when the element had child markup. Text
        // content keeps "</a>" on the same line.
        if (startTagClosed && !inText) writeIndent(-1);
        if (startTagClosed) {
            writeText("</");
            writePrefix(prefix);
            writeText(qName);
            writeChar('>');
        }
        else {
            // A start tag that is still open means the element has no content, so it closes
            // itself.
            writeText("/>");
            finishMarkup();
        }
        finishNode();
        inText = false;
        startTagClosed = true;     /* { idle } */
    }
        
    /**
     * Flush the output.
     * @throws IOException 
     */
    public abstract void flush() throws IOException;
        
    /**
     * Reset the writer state.
     */
    public void reset() {
        // Returns to the idle state (no open tag, no text) before the base class resets its own
        // state.
        inText = false;     /* { idle } */
        startTagClosed = true;     /* { idle } */
        super.reset();
    }
    
}
