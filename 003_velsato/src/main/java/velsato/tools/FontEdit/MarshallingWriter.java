package velsato.tools.FontEdit;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * This class provides methods to produce marshalled 
 * XML data through a serializer that is chosen by the
 * output encoding.
 */
public final class MarshallingWriter
{
	/**
	 * The number of names given at construction that are kept
	 * when the state is reset.
	 */
	private int declaredCount;
	/**
	 * The names copied from the basic names at construction.
	 */
	private String[] names;
	/**
	 * Information for elements that were written to the output.
	 */
	private Marker2[] elements;
	/**
	 * The currently open elements, if known.
	 */
	private Object[] elementStack;
	/**
	 * The number of open elements.
	 */
	private int depth;
	/** 
	 * The serializer is responsible for the details of
	 * XML formatting.
	 */
	private Serializer serializer;
	/**
	 * The indentation depth.
	 */
	private int indent;
	/**
	 * The line separator.
	 */	
	private String lineSeparator;
	/**
	 * The character to use for indentation.
	 */
	private char indentChar;
	/**
	 * The namespace URIs passed to every new serializer.
	 */
	private String[] uris;

	/**
	 * Create new XML writer.
	 * @param qnames
	 *        The qualified names; their count sets the size of
	 *        the element tables.
	 * @param basicnames
	 *        The basic names, copied to the start of the name table.
	 * @param namespaceNames
     *        The namespace URIs for the serializer.
	 */
	public MarshallingWriter(String[] qnames,
							 String[] basicnames, 
							 String[] namespaceNames,
							 Settings settings)
	{
		// Only table entries from this index onward are cleared by resetState, so the entries
		// copied from the basic names survive every new document.
		declaredCount = basicnames.length;
		elements = new Marker2[qnames.length];                
		names = new String[qnames.length];
        // The basic names must be no longer than the qualified names, or the copy throws
        // IndexOutOfBoundsException.
        System.arraycopy(basicnames, 0, names, 0, basicnames.length);
		uris = namespaceNames;
		// The stack has a fixed 20 slots; resetState nulls all of them and currentElement reads
		// the slot below depth.
		elementStack = new Object[20];
		// This indent is stored here and handed to each serializer when it is created, so a
		// setIndent call made before writeTo still takes effect.
		this.indent = -1;
		indentChar = ' ';
		lineSeparator = "\n";
	}
	
	/**
	 * Returns a singleton instance of an object which escapes
	 * characters for the specified encoding.
	 */
	private static CharEscaper escaperFor(String encoding) 
	  throws MarshallingException
	{
	   	// Names are compared ignoring case, and all three UTF-16 forms share the UTF-8 escaper.
	   	// writeTo handles UTF-8 and ISO-8859-1 itself, so from there only the UTF-16 and US-ASCII
	   	// branches are reached here.
	   	if (encoding.equalsIgnoreCase("UTF-8") || 
				  encoding.equalsIgnoreCase("UTF-16") || 
				  encoding.equalsIgnoreCase("UTF-16BE") || 
				  encoding.equalsIgnoreCase("UTF-16LE"))
   	{
   		return Utf8Escaper.getInstance();
   	}
   	else if (encoding.equalsIgnoreCase("ISO-8859-1"))
		{
			return XmlEscaperImpl.getInstance();
		}
		else if (encoding.equalsIgnoreCase("US-ASCII"))
		{
			return AsciiEscaper.getInstance();
		}
		else
		{
			// An unknown name such as "UTF8" fails here, before any output is set up, and the
			// current serializer is left unchanged.
			throw new MarshallingException("No character escaper " +
										   "defined for encoding " +
										   encoding);
		}
	}
	    
	    /**
	     * Sets up output through a writer for the encoding that uses
	     * the specified escaper.
	     */
	    private void writeWithEscaper(OutputStream out, String encoding,
	                                  CharEscaper escaper) 
	                                    throws MarshallingException 
	    {
	        try 
	        {
	            if (null == encoding) 
	            {
	                encoding = "UTF-8";
	            }
	            // An existing XmlWriter is reused with the indent it already has; any other
	            // serializer is replaced.
	            if (serializer instanceof XmlWriter) 
	            {
	                ((XmlWriter) serializer).begin(new BufferedWriter(
	                                             new OutputStreamWriter(out, 
	                                                                    encoding)), 
	                                               escaper);
	            }
	            else 
	            {
	                serializer = new XmlWriter(uris);
	                serializer.setIndent(indent, lineSeparator, indentChar);
	                ((XmlWriter) serializer).begin(new BufferedWriter(
	                                             new OutputStreamWriter(out, 
	                                                                    encoding)), 
	                                               escaper);
	            }
	            // Resetting after begin gives every document empty element tables and depth 0.
	            resetState();
	        }
	        catch (IOException e) 
	        {
	            throw new MarshallingException("Error setting output", e);
	        }
	    }
		
