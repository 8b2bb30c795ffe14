package velsato.tools.PictureEdit;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;

/**
 * Runtime unmarshalling context implementation.
 */

public final class UnmarshallingContext implements dq {
	private static final String[] EMPTY_STRINGS = new String[0];
    private static ga readerFactory;
	
	/** XML pull reader (<code>null</code> until first initialized). */
	private PullReader eventReader;

	/** Stack of namespace URIs. */
	public String[] namespaceUris;

	/** Stack of unmarshaller markers. */
	public Marker[] unmarshallers;

	/** Stack of element names. */
	public String[] elementNames;

	/** Stack of namespace prefixes. */
	public String[] namespacePrefixes;

	/** Stack depth at start of current mapping frame. */
	public int baseDepth;
    
	/** Context object maps stack. */
	public HashMap[] contextMaps;

	/** Object stack. */
	public Object[] objectStack;
	
	/** Cached class reference for the context interface. */
    public static Class unmarshallingContextClass;
	public static Class readerFactoryClass;
    
    static {
        String factoryName;
        if ((factoryName =
            System.getProperty("org.jibx.runtime.impl.parser")) == null) {
            ga factory;
            try {
                factory = loadReaderFactory("org.jibx.runtime.impl.XMLPullReaderFactory");
            } catch (Throwable t1) {
                factory = loadReaderFactory("org.jibx.runtime.impl.StAXReaderFactory");
            }
            readerFactory = factory;
        } else {
            readerFactory = loadReaderFactory(factoryName);
        }
        
    }
    
    /**
     * Loads the named factory class, checks that it is a ga, and returns what its static
     * no-argument getInstance() returns. Every failure is raised as a RuntimeException.
     */
    private static ga loadReaderFactory(String factoryName) {
        Class factoryClass = null;
        
        // first, try to load using thread context class loader
        final ClassLoader tcl = Thread.currentThread().getContextClassLoader();
        if (tcl != null) {
            try {
                factoryClass = tcl.loadClass(factoryName);
            } catch (ClassNotFoundException t) {
                // ignored
            }
        }
        
        // this time load using unmarshalling context loader (the default)
        if (factoryClass == null) {
            try {
                // Class references are loaded on first use and cached in the static fields.
                final ClassLoader cl = (unmarshallingContextClass == null
                    ? (unmarshallingContextClass = loadClassByName("velsato.tools.PictureEdit.dq"))
                    : unmarshallingContextClass).getClassLoader();
                factoryClass = cl.loadClass(factoryName);
            } catch (ClassNotFoundException t) {
                throw new RuntimeException("Unable to specified parser factory class " +
                    factoryName);
            }
        }
        
        // make sure it implements required runtime factory interface
        if (!(readerFactoryClass != null ? readerFactoryClass : (readerFactoryClass = loadClassByName("velsato.tools.PictureEdit.ga")))
            .isAssignableFrom(factoryClass)) {
            throw new RuntimeException("Specified parser factory class " + factoryName +
                " does not implement IXMLReaderFactory interface");
        }
        
        // get the singleton instance of the factory
        try {
            // A null parameter array means no parameters, and invoke with a null target calls the
            // static method.
            final Method meth = factoryClass.getMethod("getInstance", null);
            return (ga)meth.invoke(null, null);
        } catch (NoSuchMethodException t) {
            throw new RuntimeException("Specified parser factory class " + factoryName +
                " does not define static getInstance() method");
        } catch (IllegalAccessException t) {
            throw new RuntimeException("Error on parser factory class " + factoryName +
                " getInstance() method call: " + t.getMessage());
        } catch (InvocationTargetException t) {
            throw new RuntimeException("Error on parser factory class " + factoryName +
                " getInstance() method call: " + t.getMessage());
        }
        
    }

	/**
	 * Constructor from existing stack data.
	 *
	 * @param unms Initial depth of unmarshalling steps stack.
	 */
	public UnmarshallingContext(int unms, String[] nsuris, String[]
		names, String[] defs, String[] maps, BindingFactory obj) {
		// Precondition: unms is at least the length of nsuris, names and defs, or arraycopy throws
		// IndexOutOfBoundsException. The preloaded names set baseDepth, and reset() keeps the
		// entries below it. contextMaps gets one slot when maps is null, otherwise one slot per
		// entry. The object stack is fixed at 20 slots.
		baseDepth = names.length;
		namespaceUris = new String[unms];
		System.arraycopy(nsuris, 0, namespaceUris, 0, nsuris.length);
		unmarshallers = new Marker[unms];
		elementNames = new String[unms];
		System.arraycopy(names, 0, elementNames, 0, names.length);
		namespacePrefixes = new String[unms];
		System.arraycopy(defs, 0, namespacePrefixes, 0, defs.length);
		contextMaps = new HashMap[maps == null ? 1 : maps.length];
		objectStack = new Object[20];
	}

