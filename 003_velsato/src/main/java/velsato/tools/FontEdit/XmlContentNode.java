package velsato.tools.FontEdit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * The class {@code XmlContentNode} extends the class {@link FileContent} to provide representations 
 * of entries in the project structure that correspond to xml structures.
 * 
 */
public final class XmlContentNode extends FileContent {
	/**
	 * Localized display names are looked up here with the domain as key; see getDisplayText.
	 */
	private ResourceBundle bundle = ResourceBundleFactory.getResourceBundle(
			"velsato.util.fileformat");
	/** The display name, if there is one. */
	private String name;
	/** The content's xml as a String. */
	private String xml;
	/**
	 * The xml given at construction, replaced by the parent's current part on the parent's update.
	 * When null, the xml is read again from the content's input
	 * stream on every update.
	 */
	private String initialXml;
	/** The format identifier (domain) in case the particular format is not registered or readable. */
	private String domain;
	/** A set of children that are represented by the {@code XmlContentNode} itself. */
	private NamedContainer[] children;
	/** The original children as xml. */
	private String[] childXmls;
	/** The index in {@link #childXmls} of each child, {@code null} when child i uses index i. */
	private int[] childSlots;
	/** Whether at least one <u>{@link FileContent} or {@code XmlContentNode}</u>- child has been modified. */
	private boolean childrenModified = false;
	/** Whether the node has been created from a Stream initially. */
	private boolean fromStream = false;

	/**
	 * Creates a new instance. If {@code displayName} is {@code null}, the xml is read from the
	 * content's input stream, otherwise {@code displayName} is used as the xml.
	 */
	public XmlContentNode(IEditableContent content, String displayName, ContentLoader loader) throws ContentException {
		this.content = content;
		this.loader = loader;
		this.initialXml = displayName;
		// fromStream decides how saveXml writes: through CompatibilityTools.marshalString, or as
		// raw UTF-8 bytes.
		if(initialXml == null) {
			fromStream = true;
			try {
				xml = CompatibilityTools.unmarshalString(this.content.getInputStream()).toString();
			} catch(Exception e) { throw new ContentException(e); }
		} else { xml = initialXml; }
		// parseXml must run first: it fills childXmls and domain, and buildChildren reads both
		// (domain via getFormat).
		parseXml();
		buildChildren();
	}
	
