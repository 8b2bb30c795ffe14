package velsato.tools.PictureEdit;

import java.io.IOException;

/**
 * Base class for writing XML output: declaration, start and end tags,
 * attributes and namespace declarations. Subclasses provide the actual
 * character output.
 */
public abstract class XmlWriter extends XmlWriterBase
{
	/** indicates whether element data has been written to the output. * */
	private boolean hasContent = false;

	/** indicates whether the current start tag has been closed. * */
	private boolean tagClosed = true;

	public XmlWriter(String[] namespaces)
	{
		super(namespaces);
	}

	/**
	 * Writes a string to the output as it is.
	 * @param s the string to write.
	 * @throws IOException
	 */
	public abstract void writeText(String s) throws IOException;

	/**
	 * Writes a single character to the output.
	 * @param c the character to write.
	 * @throws IOException
	 * @see #writeText
	 */
	public abstract void writeChar(char c) throws IOException;

	/**
	 * Writes the prefix belonging to the given namespace index, if any.
	 * @param namespaceIndex the index of the namespace.
	 * @see #writeNamespaces
	 */
	public abstract void writeNamespaceIndex(int namespaceIndex) throws IOException;

	/**
	 * Writes a string of text which is escaped to form a valid XML representation.
	 * @param s the string to write.
	 * @throws IOException
	 * @see #writeText
	 */
	public abstract void writeEscaped(String s) throws IOException;

    /**
     * Writes indentation; -1 is passed before the end tag of an element without content.
     * @param depth the indentation depth.
     */
    public abstract void writeIndentation(int depth) throws IOException;

    /**
     * Writes the closing bracket of the current start tag if it is still open.
     * @throws IOException
     */
    public final void closeStartTag() throws IOException
    {
	    // Depth grows only when '>' is actually written, so it counts elements whose start tag has
	    // been closed.
	    if (!tagClosed)
	    {
		    writeChar('>');
		    increaseDepth();
		    tagClosed = true;
	    }
    }

    /**
     * Closes an open start tag and marks the element as having content.
     */
    public final void startContent() throws IOException
    {
        // Must run before element text is written so that '>' precedes the content.
        closeStartTag();
	    hasContent = true;
    }

    /**
     * Resets the state of this writer.
     */
    public void reset()
    {
	    hasContent = false;
	    tagClosed = true;
	    super.reset();
    }

	/**
     * Writes an XML declaration to the output. Encoding and standalone
     * are left out when they are null.
     */
    public final void writeXmlDeclaration(String version, String encoding, String standalone) throws IOException
    {
        // For example, version "1.0" and encoding "UTF-8" without standalone give <?xml
        // version="1.0" encoding="UTF-8"?>. Every value is escaped.
        if (encoding != null)
        {
            if (standalone != null)
            {
                writeText("<?xml version=\"");
                writeEscaped(version);
		        writeText("\" encoding=\"");
                writeEscaped(encoding);
		        writeText("\" standalone=\"");
                writeEscaped(standalone);
		        writeText("\"?>");
            }
            else
            {
                writeText("<?xml version=\"");
                writeEscaped(version);
		        writeText("\" encoding=\"");
                writeEscaped(encoding);
		        writeText("\"?>");
            }
        }
        else if (standalone != null)
        {
            writeText("<?xml version=\"");
            writeEscaped(version);
		    writeText("\" standalone=\"");
            writeEscaped(standalone);
		    writeText("\"?>");
        }
        else
        {
            writeText("<?xml version=\"");
            writeEscaped(version);
		    writeText("\"?>");
        }
    }

    /**
     * Writes '&lt;', the prefix and the name of an element, leaving the start tag open.
     * No namespace declarations are written.
     * @param namespaceIndex the index of the prefix.
     * @param name the local name.
     */
    public final void writeStartElementName(int namespaceIndex, String name) throws IOException
    {
        // This closes the parent's open start tag first. tagClosed stays true here, so callers
        // need beginAttributes before adding attributes.
        closeStartTag();
	    beforeStartTag();
   	    writeChar('<');
   	    writeNamespaceIndex(namespaceIndex);
        writeText(name);
    }