	/**
	 * Constructor with empty stacks.
	 */
	public UnmarshallingContext() {
		// All stacks start empty. maps is the empty array rather than null, so contextMaps has
		// zero length.
		this(0, EMPTY_STRINGS, EMPTY_STRINGS, EMPTY_STRINGS,
			EMPTY_STRINGS, null);
	}

	/**
	 * Format QName according to Java conventions.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return QName
	 */
	private static String formatQName(String uri, String name) {
		// Example: ("", "pic") gives "pic" in quotes, and ("u", "pic") gives "{u}pic" in quotes.
		if (uri == null || "".equals(uri)) {
			return new StringBuffer().append("\"").append(name).append("\"")
				.toString();
		}
		return new StringBuffer().append("\"{").append(uri).append("}")
			.append(name).append("\"").toString();
	}

	/**
	 * Format current element's QName.
	 *
	 * @return QName
	 */
	private String currentQName() {
		return formatQName(namespaceUri(), localName());
	}

	/**
	 * Get position information from current event.
	 *
	 * @return position string
	 */
	public final String getPosition() {
		// eventReader stays null until parse() has run, so calling this earlier throws
		// NullPointerException.
		return eventReader.getPosition();
	}

	/**
	 * Throw exception for wrong element name at start tag.
	 *
	 * @param uri namespace URI of expected element
	 * @param name local name of expected element
	 */
	public final void throwExpectedStartTag(String uri, String name)
		throws ChainedException {
		throw new ChainedException(new StringBuffer().append("Expected ")
			.append(formatQName(uri, name)).append(" start tag, found ")
			.append(currentQName()).append(" start tag ")
			.append(getPosition()).toString());
	}

	/**
	 * Throw exception for wrong element name at end tag.
	 *
	 * @param uri namespace URI of expected element
	 * @param name local name of expected element
	 */
	public final void throwExpectedEndTag(String uri, String name)
		throws ChainedException {
		throw new ChainedException(new StringBuffer().append("Expected ")
			.append(formatQName(uri, name)).append(" end tag, found ")
			.append(currentQName()).append(" end tag ").append(getPosition())
			.toString());
	}

	/**
	 * Check for start/end tag namespace matching.
	 *
	 * @param uri expected namespace URI
	 * @return <code>true</code> if match
	 */
	private boolean namespaceMatches(String uri) {
		// A null or empty expected URI matches only an empty current namespace. The reader must
		// return a non-null namespace here.
		if (uri == null || "".equals(uri)) {
			if (namespaceUri().length() == 0) return true;
			else return false;
		}
		return uri.equals(namespaceUri());
	}

	/**
	 * Find value of specified attribute.
	 * Does not report if no value is found for attribute.
	 *
	 * @param uri attribute namespace URI
	 * @param name attribute name
	 * @return attribute value (<code>null</code> if not found)
	 */
	private String findAttributeValue(String uri, String name) {
		return eventReader.getNamedAttributeValue(uri, name);
	}

	/**
	 * Set up the reader for a new document and reset the context.
	 */
	private void initialize(java.io.InputStream in, String encoding, String
		resource, boolean fromPool) throws ChainedException {
		// The first document creates a reader and later ones ask the factory to reuse one; after
		// that the stacks are cleared.
		if (eventReader == null) eventReader = readerFactory.createReader(in, encoding, resource, fromPool);
		else eventReader = readerFactory.reuseReader(eventReader, in, encoding, resource);
		reset();
	}

	/**
	 * Prepare the context for reading a document from the stream.
	 */
	public final void parse(java.io.InputStream in, String resource) throws
		ChainedException {
		initialize(in, null, resource, true);
	}

