package velsato.editor;

/**
 * An XmlElement is a node of a tree of nested XML contents, holding its
 * namespace, local name, attributes and child contents.
 */
public final class XmlElement extends AbstractIdentity {

    /**
     * Shared zero-length starting arrays; growth replaces them before the first write, so they
     * stay empty.
     */
    public static Object[] EMPTY_ATTRIBUTES = new Object[0];
    public static AbstractIdentity[] EMPTY_CONTENTS = new AbstractIdentity[0];
    public static XmlElement[] EMPTY_ELEMENTS = new XmlElement[0];

    /**
     * The namespace of the element.
     */
    public DisplayName namespace;

    /**
     * The local name of the element.
     */
    public String localName;

    /**
     * The attributes of an xml element as a list of Objects containing for each
     * attribute: local name, namespace and value.
     */
    public Object[] attributes;

    /**
     * Number of attributes.
     */
    public int attributeCount;

    /**
     * Contains the content nodes of this xml element.
     */
    public AbstractIdentity[] contents;

    /**
     * Size of the content list.
     */
    public int contentCount;

    /**
     * Flags of the element.
     */
    public int flags;

    /* Methods: */

    /**
     * Return the qualified name of the element,
     * for instance node#qname -> "ns:qname"
     */
    public final String getQualifiedName() {
        if (namespace == null || "".equals(namespace.key)) {
            return localName;
        } else {
            return new StringBuffer(namespace.key).append(':').append(
                    localName).toString();
        }
    }

    /**
     * Get the name of the attribute of the given index
     * @param num
     */
    public final String getAttributeName(int num) {
        if (num >= attributeCount) {
            throw new ArrayIndexOutOfBoundsException(num);
        }
        // Each attribute takes three slots, name, namespace and value, so attribute n starts at n
        // * 3.
        return (String)attributes[num * 3];
    }

	/**
	 * Get the value of the attribute of the given index
	 *
	 * @param num
	 */
	public final String getAttributeValue(final int num) {
		if (num >= attributeCount) {
			throw new ArrayIndexOutOfBoundsException(num);
		}
		return (String)attributes[num * 3 + 2];
	}

	/**
	 * Add an attribute to this xml element.
	 *
	 * @param namespace is the namespace of the attribute added by this call.
	 * @param name is the name of the attribute.
	 * @param value is the value of the attribute.
	 */
	public final XmlElement addAttribute(final Object namespace, final String name, final String value) {
		if (name == null || value == null) {
			throw new NullPointerException();
		}
		// Capacity in attributes is length / 3; growth multiplies the slots by six: 0 becomes 12
		// slots (4 attributes), then 72 (24 attributes).
		if (attributeCount >= attributes.length/3) {
			int newSize = attributes.length*6;
			if (newSize == 0) {
				newSize = 3*4;
			}
			final Object[] tmp = new Object[newSize];
			System.arraycopy(attributes, 0, tmp, 0, attributes.length);
			attributes = tmp;
		}
		final int cursor = attributeCount * 3;
		// Name
		attributes[cursor] = (Object)name;
		// Namespace
		attributes[cursor + 1] = namespace;
		// Value
		attributes[cursor + 2] = value;
		++attributeCount;
		return this;
	}

	/**
	 * Remove all attributes. The attribute array is kept.
	 */
	public final void clearAttributes() {
		// Old entries stay in the array until addAttribute overwrites them; only the count is
		// reset.
		attributeCount = 0;
	}


	/**
	 * Returns the child contents that are XmlElement objects.
	 */
	public final XmlElement[] getChildElements() {
		final int size = contentCount;
		if (size == 0) {
			// Returns the shared empty array instead of allocating.
			return EMPTY_ELEMENTS;
		}

		int count = 0;
		final AbstractIdentity[] contents = this.contents;
		// Sized for the worst case, then trimmed: 5 contents with 3 elements yield a new array of
		// 3.
		XmlElement[] resultList = new XmlElement[size];

		for (int i = 0; i < size; i++) {
			if (contents[i] instanceof XmlElement) {
				resultList[count++] = (XmlElement)contents[i];
			}
		}
		if (count == resultList.length) {
			return resultList;
		}

		XmlElement[] trimmed = new XmlElement[count];
		System.arraycopy(resultList, 0, trimmed, 0, count);
		return trimmed;
	}