    /**
     * Writes the start of an element followed by the xmlns declarations
     * of the namespaces which are new for this element.
     * @param namespaceIndex see <code>{@link #writeStartElementName}</code>.
     * @param name the local name.
     * @param newNamespaceIndexes the namespace indexes to declare.
     * @param uriMemberNumbers the namespace data passed along with the indexes.
     */
    public final void writeNamespaces(int namespaceIndex, String name, int[] newNamespaceIndexes, String[] uriMemberNumbers) throws IOException
    {
        closeStartTag();
        // Namespaces are declared before the name is written; the returned indexes decide which
        // xmlns attributes follow.
        int[] namespacesIndices = declareNamespaces(newNamespaceIndexes, uriMemberNumbers);
        writeStartElementName(namespaceIndex, name);
        for (int i = 0; i < namespacesIndices.length; i++)
        {
            int indexNo = namespacesIndices[i];
            String qname;
            // An empty prefix produces a default namespace declaration, xmlns="uri".
            if ((qname = getPrefix(indexNo)).length() > 0)
            {
                writeText(" xmlns:");
                writeText(qname);
                writeText("=\"");
            } else
            {
                writeText(" xmlns=\"");
            }
            writeEscaped(getNamespaceUri(indexNo));
            writeChar('\"');
        }
    }

    /**
     * Writes an attribute name and its value to the output.
     * @param namespaceIndex which prefix should be used to write the name.
     */
    public final void writeAttribute(int namespaceIndex, String name, String value) throws IOException
    {
        // Only valid while a start tag is open, that is after startElement or beginAttributes and
        // before any content.
        writeChar(' ');
        writeNamespaceIndex(namespaceIndex);
        writeText(name);
        writeText("=\"");
        writeEscaped(value);
        writeChar('\"');
    }


    /**
     * Marks the current start tag as open, so that attributes can follow.
     */
    public final void beginAttributes() throws IOException
    {
        tagClosed = false;
        hasContent = false;
    }

    /**
     * Finishes an element that contains no content.
     */
    public final void writeEmptyElementEnd() throws IOException
    {
        // There was no '>' to raise the depth, so increaseDepth followed by decreaseDepth leaves
        // the depth unchanged.
        writeText("/>");
	    increaseDepth();
	    decreaseDepth();
        tagClosed = true;
    }

    public final void startElement(int namespaceIndex, String name) throws IOException
    {
        closeStartTag();
	    beforeStartTag();
   	    writeChar('<');
   	    writeNamespaceIndex(namespaceIndex);
	    writeText(name);
        // The start tag stays open so attributes can follow; the next closeStartTag or endElement
        // finishes it.
        tagClosed = false;
        hasContent = false;
    }

    /**
     * Writes an end tag into the output. If the start tag is still open,
     * the element is closed as an empty element instead.
     * @param namespaceIndex indicating which prefix should be used to write the name.
     * @param name of the element.
     * @throws IOException if an io error occurred.
     */
    public final void endElement(int namespaceIndex, String name) throws IOException
    {
      	// A closed start tag with no text means child elements preceded this end tag; -1 asks for
      	// indentation before it. Text content gets no indentation.
      	if (tagClosed && !hasContent)
        {
            writeIndentation(-1);
        }
        if (tagClosed)
        {
   	        writeText("</");
   	        writeNamespaceIndex(namespaceIndex);
            writeText(name);
            writeChar('>');
        }
        else
        {
            // A start tag that is still open becomes "<name/>"; increaseDepth pairs with the
            // decreaseDepth below.
            writeText("/>");
            increaseDepth();
        }
        decreaseDepth();
        // Resetting hasContent lets the parent's end tag also count as text-free and get
        // indentation.
        hasContent = false;
        tagClosed = true;
    }

    /**
     * Writes all pending data to the destination.
     */
    public abstract void flushOutput() throws IOException;

}