	/**
	 * Resets context to starting state so it can be reused.
	 */
	private void reset() {
		// Entries below baseDepth came from the constructor and survive the reset, and
		// namespaceUris is left as it is.
		for (int i = 0; i < contextMaps.length; ++i) contextMaps[i] = null;
		for (int i = baseDepth; i < unmarshallers.length; ++i) {
			elementNames[i] = null;
			namespacePrefixes[i] = null;
			unmarshallers[i] = null;
		}
		for (int i = 0; i < objectStack.length; ++i) objectStack[i] = null;
	}

	/**
	 * Get next event type from parser.
	 *
	 * @return event type
	 */
	private int getEventType() throws ChainedException {
		return eventReader.nextEvent();
	}

	/**
	 * Test for current parsing event being the start tag of the specified
	 * element.
	 *
	 * @param uri element namespace URI
	 * @param name element name
	 * @return <code>true</code> if at start tag, <code>false</code> if not
	 */
	public final boolean isAtStartTag(String uri, String name) throws
		ChainedException {
		// Throughout this class event type 2 is handled as a start tag and 3 as an end tag. Each
		// test calls nextEvent() itself instead of using a stored event type.
		if (eventReader.nextEvent() == 2 &&
			eventReader.getName().equals(name) && namespaceMatches(uri))
			return true;
		else return false;
	}

	/**
	 * Test for current element having a specified attribute.
	 *
	 * @param uri namespace URI
	 * @param name local name
	 * @return <code>true</code> if match, <code>false</code> if not
	 */
	public final boolean hasAttribute(String uri, String name) throws
		ChainedException {
		// Any event other than a start tag is a parse error rather than a false result.
		int etype = eventReader.nextEvent();
		if (etype == 2) {
			if (findAttributeValue(uri, name) != null) {
				return true;
			} else return false;
		} else
			throw new ChainedException(new StringBuffer()
				.append("Error parsing document ").append(getPosition())
				.toString());
	}
	
	private void checkStartTag(String uri, String name) throws ChainedException {
		int etype = getEventType();
		if (etype == 2) {
			if (eventReader.getName().equals(name) &&
				namespaceMatches(uri)) {
				return;
			} else {
				// throwExpectedStartTag always throws; the return only closes the branch.
				throwExpectedStartTag(uri, name);
				return;
			}
		} else
			throw new ChainedException(new StringBuffer()
				.append("Expected ").append(formatQName(uri, name))
				.append(" start tag, found ").append(currentQName())
				.append(" end tag ").append(getPosition()).toString());
	}

	/**
	 * Make sure current parsing event is the start tag for the specified
	 * element.
	 * Throws an exception if the specified element is not at the current
	 * parsing position, or if other non-ignorable markup intervenes.
	 *
	 * @param uri element namespace URI
	 * @param name element name
	 */
	public final void requireStartTag(String uri, String name) throws
		ChainedException {
		checkStartTag(uri, name);
	}

	/**
	 * Make sure current parsing event is the start tag for the specified
	 * element.
	 * Behaves the same as <code>requireStartTag()</code>.
	 *
	 * @param uri element namespace URI
	 * @param name element name
	 */
	public final void requireStartTagStrict(String uri, String name) throws
		ChainedException {
		checkStartTag(uri, name);
	}

	/**
	 * Test for current parsing event being the start tag of the specified
	 * element.
	 * Same as <code>isAtStartTag()</code>.
	 *
	 * @param uri element namespace URI
	 * @param name element name
	 * @return <code>true</code> if at start tag, <code>false</code> if not
	 */
	public final boolean isStartTag(String uri, String name) throws
		ChainedException {
		if (isAtStartTag(uri, name)) {
			return true;
		} else 
			return false;
	}

	/**
	 * Make sure current parsing event is the end tag for the specified
	 * element.
	 * Throws an exception if the specified element is not at the current
	 * parsing position, or if other content intervenes.
	 *
	 * @param uri element namespace URI
	 * @param name element name
	 */
	private void checkEndTag(String uri, String name) throws
		ChainedException {
		final int eventType = getEventType();
		if (eventType == 3) {
			if (eventReader.getName().equals(name) &&
				namespaceMatches(uri)) {
				return;
			} else {
				throwExpectedEndTag(uri, name);
				return;
			}
		} else {
			throw new ChainedException(new StringBuffer().append("Expected ")
				.append(formatQName(uri, name)).append(" end tag, found ")
				.append(currentQName()).append(" start tag ")
				.append(getPosition()).toString());
		}
	}