		/**
		 * Uses a UTF-8 serializer for encoding UTF-8 and an ISO-8859-1
		 * serializer for encoding Latin-1. Delegates to a generic
		 * implementation that uses standard encoders otherwise.
		 */
		public final void writeTo(OutputStream out, String encoding) 
		  throws MarshallingException
		{
			// A null encoding means UTF-8.
			if (null == encoding)
			{
				encoding = "UTF-8";
			}
			if ("UTF-8".equalsIgnoreCase(encoding))
			{
				// A serializer of the same kind is reused, while switching encodings replaces it.
				if (serializer instanceof Utf8Serializer)
				{
					((Utf8Serializer) serializer).begin(out);
				}
				else
				{
					serializer = new Utf8Serializer(uris);
					// A new serializer does not know the indent, so it must be copied over before
					// begin.
					serializer.setIndent(indent, lineSeparator, indentChar);
					((Utf8Serializer) serializer).begin(out);
				}
				resetState();
			}
			else if ("ISO-8859-1".equalsIgnoreCase(encoding))
			{
				if (serializer instanceof Latin1Serializer)
				{
					((Latin1Serializer) serializer).begin(out);
				}
				else
				{
					serializer = new Latin1Serializer(uris);
					serializer.setIndent(indent, lineSeparator, indentChar);
					((Latin1Serializer) serializer).begin(out);
				}
				resetState();
			}
			else
			{
				writeWithEscaper(out, encoding, escaperFor(encoding));
			}
		}
		
		/**
		 * Changes the indent setting for this writer.
		 * @param indent 
		 *        The indent setting passed to the serializer.
		 */
		public final void setIndent(int indent)
		{
			// With no serializer yet, the value is only stored and is applied when writeTo creates
			// one.
			if (serializer != null)
			{
				serializer.setIndent(indent, lineSeparator, indentChar);
			}
			this.indent = indent;
		}
		
		/**
		 * Sets the state of this writer to allow for
		 * multiple documents written with a single pool.
		 */
		private void resetState()
		{
			// The serializer reset comes first, so its own state is cleared before the element
			// tables.
			if (serializer != null)
			{
				serializer.reset();
			}
			// Clear element context
			for (int i = declaredCount; i < elements.length; i++)
			{
				elements[i] = null;
			}
			// Clear stack
			for (int i = 0; i < elementStack.length; i++)
			{
				elementStack[i] = null;
			}
			// At depth 0, currentElement returns null.
			depth = 0;
		}
		
		/**
		 * Writes the XML declaration with version 1.0.
		 * @param standalone the standalone setting, or null to omit it.
		 */
		public final void writeXmlDeclaration(String language, Boolean standalone)
		  throws MarshallingException
		{
		  try
		  {
		    String standaloneString = null;
		    if (standalone != null)
		    {
		      // A null standalone value is passed on as null, so the attribute is left out of the
		      // declaration.
		      standaloneString = standalone.booleanValue() ? "yes" : "no";
		    }
		    // This needs a prior writeTo, because the serializer stays null until then.
		    serializer.writeXmlDeclaration("1.0", language, standaloneString);
		  }
		  // Wrap the I/O error in a marshalling exception
		  catch (IOException e)
		  { 
		  	throw new MarshallingException("Error writing marshalled document", e);
		  }
		}
		
		/**
		 * Flushes the serializer output.
		 */
		public final void endDocument()
		  throws MarshallingException
		{
			try
			{
				serializer.flushOutput(); 
			} 
			// Wrap exception
		  catch (IOException e)
		  {
		    throw new MarshallingException("Error writing marshalled document", e);
		  }
		}	
		
		/**
		 * Creates a debugging representation of an attribute.
		 */
		private String quoteAttribute(int typeRef, String value)
		{
			String uri;
			// An empty prefix is treated like no prefix. For example, prefix "ns" and name "id"
			// give "{ns}id" in quotes, while an empty prefix gives "id" in quotes.
			if ((uri = serializer.getPrefix(typeRef)) != null && 
			    !"".equals(uri))
			{
				return "\"{" + uri + "}" + value + "\"";
			}
			else
			{
				return "\"" + value + "\"";
			}
		}
		
		/**
		 * Writes a namespace declaration.
		 * @param nsref the namespace index
		 * @param prefix the prefix for the namespace
		 */
		public final MarshallingWriter writeNsDeclaration
		  (int nsref, String prefix)
			throws MarshallingException
		{
			try
			{
				serializer.declareNamespace(nsref, prefix);
				return this;
			}
			catch (IOException e)
			{
				throw new MarshallingException
									 ("Error writing marshalled document", e);
			}
		}
	  
		/**
		 * Write an element name.
		 * @param nsref
		 *        The namespace index to use for the element name.
		 * @param name
		 *        The element name.
		 */
		public final MarshallingWriter writeQName(int nsref, String name)
			throws MarshallingException
		{
			try
			{
				serializer.writeQName(nsref, name);
				return this;
			}
			catch (IOException e)
			{
				throw new MarshallingException
									 ("Error writing marshalled document", e);
			}
		}
		