	/**
	 * Removes the child and its xml. Returns false and changes nothing if the child is not
	 * present.
	 */
	public final boolean removeChild(IEditableContent child) {
		List childrenList = new ArrayList(Arrays.asList(children));
		List xmlList = new ArrayList(Arrays.asList(childXmls));
		int index = -1;
		if ((index = childrenList.indexOf(child)) > -1) {
			childrenList.remove(index);
			xmlList.remove(slotOf(index));
			if (childSlots != null) {
				int[] slots = new int[childSlots.length - 1];
				for (int i = 0, k = 0; i < childSlots.length; i++) {
					if (i != index) slots[k++] = childSlots[i] > childSlots[index] ? childSlots[i] - 1 : childSlots[i];
				}
				childSlots = slots;
			}
			children = (NamedContainer[])childrenList.toArray(
					new NamedContainer[childrenList.size()]);
			childXmls = (String[])xmlList.toArray(new String[xmlList.size()]);
			// Recomputed: true only while some remaining child is an IEditableContent.
			childrenModified = false;
			for (NamedContainer child_ : children) {
				if (child_ instanceof IEditableContent) {
					childrenModified = true;
					break;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Creates a new child and adds it to this {@code XmlContentNode}'s {@link #children}, if this
	 * is possible, according to the file {@link #format} information.
	 * 
	 * @param format The {@link FormatDescriptor} specifying the child's file format.
	 * 
	 * @return The newly created object or <b>null</b>, if the child could not be created.
	 */
	public final IEditableContent createChild(FormatDescriptor format) {
		FormatDescriptor myFormat = null;
		List formatChildren;
		// A child is only created if this node's format lists the requested format among its
		// children.
		if ((myFormat = getFormat()) != null && (formatChildren = myFormat.getChildren()) != null &&
				formatChildren.contains(format)) {
			List tmpChildren = null;
			if (children != null) {
				for (NamedContainer child : children) {
					if (child instanceof IEditableContent) {
						IEditableContent ec = (IEditableContent)child;
						// At most one child per format; an existing child of that format makes
						// this return null.
						if (ec.getFormat().equals(format)) return null;
					}
				}
				tmpChildren = new ArrayList(Arrays.asList(children));
			} else {
				tmpChildren = new ArrayList();
			}
			XmlContentNode result = null;
			try {
				// Created with empty xml, so the parser sets no domain and there are no children;
				// domain and format are therefore set right after.
				tmpChildren.add(result = new XmlContentNode(this, "", loader));
				result.domain = format.getDomain();
				result.format = format;
			} catch(ContentException e) { return null; }
			// tmpChildren is sorted according to FormatDescriptor's getChildren()-list.
			Collections.sort(tmpChildren, new Comparator() {
				private int compareByFormat(NamedContainer o1, NamedContainer o2) {
					if (o1 instanceof IEditableContent && o2 instanceof IEditableContent) {
						FormatDescriptor fd1 = ((IEditableContent)o1).getFormat();
						FormatDescriptor fd2 = ((IEditableContent)o2).getFormat();
						return Integer.valueOf(formatChildren.indexOf(fd1)).compareTo(
								Integer.valueOf(formatChildren.indexOf(fd2)));
	                } else { return 0; }
                }
				public int compare(Object o1, Object o2) {
	                return compareByFormat((NamedContainer)o1, (NamedContainer)o2);
                }});
			children = (NamedContainer[])tmpChildren.toArray(new NamedContainer[tmpChildren.size()]);
			// childXmls is rebuilt in the sorted order so indices match children again. Every
			// child must be an XmlContentNode or a DeviceTree, or the cast fails.
			childXmls = new String[children.length];
			childSlots = null;
			for (int i = 0; i < childXmls.length; i++) {
				if (children[i] instanceof XmlContentNode) {
					childXmls[i] = ((XmlContentNode)children[i]).xml;
				} else {
					childXmls[i] = ((DeviceTree)children[i]).path;
				}
			}
			childrenModified = true;
			return result;
		}
		return null;
	}

	/**
	 * Parses this {@code XmlContentNode}'s xml text and sets {@link #domain}, {@link #name} 
	 * and {@link #childXmls} accordingly. If no explicit domain attribute is given, {@link #domain}
	 * will equal the root element's name after this method call.
	 * 
	 * @throws ContentException when parsing the xml fails
	 */
	private void parseXml() throws ContentException {
		XmlContentParser parser = new XmlContentParser();
		try {
			parser.parse(xml);
			// Count 0: no padding, only the parts actually present.
			childXmls = parser.getParts(0);
			domain = parser.type;
			name = parser.name;
		} catch(final Exception e) { throw new ContentException(e); }
	}

	/**
	 * Builds this {@code XmlContentNode}'s {@link #children} from the {@link #childXmls}-description.
	 * 
	 * @throws ContentException 
	 */
	private void buildChildren() throws ContentException {
		try {
			// No child parts gives null children, so hasChildren reports false.
			if (childXmls.length > 0) {
				children = new IEditableContent[childXmls.length];
				List childList = new ArrayList();
				FormatDescriptor myFormat = null;
				List formatChildren = null;
				if ((myFormat = getFormat()) != null) formatChildren = myFormat.getChildren();
				// Without a known format listing child formats, children stays empty even if the
				// xml has parts.
				if (formatChildren != null && !formatChildren.isEmpty()) {
					List slots = new ArrayList();
					for (int i = 0; i < childXmls.length; i++) {
						XmlContentParser parser = new XmlContentParser();
						try {
							parser.parse(childXmls[i]);
							String childDomain = parser.type;
							FormatDescriptor fd = null;
							try {
								// A registered domain yields a nested XmlContentNode. Otherwise
								// the domain is matched against this format's children and becomes
								// a DeviceTree. Parts matching neither are skipped.
								fd = FileFormatRegistry.forDomain(childDomain);
							} catch(final EditException e) {
								// Ignored, fd stays null
							}
							if (fd == null) {
								for (Iterator it = formatChildren.iterator(); it.hasNext();) {
									Describable desc = (Describable)it.next();
									if (childDomain.equals(desc.getDomain())) {
										childList.add(new DeviceTree(this, childXmls[i], desc));
										slots.add(Integer.valueOf(i));
										break;
									}
								}
							} else {
								childList.add(new XmlContentNode(this, childXmls[i], loader));
								slots.add(Integer.valueOf(i));
								// Set whenever a nested XmlContentNode exists; update branches
								// on it.
								childrenModified = true;
							}
						} catch(final Exception e) { throw new ContentException(e); }
					}
					children = (NamedContainer[])childList.toArray(new NamedContainer[childList.size()]);
					childSlots = new int[slots.size()];
					for (int i = 0; i < childSlots.length; i++) childSlots[i] = ((Integer)slots.get(i)).intValue();
				} else { children = new NamedContainer[0]; childSlots = new int[0]; }
			} else { children = null; childSlots = null; }
		} catch(final Exception e) { throw new ContentException(e); }
	}

	public final void update() throws AbstractDetailedException {
		if(initialXml == null) {
			fromStream = true;
			try {
				xml = CompatibilityTools.unmarshalString(content.getInputStream()).toString();
			} catch(Exception e) { throw new ContentException(e); }
		} else { xml = initialXml; }
		XmlContentParser parser = new XmlContentParser();
		try {
			parser.parse(xml);
			// While the children are kept, pads with empty parts so childXmls is never shorter
			// than before, e.g. 3 old parts and 2 parsed give 2 parts plus one "". When the
			// children are rebuilt, only the parsed parts are kept.
			childXmls = parser.getParts(childrenModified ? childXmls.length : 0);
			domain = parser.type;
			name = parser.name;
		} catch(final Exception e) { throw new ContentException(e); }
		// With nested nodes, the existing children are updated in place; otherwise they are
		// rebuilt from the new xml.
		if (childrenModified) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof XmlContentNode) {
					((XmlContentNode)children[i]).initialXml = childXmls[slotOf(i)];
				}
				if (children[i] instanceof IEditableContent) {
					((IEditableContent)children[i]).update();
				}
			}
		} else { buildChildren(); }
	}

	/**
	 * {@inheritDoc}
	 * Makes sure, that {@link #format} is non-null, if possible.
	 */
	public final FormatDescriptor getFormat() {
		if (format == null) {
			try {
				// Resolved lazily from domain; on failure format stays null and the lookup is
				// retried on the next call.
				format = FileFormatRegistry.forDomain(domain);
			} catch(final EditException ex) { /* Ignore, format stays null */ }
		}
		return super.getFormat();
	}

	/**
	 * {@inheritDoc}
	 * Falls back to the default icon, if the format provides no icon.
	 */
	public final ImageStream getIcon() {
		// Called for its side effect of resolving format.
		getFormat();
		ImageStream progIcon = null;
		if (format != null && (progIcon = format.getIcon()) != null) {
			return progIcon;
		}
		return super.getIcon();
	}

	/**
	 * {@inheritDoc}
	 * Returns the {@link #domain}.
	 */
	public final String getDomain() { return domain; }

	public final String getAbsolutePath() { return content.getAbsolutePath(); }

	/**
	 * {@inheritDoc}
	 * Return true only, if {@link #children} is non-null and non-empty.
	 */
	public final boolean hasChildren() {
		return children != null && children.length > 0;
	}

	public final InputStream getInputStream() throws IOException {
		// Served from the in-memory xml, not from the underlying content.
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	/**
	 * Returns null if child is not one of children (compared by identity). On close, the written
	 * text replaces that child's part and the whole node is saved.
	 */
	public final OutputStream getOutputStream(IEditableContent child) throws IOException {
		OutputStream result = null;
		for (int i = 0; i < children.length; i++) {
			if (children[i] == child) {
				final int idx = slotOf(i);
				result = new ByteArrayOutputStream() {
					public void close() {
						String newXml = null;
						try {
							// Falls back to the platform default charset if UTF-8 is not
							// available.
							newXml = this.toString("UTF-8").trim();
						} catch(UnsupportedEncodingException e) {
							e.printStackTrace();
							newXml = this.toString().trim();
						}
						newXml = CompatibilityTools.removeXMLSettings(newXml);
						childXmls[idx] = newXml;
						saveXml();
					}
				};
				break;
			}
		}
		return result;
	}

	private int slotOf(int childIndex) {
		return childSlots != null ? childSlots[childIndex] : childIndex;
	}

	public final OutputStream getOutputStream() throws IOException {
		// On close, the written text replaces this node's whole xml and is saved.
		ByteArrayOutputStream newXmlStream = new ByteArrayOutputStream() {
			public void close() {
				String newXml = null;
				try {
					newXml = this.toString("UTF-8").trim();
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
					newXml = this.toString().trim();
				}
				newXml = CompatibilityTools.removeXMLSettings(newXml);
				xml = newXml;
				try {
					parseXml();
				} catch(ContentException e) { e.printStackTrace(); }
				saveXml();
			}
		};
		return newXmlStream;
	}

	/**
	 * Syncs {@link #xml} buffer to output stream holding the original xml-data.
	 */
	private void saveXml() {
		try {
			// Child parts are merged back into xml whenever there are children.
			if (hasChildren()) {
				try {
					xml = CompatibilityTools.marshalChildren(xml, childXmls);
				} catch(XMLException e) { e.printStackTrace(); }
			}
			// Content originally read from a stream is written back in the same marshalled form.
			byte[] data;
			if(fromStream) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				try {
					CompatibilityTools.marshalString(xml, buffer);
				} catch(XMLException e) { e.printStackTrace(); return; }
				data = buffer.toByteArray();
			} else {
				data = xml.getBytes("UTF-8");
			}
			OutputStream os = content.getOutputStream(this);
			os.write(data);
			os.close();
			// Re-parses so childXmls, domain and name reflect what was just written. Errors here
			// are printed, not thrown.
			parseXml();
		} catch(IOException e) { e.printStackTrace();
		} catch(ContentException e) { e.printStackTrace(); }
	}

	public final boolean hasExternallyChanged() { return content.hasExternallyChanged(); }

	public final void resetExternallyChanged() { content.resetExternallyChanged(); }

	/**
	 * {@inheritDoc}
	 * Returns {@link #name} or {@code null}, if the latter is not available. 
	 */
	public final String getName() { return name; }

	/**
	 * {@inheritDoc}
	 * Delegates to the underlying content.
	 */
	public final boolean isEmpty() { return content.isEmpty(); }

	/**
	 * Tells the caller, whether this node has been modified. If recursiveCheck is {@code true},
	 * this method will further tell, whether any of its {@link #children} has been
	 * modified.
	 * 
	 * @param recursiveCheck Whether also this node's {@link #children} should also be
	 *            checked regarding their modification state.
	 */
	public final boolean isModified(boolean recursiveCheck) {
		if (recursiveCheck) {
			boolean result = false;
			if (children != null && children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					if (children[i] instanceof IEditableContent)
						result |= ((IEditableContent)children[i]).isModified(true);
				}
			}
			return result | modified;
		}
		return modified;
	}

	public final String getDisplayText() {
		// The parser defaults name to the element type, so a name equal to domain is replaced by
		// the localized text. E.g. <font> without a name attribute gives name "font", which is
		// looked up as bundle key "font".
		if (name != null && (domain == null || !domain.equals(name))) return name;
		return bundle.getString(domain);
	}

	public final boolean isReadonly() {
		if (content != null) return content.isReadonly();
		return super.isReadonly();
	}

	public final void setReadonly(boolean readonly) {
		if (content != null) content.setReadonly(readonly);
		else super.setReadonly(readonly);
	}
	
	public final String toString() {
		if (name != null) return name;
		return "";
	}
}