	/**
	 * Make sure current parsing event is the end tag for the specified
	 * element.
	 * Throws an exception if the specified element is not at the current
	 * parsing position, or if other content intervenes.
	 *
	 * @param uri element namespace URI
	 * @param name element name
	 */
	public final void requireEndTag(String uri, String name) throws
		ChainedException {
		checkEndTag(uri, name);
	}

	/**
	 * Check for current event being end tag for the current enclosing
	 * element.
	 *
	 * @return <code>true</code> if current event matches, <code>false</code>
	 *  otherwise
	 */
	public final boolean isAtEndTag() throws ChainedException {
		int etype = eventReader.nextEvent();
		if (etype == 3) {
			return true;
		} else return false;
	}

	/**
	 * Get text content of current element.
	 * Collects text from character data and entity events until a start tag,
	 * end tag or event type 1 is reached; consecutive text events are
	 * combined.
	 *
	 * @return character data content of element
	 */
	public final String getText() throws ChainedException {
		// found holds the first text piece, and result is only created when a second piece
		// arrives. Example: "ab" then "cd" leaves found at "ab" and result at "abcd". No text
		// before a tag gives "".
		String found = null;
		StringBuffer result = null;
		for (;;) {
			switch (eventReader.nextEvent()) {
				// Events 1, 2 and 3 end the collected text.
				case 1:
				case 2:
				case 3:
					if (result == null) {
						if (found == null) return "";
						return found;
					}
					return result.toString();
				// Break falls through to the collection step after the switch.
				case 4:
				case 5:
					break;
				case 6:
					// An event 6 with no replacement text cannot become characters, so it is
					// rejected with the position.
					if (eventReader.getText() == null)
						throw new ChainedException(new StringBuffer()
							.append("Unexpanded entity reference in text at ")
							.append(getPosition()).toString());
					break;
				// Any other event type is skipped without adding text.
				default:
					continue;
			}
			if (found == null) {
				found = eventReader.getText();
				continue;
			}
			if (result == null)
				result = new StringBuffer(found);
			result.append(eventReader.getText());
		}
	}

	/**
	 * Get text content of current element.
	 * Same as <code>getText()</code>.
	 *
	 * @return character data content of element
	 */
	public final String getElementText() throws ChainedException {
		String text = getText();
		return text;
	}

	/**
	 * Get required attribute value.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final String getRequiredAttribute(String uri, String name)
		throws ChainedException {
		// A missing attribute throws with its QName and the position. A present but empty value is
		// passed through.
		String result = findAttributeValue(uri, name);
		if (result == null)
			throw new ChainedException(new StringBuffer().append("Missing ")
				.append("required attribute ")
				.append(formatQName(uri, name)).append(" ")
				.append(getPosition()).toString());
		return result;
	}

	/**
	 * Get optional attribute value.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final String getAttribute(String uri, String name, String def) {
		// def is used only when the attribute is absent.
		String result = findAttributeValue(uri, name);
		if (result == null) result = def;
		return result;
	}

	/**
	 * Get required attribute value as <code>int</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final int getRequiredIntAttribute(String uri, String name)
		throws ChainedException {
		String text = getRequiredAttribute(uri, name);
		try {
			int result = ValueParser.parseInt(text);
			return result;
		} catch (ChainedException e) {
			// Keeps the parser message, appends the document position and carries over rootCause.
			throw new ChainedException(new StringBuffer()
				.append(e.getMessage()).append(' ').append(getPosition())
				.toString(), e.rootCause);
		}
	}

	/**
	 * Get optional attribute value as <code>int</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final int getIntAttribute(String uri, String name, int def)
		throws ChainedException {
		// An absent attribute yields def, but a present and malformed value still throws.
		String text = findAttributeValue(uri, name);
		if (text == null) {
			return def;
		} else {
			try {
				int result = ValueParser.parseInt(text);
				return result;
			} catch (ChainedException e) {
				throw new ChainedException(new StringBuffer()
					.append(e.getMessage()).append(' ').append(getPosition())
					.toString(), e.rootCause);
			}
		}
	}

	/**
	 * Parse byte text.
	 *
	 * @param text value to parse
	 * @return byte parsed
	 */
	private byte parseByte(String text) throws ChainedException {
		try {
			final byte value = ValueParser.parseByte(text);
			return value;
		} catch (ChainedException e) {
			throw new ChainedException(new StringBuffer()
				.append(e.getMessage()).append(' ').append(getPosition())
				.toString(), e.rootCause);
		}
	}