		/**
		 * Write an element attribute.
		 * @param nsref
		 *        The namespace index to use for the attribute name.
		 * @param name
		 *        The attribute name.
		 * @param value
		 *        The attribute data to write.
		 */
		public final MarshallingWriter writeAttribute
			(int nsref, String name, String value)
		  throws MarshallingException
		{
			try
			{
				serializer.writeAttribute(nsref, name, value);
				return this;
			}
			catch (IOException e)
			{
				throw new MarshallingException
				      ("Error writing marshalled document", e);
			}
			catch (Exception e)
			{
				// This catches any non-I/O failure from the serializer. A null value gets its own
				// message naming the current element's type; other failures keep their cause.
				String quoted = quoteAttribute(nsref, name);
				if (value == null)
				{
					throw new MarshallingException
						("null value for attribute " + 
							quoted + " from object of type " +
							(currentElement() == null ? "unknown" : currentElement().getClass().getName()));
				}
				else
				{
					throw new MarshallingException
						("Exception while marshalling attribute " + quoted, 
						e);
				}
			}
		}
		
		/**
		 * Close an element that has only been partly
		 * written.
		 */
		public final MarshallingWriter writeEndTag() throws MarshallingException
		{
			try
			{
				serializer.markTagOpen();
				return this; 
			}
			catch (IOException e)
			{
				throw new MarshallingException("Error writing marshalled document", e);
			}
		}
		
		/**
		 * End an XML element that was opened and had attribute data added.
		 */
		public final MarshallingWriter writeEndElement() 
			throws MarshallingException
		{
			try
			{
				serializer.writeEmptyElementEnd();
				return this;
			}
			catch (IOException e)
			{
				throw new MarshallingException("Error writing marshalled document", e);
			}
		}
		
		/**
		 * Escapes the text through the serializer and wraps I/O failures as MarshallingException.
		 */
		public final MarshallingWriter writeText(String text) 
			throws MarshallingException
		{
			try
			{
				serializer.writeEscaped(text);
				return this;
			}
			catch (IOException e)
			{
				throw new MarshallingException("Error writing marshalled document", e);
			}
		}
		
		/**
		 * Write an integer number, just a wrapper method.
		 */
		public final MarshallingWriter writeInt(int value)
		  throws MarshallingException
		{
			// For example, -42 is written as the text "-42" through the same escaping path.
			writeText(Integer.toString(value));
			return this;
		}
		
		/**
		 * Write an element name with nullable namespace name.
		 */
		public final MarshallingWriter writeElementNs(int typeRef, String value)
		  throws MarshallingException
		{
			try
			{
				serializer.writeElementNs(typeRef, value);
				return this;
			}
			catch (IOException e)
			{
				throw new MarshallingException
									("Error writing marshalled document", e);
			}
		}
		
		/** 
		 * Writes a CDATA section. A null text is reported with the type
		 * of the current element.
		 */
		public final MarshallingWriter writeCData(String text) 
		  throws IOException
		{	
			try
		{
			serializer.writeCData(text);
			return this; 
			}
			catch (NullPointerException e)
			{
				// A NullPointerException becomes an IOException only when the text itself was
				// null; any other one is rethrown unchanged.
				if (text == null)
				{
					throw new IOException("Null value writing CDATA " + 
						"from object of type " + 
						(currentElement() == null ? "unknown" : currentElement().getClass().getName()));
				}
				else
				{
					throw e;
				}
			}
		}
		
		/** 
		 * Writes text content. A null text is reported with the type
		 * of the current element.
		 */
		public final MarshallingWriter writeTextContent(String text) 
		  throws IOException
		{	
			try	{
			serializer.writeEscaped(text);
			return this; 
			}
			catch (NullPointerException e)
			{
				// This is the same rule as for CDATA: only a null text is turned into an
				// IOException naming the current element's type.
				if (text == null)
				{
					throw new IOException("Null value writing text content " + 
						"from object " + (currentElement() == null ? "unknown" : currentElement().getClass().getName()));
				}
				else
				{
					throw e;
				}
			}
		}
		
		/**
		 * Writes an element name together with indexed values.
		 * @param count the first index
		 * @param name the element name
		 * @param attrBasicNameRefs the indexes
		 * @param attrValues the values
		 * @return this instance
		 * @throws MarshallingException if writing fails
		 */
		public final MarshallingWriter writeAttributeList(int count, String name,
			int[] attrBasicNameRefs, String[] attrValues) throws MarshallingException
		{
			try
			{
				serializer.writeAttributeList(count, name, 
					attrBasicNameRefs, attrValues);
				return this;
			}
			// Wrap the serialization exception as a marshalling one
			catch (IOException e)
			{
				throw new MarshallingException("Error writing marshalled document", e);
			}
		}
		
		/**
		 * Return the current element or null if unknown.
		 * This method provides diagnostic information.
		 */
		private Object currentElement()
		{
			// This returns null when nothing is open (depth 0).
			return depth > 0 ? elementStack[depth - 1] : null;
		}
}