	/**
	 * Add a child node to this node.
	 *
	 * @param child is the new child node.
	 */
	public final XmlElement addContent(AbstractIdentity child) {
		return insertContent(contentCount, child);
	}

	/**
	 * Insert a child node into this node at the given position.
	 */
	private XmlElement insertContent(int position, AbstractIdentity child) {


		// A child may have only one parent; target is set below once it is inserted.
		if (child.target != null) {
			throw new IllegalArgumentException("Content already parented");
		}

		// A position equal to contentCount appends.
		if (position > contentCount) {
			throw new ArrayIndexOutOfBoundsException(position);
		}

		if (contentCount >= contents.length) {
			// Capacity doubles, starting at 4 from the empty array.
			int newCapacity = contents.length * 2;
			if (newCapacity == 0) {
				newCapacity = 4;
			}
			final AbstractIdentity[] newArray = new AbstractIdentity[newCapacity];
			System.arraycopy(contents, 0, newArray, 0, contents.length);
			contents = newArray;
		}

		// Shift the following children to make room for the new child.
		final int avail = contentCount - position;
		if (avail > 0) {
			// Inserting at 1 with 3 children moves the children at 1 and 2 to 2 and 3.
			System.arraycopy(contents, position, contents, position+1, avail);
		}
		contents[position] = child;
		contentCount++;

		child.target = this;
		return this;
	}

	/**
	 * Produces a shallow copy of an xml element node; the attribute values
	 * and the child contents are shared with this node.
	 *
	 * @return a copy of this XMLElement.
	 */
	public final XmlElement copy() {
		XmlElement copyNode = new XmlElement();
		copyNode.namespace = this.namespace;
		copyNode.localName = this.localName;
		copyNode.flags = this.flags;

		if (this.attributeCount > 0) {

			copyNode.attributeCount = this.attributeCount;
			// The copy's arrays are trimmed to the exact count, so its next add grows them; the
			// children are not re-parented and still have this node as target.
			copyNode.attributes = new Object[this.attributeCount * 3];

			System.arraycopy(this.attributes, 0, copyNode.attributes, 0
					, copyNode.attributes.length);
		}

		if (this.contentCount > 0) {

			copyNode.contentCount = this.contentCount;
			copyNode.contents = new AbstractIdentity[this.contentCount];

			System.arraycopy(this.contents, 0, copyNode.contents, 0
					, copyNode.contents.length);
		}
		return copyNode;
	}

	public final String toString() {
		final StringBuffer sb = new StringBuffer();

		sb.append('<');

		// Writes only the start tag with its attributes, no children or end tag; attribute values
		// go inside single quotes as stored.
		if ((namespace != null) && !"".equals(namespace.key)) {
			sb.append(namespace.key).append(':');
		}
		sb.append(localName);

		// Attributes
		for (int i = 0; i < attributeCount; i++) {

			final String name = (String)attributes[i * 3];
			final DisplayName namespaceObject =
					(DisplayName)attributes[i * 3 + 1];
			final String value = (String)attributes[i * 3 + 2];

			sb.append(' ');
			if (namespaceObject != null) {
				sb.append(namespaceObject.key).append(':');
			}
			sb.append(name).append('=').append('\'').append(value).append('\'');
		}

		sb.append('>');

		return sb.toString();
	}

	/**
	 * Every element starts with the shared empty arrays, from which addAttribute and insertContent
	 * grow.
	 */
	private final void initArrays() {
		attributes = EMPTY_ATTRIBUTES;
		contents = EMPTY_CONTENTS;
	}

	/**
	 * Construct an XmlElement.
	 *
	 * @param namespace is the namespace of the newly created XmlElement.
	 * @param localName is the local name of the newly created XmlElement.
	 */
	private XmlElement(DisplayName namespace, String localName) {
		initArrays();
		this.namespace = namespace;
		this.localName = localName;
	}

	/**
	 * Construct an unnamed XmlElement without namespace.
	 */
	public XmlElement() {
		// The local name starts as "unnamed"; copy overwrites it.
		this(null, "unnamed"); 
	}
}