	/**
	 * Get required attribute value as <code>byte</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final byte getRequiredByteAttribute(String uri, String name)
		throws ChainedException {
		final String text = getRequiredAttribute(uri, name);
		final byte result = parseByte(text);
		return result;
	}

	/**
	 * Get optional attribute value as <code>byte</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final byte getByteAttribute(String uri, String name, byte def)
		throws ChainedException {
		String text = findAttributeValue(uri, name);
		if (text == null) {
			return def;
		} else {
			return parseByte(text);
		}
	}

	/**
	 * Parse short text.
	 *
	 * @param text value to parse
	 * @return short parsed
	 */
	private short parseShort(String text) throws ChainedException {
		try {
			final short value = ValueParser.parseShort(text);
			return value;
		} catch (ChainedException e) {
			throw new ChainedException(new StringBuffer()
				.append(e.getMessage()).append(' ').append(getPosition())
				.toString(), e.rootCause);
		}
	}

	/**
	 * Get required attribute value as <code>short</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final short getRequiredShortAttribute(String uri,
		String name) throws ChainedException {
		String text = getRequiredAttribute(uri, name);
		final short result = parseShort(text);
		return result;
	}

	/**
	 * Get optional attribute value as <code>short</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final short getShortAttribute(String uri, String name,
		short def) throws ChainedException {
		String text = findAttributeValue(uri, name);
		if (text == null) {
			return def;
		} else {
			return parseShort(text);
		}
	}

	/**
	 * Parse character text.
	 *
	 * @param text value to parse
	 * @return character parsed
	 */
	private char parseChar(String text) throws ChainedException {
		try {
			final char value = ValueParser.parseChar(text);
			return value;
		} catch (ChainedException e) {
			throw new ChainedException(new StringBuffer()
				.append(e.getMessage()).append(' ').append(getPosition())
				.toString(), e.rootCause);
		}
	}

	/**
	 * Get required attribute value as <code>char</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final char getRequiredCharAttribute(String uri, String name)
		throws ChainedException {
		String text = getRequiredAttribute(uri, name);
		final char result = parseChar(text);
		return result;
	}

	/**
	 * Get optional attribute value as <code>char</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final char getCharAttribute(String uri, String name,
		char def) throws ChainedException {
		String text = findAttributeValue(uri, name);
		if (text == null) {
			return def;
		} else {
			return parseChar(text);
		}
	}

	/**
	 * Parse long text.
	 *
	 * @param text value to parse
	 * @return long parsed
	 */
	private long parseLong(String text) throws ChainedException {
		try {
			final long value = ValueParser.parseLong(text);
			return value;
		} catch (ChainedException e) {
			throw new ChainedException(new StringBuffer()
				.append(e.getMessage()).append(' ').append(getPosition())
				.toString(), e.rootCause);
		}
	}

	/**
	 * Get required attribute value as <code>long</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final long getRequiredLongAttribute(String uri, String name)
		throws ChainedException {
		String text = getRequiredAttribute(uri, name);
		final long result = parseLong(text);
		return result;
	}

	/**
	 * Get optional attribute value as <code>long</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final long getLongAttribute(String uri, String name, long def)
		throws ChainedException {
		String text = findAttributeValue(uri, name);
		if (text == null) {
			return def;
		} else {
			return parseLong(text);
		}
	}

	/**
	 * Parse boolean text.
	 *
	 * @param text value to parse
	 * @return boolean parsed
	 */
	private boolean parseBoolean(String text) throws ChainedException {
		// Only these four exact strings are accepted. "TRUE", " 1" or null text all throw.
		if ("true".equals(text) || "1".equals(text)) {
			return true;
		} else if ("false".equals(text) || "0".equals(text)) {
			return false;
		} else {
			throw new ChainedException(new StringBuffer()
				.append("Invalid ").append("boolean value ")
				.append(getPosition()).toString());
		}
	}

	/**
	 * Get required attribute value as <code>boolean</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final boolean getRequiredBooleanAttribute(String uri,
		String name) throws ChainedException {
		String text = getRequiredAttribute(uri, name);
		final boolean result = parseBoolean(text);
		return result;
	}

	/**
	 * Get optional attribute value as <code>boolean</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final boolean getBooleanAttribute(String uri, String name,
		boolean def) throws ChainedException {
		String text = findAttributeValue(uri, name);
		if (text == null) {
			return def;
		} else {
			return parseBoolean(text);
		}
	}

	/**
	 * Parse float text.
	 *
	 * @param text value to parse
	 * @return float parsed
	 */
	private float parseFloat(String text) throws ChainedException {
		try {
			final float value = ValueParser.parseFloat(text);
			return value;
		} catch (ChainedException e) {
			throw new ChainedException(new StringBuffer()
				.append(e.getMessage()).append(' ').append(getPosition())
				.toString(), e.rootCause);
		}
	}

	/**
	 * Get required attribute value as <code>float</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final float getRequiredFloatAttribute(String uri, String name)
		throws ChainedException {
		String text = getRequiredAttribute(uri, name);
		final float result = parseFloat(text);
		return result;
	}

	/**
	 * Get optional attribute value as <code>float</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final float getFloatAttribute(String uri, String name, float def)
		throws ChainedException {
		String text = findAttributeValue(uri, name);
		if (text == null) {
			return def;
		} else {
			return parseFloat(text);
		}
	}

	/**
	 * Parse double text.
	 *
	 * @param text value to parse
	 * @return double parsed
	 */
	private double parseDouble(String text) throws ChainedException {
		try {
			final double value = ValueParser.parseDouble(text);
			return value;
		} catch (ChainedException e) {
			throw new ChainedException(new StringBuffer()
				.append(e.getMessage()).append(' ').append(getPosition())
				.toString(), e.rootCause);
		}
	}

	/**
	 * Get required attribute value as <code>double</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final double getRequiredDoubleAttribute(String uri, String name)
		throws ChainedException {
		String text = getRequiredAttribute(uri, name);
		final double result = parseDouble(text);
		return result;
	}

	/**
	 * Get optional attribute value as <code>double</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final double getDoubleAttribute(String uri, String name,
		double def) throws ChainedException {
		final String text = findAttributeValue(uri, name);
		if (text == null) {
			return def;
		} else {
			return parseDouble(text);
		}
	}

	/**
	 * Parse date text.
	 *
	 * @param text value to parse
	 * @return date parsed
	 */
	private Date parseDate(String text) throws ChainedException {
		try {
			// The result of parseDateTime becomes the millisecond value of the Date.
			final Date value = new Date(ValueParser.parseDateTime(text));
			return value;
		} catch (ChainedException e) {
			throw new ChainedException(new StringBuffer()
				.append(e.getMessage()).append(' ').append(getPosition())
				.toString(), e.rootCause);
		}
	}

	/**
	 * Get required attribute value as <code>Date</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @return attribute value
	 */
	public final Date getRequiredDateAttribute(String uri, String name)
		throws ChainedException {
		String text = getRequiredAttribute(uri, name);
		final Date result = parseDate(text);
		return result;
	}

	/**
	 * Get optional attribute value as <code>Date</code>.
	 *
	 * @param uri namespace URI
	 * @param name element name
	 * @param def default value to use if attribute is missing
	 * @return attribute value (default value if attribute not present)
	 */
	public final Date getDateAttribute(String uri, String name,
		Date def) throws ChainedException {
		String text = findAttributeValue(uri, name);
		if (text == null) {
			return def;
		} else {
			return parseDate(text);
		}
	}

	/**
	 * Skip a required element.
	 * Skips past any nested tags as well.
	 *
	 * @param uri namespace URI of start and end tag
	 * @param name element name for start and end tag
	 */
	public final void skipElement(String uri, String name)
		throws ChainedException {
		requireStartTagStrict(uri, name);
		// level counts nested start tags that are still open. Example: for <a><b/></a>, start b
		// gives 1, end b gives 0, and end a at level 0 ends the skip. Non-tag events are ignored.
		int level = 0;
		for (;;) {
			final int eventType = getEventType();
			switch (eventType) {
				case 2:
					++level;
					break;
				case 3:
					if (level == 0) {
						if (eventReader.getName().equals(name) &&
							namespaceMatches(uri)) {
							return;
						} else {
							throwExpectedEndTag(uri, name);
							break;
						}
					} else {
						--level;
						break;
					}

			}
		}
	}

	/**
	 * Get the element name.
	 * Retrieve the name for the current element.
	 *
	 * @return element name
	 */
	public final String getElementName() throws ChainedException {
		final int eventType = eventReader.nextEvent();
		// Returns null when the current event is neither a start tag nor an end tag.
		if (eventType == 2 || eventType == 3) {
			return localName();
		} else return null;
	}

	/**
	 * Get the element namespace.
	 * Retrieve the namespace URI for the current element.
	 *
	 * @return namespace URI
	 */
	public final String getElementNamespaceUri() throws ChainedException {
		final int eventType = eventReader.nextEvent();
		if (eventType == 2 || eventType == 3) {
			return namespaceUri();
		} else return null;
	}

	/**
	 * Throw exception reporting error at current tag position.
	 *
	 * @param error error message
	 */
	public final void throwErrorAtTag(String error)
		throws ChainedException {
		throw new ChainedException(new StringBuffer().append(error)
			.append(" at tag ").append(currentQName()).append(getPosition())
			.toString());
	}

	/**
	 * Throw exception reporting error at current parsing position.
	 *
	 * @param error error message
	 */
	public final void throwError(String error)
		throws ChainedException {
		throw new ChainedException(new StringBuffer().append(error).append(" ")
			.append(getPosition()).toString());
	}

	/**
	 * Get raw text.
	 * Obtains text at current parsing event.
	 *
	 * @return text at current event
	 */
	public final String getRawText() {
		return eventReader.getRawText();
	}

	/**
	 * Get local name for element.
	 * Obtains local (unprefixed) name for the current element.
	 *
	 * @return local name
	 */
	public final String localName() {
		return eventReader.getName();
	}

	/**
	 * Get namespace URI for element.
	 * Obtains namespace URI for the current element.
	 *
	 * @return namespace URI
	 */
	public final String namespaceUri() {
		return eventReader.getNamespace();
	}

	/**
	 * Get text at current parsing event.
	 *
	 * @return text at current event
	 */
	public final String getCurrentText() {
		return eventReader.getCurrentText();
	}

	/**
	 * Get attribute count.
	 * Obtains count of attributes available for current element.
	 *
	 * @return attribute count
	 */
	public final int attributeCount() {
		return eventReader.getAttributeCount();
	}

	/**
	 * Get attribute namespace by index.
	 * Obtains namespace URI for attribute by index.
	 *
	 * @return attribute namespace URI
	 */
	public final String getAttributeNamespace(int index) {
		return eventReader.getAttributeNamespace(index);
	}

	/**
	 * Get attribute local name by index.
	 * Obtains local name for attribute by index.
	 *
	 * @return attribute local name
	 */
	public final String getAttributeName(int index) {
		return eventReader.getAttributeName(index);
	}

	/**
	 * Get attribute value by index.
	 * Obtains value for attribute by index.
	 *
	 * @return attribute value
	 */
	public final String getAttributeValue(int index) {
		return eventReader.getAttributeValue(index);
	}

	/**
	 * Get attribute prefix by index.
	 * Obtains prefix for attribute by index.
	 *
	 * @return attribute prefix
	 */
	public final String getAttributePrefix(int index) {
		return eventReader.getAttributePrefix(index);
	}

	/**
	 * Get current reader position offset.
	 *
	 * @return difference of two successive reader offsets
	 */
	public final int getPositionOffset() {
		try {
			int hi = eventReader.getOffset();
			int lo = eventReader.getOffset();
			return hi - lo;
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException(new StringBuffer()
				.append("Internal error: ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Get attribute type by index.
	 * Obtains type of attribute by index.
	 *
	 * @return attribute type
	 */
	public final String getAttributeType(int index) {
		return eventReader.getAttributeType(index);
	}

	/**
	 * Get attribute default information by index.
	 *
	 * @return attribute default text
	 */
	public final String getAttributeDefault(int index) {
		return eventReader.getAttributeDefault(index);
	}

	/**
	 * Get text for character data event.
	 *
	 * @return text of current character data event
	 */
	public final String getCharacterText() {
		return eventReader.getText();
	}
	
	/**
	 * A missing class is raised as an Error, so callers need no checked-exception handling.
	 */
	private static Class loadClassByName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
