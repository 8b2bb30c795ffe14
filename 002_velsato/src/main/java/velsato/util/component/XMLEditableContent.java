package velsato.util.component;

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
import java.util.List;

import velsato.editor.ComponentDescriptor;
import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;
import velsato.editor.XmlUtils;
import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.project.AbstractEditableContent;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.XMLException;

/**
 * The <code>XMLEditableContent</code> handles the representation of
 * editable XML content. This content consists of child
 * <code>XMLEditableContent</code> (inner tag) or other non-editable
 * content (JCFile) as a string representation.
 */
public class XMLEditableContent extends AbstractEditableContent {

     /**
     * The default encoding
     */
    private static final String DEFAULT_ENCODING = "UTF-8";
    /** The resource bundle for internationalisation. */
    private ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.fileformat");
    /** The serialized content */
    private String[] m_contents;
    /** The content name of the JCFile */
    private String m_contentName;
    /** The string-ised content */
    private String m_content;
    /** The content domain of the JCFile */
    private String m_contentDomain;
    /** The child contents of the file */
    private IEditableContentChild[] m_children;
    /** The slot in m_contents of each child, <code>null</code> when child i uses slot i */
    private int[] m_contentSlots;
    /** The XML string given at creation, <code>null</code> for the root content */
    private String m_xmlString;
    /** A flag to mark whereas this content has child contents of type XMLEditableContent */
    private boolean m_hasChildEditableContents = false;
    /** A flag to mark whereas this content is the first in the hierarchy */
    private boolean m_isRoot = false;

    /**
     * Create an <code>XMLEditableContent</code> object that represents
     * raw XML content.
     * 
     * @param parent the logical parent
     * @param content the content as plain string
     * @param parentLayer the parent layer of the content
     * @throws XMLEditableContentException if something goes wrong
     */
    public XMLEditableContent(IEditableContent parent, String content,
            AbstractProjectLayer parentLayer) throws XMLEditableContentException {

        m_parent = parent;
        m_parentLayer = parentLayer;
        // A null content marks the root, which reads its text from the parent's stream. Any other
        // string, including the empty one, makes a nested content.
        m_xmlString = content;
        // content not set -> root content
        if (m_xmlString == null) {
            m_isRoot = true;
            try {
                // read content directly from parent stream
                m_content = XmlUtils.readXml(m_parent.getInputStream()).toString();
            } catch (Exception e) {
                throw new XMLEditableContentException(e);
            }

            // not root content
        } else {
            m_content = m_xmlString;
        }

        // updateContent must run first, because updateChildren reads m_contents and resolves the
        // format from m_contentDomain, and updateContent sets both.
        updateContent();
        updateChildren();
    }

    /**
     * Remove a child element. The content itself is
     * (still) valid until the next call of {@link #getOutputStream()}.
     * 
     * @param child the child to remove
     * @return <code>true</code> if the child was removed, else <code>false</code>
     * @see #createChild(FormatInfo)
     */
    public boolean removeChild(IEditableContent child) {
        // The child and its slot in m_contents are dropped. m_children is null when the content has
        // no inner elements.
        if (m_children == null) {
            return false;
        }
        List<IEditableContentChild> childList = new ArrayList<IEditableContentChild>(Arrays.asList(m_children));
        List<String> contentLists = new ArrayList<String>(Arrays.asList(m_contents));

        int foundIndex = -1;

        // Matched with equals, not identity.
        if ((foundIndex = childList.indexOf(child)) > -1) {
            childList.remove(foundIndex);
            contentLists.remove(slotOf(foundIndex));
            if (m_contentSlots != null) {
                int[] slots = new int[m_contentSlots.length - 1];
                for (int i = 0, k = 0; i < m_contentSlots.length; i++) {
                    if (i != foundIndex) {
                        slots[k++] = m_contentSlots[i] > m_contentSlots[foundIndex] ? m_contentSlots[i] - 1 : m_contentSlots[i];
                    }
                }
                m_contentSlots = slots;
            }

            m_children = (IEditableContentChild[]) childList.toArray(new IEditableContentChild[childList.size()]);
            m_contents = (String[]) contentLists.toArray(new String[contentLists.size()]);

            // Recomputed from the remaining children, since the removed one may have been the only
            // editable child.
            m_hasChildEditableContents = false;

            for (IEditableContentChild child2 : m_children) {
                if (child2 instanceof IEditableContent) {
                    m_hasChildEditableContents = true;
                    break;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Create an <code>IEditableContent</code> child of a given format
     * and add it to this content. The content of the <i>newly</i>
     * created file is <b>not</b> valid after the call.
     * After calling {@link #getOutputStream()} the content is valid.
     * 
     * @param format the file format of the child
     * @return the new content or <code>null</code> if the domain
     *         does not allow the given format or if the child
     *         already exists
     * @see #removeChild(IEditableContent)
     */
    public IEditableContent createChild(FormatInfo format) {
        FormatInfo parentFormat = getFormat();
        final List<ComponentDescriptor> parts;

        // Only formats listed among the parent format's items can be created. A parent without a
        // resolvable format or without items gets null.
        if (parentFormat != null && (parts = parentFormat.getItems()) != null
                && parts.contains(format)) {

            List<IEditableContentChild> newChildList = null;

            if (m_children != null) {

                // At most one editable child per format; a second request returns null and leaves
                // both arrays unchanged.
                for (IEditableContentChild child : m_children) {
                    if (child instanceof IEditableContent) {
                        IEditableContent echild = (IEditableContent) child;

                        // Format exists already, so we will not create another one
                        if (echild.getFormat().equals(format)) {
                            return null;
                        }
                    }
                }

                newChildList = new ArrayList<IEditableContentChild>(Arrays.asList(m_children));
            } else {
                newChildList = new ArrayList<IEditableContentChild>();
            }

            XMLEditableContent newContent = null;

            try {
                // The empty string makes the tag parser return without reading anything, so the
                // new content starts with no domain, name or inner contents. Domain and format are
                // assigned right after.
                newChildList.add(newContent = new XMLEditableContent(this, "", m_parentLayer));

                newContent.m_contentDomain = format.getHref();
                newContent.m_format = format;
            } catch (XMLEditableContentException e) {
                // A construction failure is reported as null, the same as a refused format.
                return null;
            }

            // order the child list
            Collections.sort(newChildList, new Comparator<IEditableContentChild>() {
                public final int compare(IEditableContentChild o1, IEditableContentChild o2) {
                    if (o1 instanceof IEditableContent && o2 instanceof IEditableContent) {
                        FormatInfo format1 = ((IEditableContent) o1).getFormat();
                        FormatInfo format2 = ((IEditableContent) o2).getFormat();
                        return Integer.valueOf(parts.indexOf(format1)).compareTo(parts.indexOf(format2));
                    } else {
                        return 0;
                    }
                }
            });

            m_children = newChildList.toArray(new IEditableContentChild[newChildList.size()]);
            // m_contents is rebuilt from the sorted children so index i of both arrays describes
            // the same child. The new child contributes its empty text until its first save.
            m_contents = new String[m_children.length];
            m_contentSlots = null;
            for (int i = 0; i < m_contents.length; i++) {
                if (m_children[i] instanceof XMLEditableContent) {
                    m_contents[i] = ((XMLEditableContent) m_children[i]).m_content;
                } else {
                    m_contents[i] = ((XMLEditableContentChild) m_children[i]).getContent();
                }
            }
            m_hasChildEditableContents = true;

            return newContent;
        }

        return null;

    }

    /**
     * (Re-)Serialize the content into the inner storage representation
     * 
     * @throws XMLEditableContentException if something goes wrong
     */
    private void updateContent() throws XMLEditableContentException {
        XMLEditableTagIndentificator tagIdentificator = new XMLEditableTagIndentificator();

        try {
            tagIdentificator.unmarshalString(m_content);

            // No padding: the array has exactly one entry per direct child element. An empty
            // m_content leaves it empty and domain and name null.
            m_contents = tagIdentificator.getContents(0);
            m_contentDomain = tagIdentificator.getContentDomain();
            m_contentName = tagIdentificator.getContentName();
        } catch (Exception e) {
            throw new XMLEditableContentException(e);
        }
    }

    /**
     * (Re-)Create the child list and create child contents.
     * 
     * @throws XMLEditableContentException if something goes wrong
     */
    private void updateChildren() throws XMLEditableContentException {
        try {
            // Without inner elements m_children becomes null rather than empty; hasChildren treats
            // both as having no children.
            if (m_contents.length > 0) {
                m_children = new IEditableContent[m_contents.length];

                List<IEditableContentChild> childList = new ArrayList<IEditableContentChild>();
                FormatInfo format = getFormat();

                List<ComponentDescriptor> parts = null;

                if (format != null) {
                    parts = format.getItems();
                }

                // Without items in the format no child is built, even when inner elements exist.
                if (parts == null || parts.isEmpty()) {
                    m_children = new IEditableContentChild[0];
                    m_contentSlots = new int[0];
                    return;
                }

                List<Integer> slots = new ArrayList<Integer>();

                for (int i = 0; i < m_contents.length; i++) {
                    XMLEditableTagIndentificator xmlEditableTagIdentificator = new XMLEditableTagIndentificator();

                    try {
                        xmlEditableTagIdentificator.unmarshalString(m_contents[i]);

                        String contentDomain = xmlEditableTagIdentificator.getContentDomain();

                        FormatInfo editableFormat = null;

                        try {
                            // A domain with its own registered format becomes a nested
                            // XMLEditableContent. Otherwise it becomes an XMLEditableContentChild
                            // if the domain equals an item's href. Elements matching neither are
                            // skipped, so m_children can be shorter than m_contents.
                            editableFormat = FileFormatRegistry.getByDomain(contentDomain);
                        } catch (ConfigurationException e) {
                            // might happen if there is no format for the domain
                        }

                        if (editableFormat == null) {
                            for (ComponentDescriptor part : parts) {
                                if (contentDomain.equals(part.getHref())) {
                                    childList.add(new XMLEditableContentChild(this, m_contents[i], part));
                                    slots.add(i);
                                    break;
                                }
                            }
                        } else {
                            childList.add(new XMLEditableContent(this, m_contents[i], m_parentLayer));
                            slots.add(i);
                            // Once true, update() refreshes the existing children in place instead
                            // of rebuilding the list.
                            m_hasChildEditableContents = true;
                        }
                    } catch (Exception e) {
                        throw new XMLEditableContentException(e);
                    }
                }

                m_children = (IEditableContentChild[]) childList.toArray(new IEditableContentChild[childList.size()]);
                m_contentSlots = new int[slots.size()];
                for (int i = 0; i < m_contentSlots.length; i++) {
                    m_contentSlots[i] = slots.get(i);
                }
            } else {
                m_children = null;
                m_contentSlots = null;
            }
        } catch (Exception e) {
            throw new XMLEditableContentException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void update() throws AbstractDetailedException {

        // content not set -> root content
        if (m_xmlString == null) {
            // The root rereads the parent's stream, and a nested content reparses its current
            // text.
            m_isRoot = true;
            try {
                // read content directly from parent stream
                m_content = XmlUtils.readXml(m_parent.getInputStream()).toString();
            } catch (Exception e) {
                throw new XMLEditableContentException(e);
            }

            // not root content
        } else {
            // keep the current text of the nested content
        }

        XMLEditableTagIndentificator tagIdentificator = new XMLEditableTagIndentificator();

        try {
            tagIdentificator.unmarshalString(m_content);

            // While the children are kept, padded to the previous length so their slots stay
            // valid: with 3 stored entries and 2 parsed elements, the third becomes an empty
            // string. When the children are rebuilt, only the parsed elements are kept.
            m_contents = tagIdentificator.getContents(m_hasChildEditableContents ? m_contents.length : 0);
            m_contentDomain = tagIdentificator.getContentDomain();
            m_contentName = tagIdentificator.getContentName();
        } catch (Exception e) {
            throw new XMLEditableContentException(e);
        }

        // With editable children, the child objects are kept and each refreshes itself. Only
        // without them is the list rebuilt from the new strings.
        if (m_hasChildEditableContents) {
            for (int i = 0; i < m_children.length; i++) {
                if (m_children[i] instanceof IEditableContent) {
                    ((IEditableContent) m_children[i]).update();
                }
            }
        } else {
            updateChildren();
        }
    }

    /**
     * Add another child <code>IEditableContent</code> to the current set
     * of child objects.
     * 
     * @param child the new child entry
     * @see #updateChildren()
     */
    public void addEditableContent(IEditableContent child) {
        List<IEditableContentChild> childList = null;
        List<String> contentLIst = null;

        if (m_children == null) {
            childList = new ArrayList<IEditableContentChild>();
            contentLIst = new ArrayList<String>();
        } else {
            childList = new ArrayList<IEditableContentChild>(Arrays.asList(m_children));
            contentLIst = new ArrayList<String>(Arrays.asList(m_contents));
        }

        childList.add(child);
        // An empty placeholder in m_contents becomes the new child's slot.
        contentLIst.add("");
        if (m_contentSlots != null) {
            m_contentSlots = Arrays.copyOf(m_contentSlots, m_contentSlots.length + 1);
            m_contentSlots[m_contentSlots.length - 1] = contentLIst.size() - 1;
        }

        m_children = new IEditableContentChild[childList.size()];
        childList.toArray(m_children);

        m_contents = new String[contentLIst.size()];
        contentLIst.toArray(m_contents);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FormatInfo getFormat() {
        // Resolved lazily from the domain. If no format is registered it stays null, and the
        // lookup is retried on the next call.
        if (m_format == null) {
            try {
                m_format = FileFormatRegistry.getByDomain(m_contentDomain);
            } catch (ConfigurationException e) {
                // might happen if there is no format for the domain
                // of this content
            }
        }

        return super.getFormat();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageStream getIcon() {
        // Called for its side effect of resolving m_format.
        getFormat();

        ImageStream stream = null;

        if (m_format != null && (stream = m_format.getImageStream()) != null) {
            return stream;
        }
        return super.getIcon();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDomain() {
        return m_contentDomain;
    }

    /**
     * {@inheritDoc}
     */
    public String getAbsolutePath() {
        return m_parent.getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IEditableContentChild[] getChildren() {
        return m_children;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasChildren() {
        if (m_children != null && m_children.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @throws IOException if the content could not be encoded
     */
    @Override
    public InputStream getInputStream() throws IOException {
        // Encoded as UTF-8, the same encoding used when the output streams are decoded on close.
        return new ByteArrayInputStream(m_content.getBytes(DEFAULT_ENCODING));
    }

    private int slotOf(int childIndex) {
        return m_contentSlots != null ? m_contentSlots[childIndex] : childIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OutputStream getOutputStream(IEditableContent content) throws IOException {
        // Children are matched by identity; a content that is not a current child gets null.
        for (int i = 0; i < m_children.length; i++) {
            if (m_children[i] == content) {
                // The slot index is fixed when the stream is opened, so children must not be
                // added, removed or reordered before close.
                final int index = slotOf(i);
                return new ByteArrayOutputStream() {

                    public final void close() {
                        String content = null;

                        try {
                            content = toString(DEFAULT_ENCODING).trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            content = toString().trim();
                        }

                        // The declaration is stripped so the text can sit inside this content's
                        // element.
                        String completeString = XmlUtils.stripXmlDeclaration(content);

                        m_contents[index] = completeString;

                        // Storing the slot and then saving pushes the change up through every
                        // ancestor to the root.
                        saveInternal();
                    }
                };
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        return new ByteArrayOutputStream() {

            public final void close() {
                String content = null;

                try {
                    content = toString(DEFAULT_ENCODING).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    content = toString().trim();
                }

                String newString = XmlUtils.stripXmlDeclaration(content);
                // Replaces the whole text; the inner contents are reparsed from it before
                // saveInternal merges them back.
                m_content = newString;

                try {
                    updateContent();
                } catch (XMLEditableContentException e) {
                    e.printStackTrace();
                }

                saveInternal();
            }
        };
    }

    /**
     * Save the content to the match location which is retrieved using
     * the parents {@link #getOutputStream(IEditableContent)} method.
     * Finally the content is parsed using {@link #updateContent()}
     */
    private void saveInternal() {
        try {
            // This content's slot stream in the parent, opened once the text is ready. Closing it
            // below stores this text in the parent and continues the save upward.
            OutputStream out;

            // Child slots are merged back into the text only when editable children exist, since
            // only those write into m_contents through their output streams.
            if (hasChildren() && m_hasChildEditableContents) {
                try {
                    m_content = XmlUtils.replaceContent(m_content, m_contents);

                } catch (XMLException e) {
                    e.printStackTrace();
                }
            }

            // The root writes the document through XmlUtils.writeXml; nested contents write their
            // bare fragment as UTF-8.
            if (m_isRoot) {
                ByteArrayOutputStream xml = new ByteArrayOutputStream();
                try {
                    XmlUtils.writeXml(m_content, xml);
                } catch (XMLException e) {
                    e.printStackTrace();
                    return;
                }
                out = m_parent.getOutputStream(this);
                xml.writeTo(out);
            } else {
                out = m_parent.getOutputStream(this);
                out.write(m_content.getBytes(DEFAULT_ENCODING));
            }

            out.close();

            // Reparsed so that name, domain and m_contents match what was written.
            updateContent();

        } catch (IOException e) {
            // Failures are printed and not propagated, so closing an output stream never reports
            // them.
            e.printStackTrace();
        } catch (XMLEditableContentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Whether this file has been externally changed outside of the
     * application (e.g. at hard disk change)
     * 
     * @return <code>true</code> on external change, else <code>false</code>
     */
    @Override
    public boolean hasExternallyChanged() {
        // forward to the parent
        return m_parent.hasExternallyChanged();
    }

    /**
     * Reset the externally changed flag.
     * 
     * @see #hasExternallyChanged()
     */
    @Override
    public void resetExternallyChanged() {
        // forward to the parent
        m_parent.resetExternallyChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return m_contentName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // check the parent
        return m_parent.isEmpty();
    }

    /**
     * Like {@link #isModified()} but also consider the children. The
     * default implementation of {@link #isModified()} has a "flat"
     * behaviour and does not regard the children hierarchy.
     * 
     * @param recursive whether to check for modifications on the
     *            child contents (<code>true</code>) or not (<code>false</code>)
     * @return <code>true</code> when the content is modified,
     *         else <code>false</code>
     * @see #isModified()
     */
    @Override
    public boolean isModified(boolean recursive) {
        boolean modified = false;

        if (!recursive) {
            // Non-recursive: only this content's own flag.
            return m_modified;
        } else {
            if (m_children != null && m_children.length > 0) {
                for (int i = 0; i < m_children.length; i++) {
                    if (m_children[i] instanceof IEditableContent) {
                        // Only editable children carry a modified state; XMLEditableContentChild
                        // entries are not checked.
                        modified |= ((IEditableContent) m_children[i]).isModified(true);
                    }
                }
            }
        }
        
        return modified | m_modified;
    }

    /**
     * {@inheritDoc}
     */
    public int getLayerIndex() {
        if (m_parent != null) {
            // One level deeper than the parent; a content without a parent is level 0.
            return m_parent.getLayerIndex() + 1;
        }

        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public String getDisplayText() {
        // The tag parser uses the domain as the name when the tag has no name attribute. A name
        // equal to the domain therefore counts as unnamed, and the localized label keyed by the
        // domain is shown.
        if (m_contentName != null
                && (m_contentDomain == null || !m_contentDomain.equals(m_contentName))) {
            return m_contentName;
        }

        return m_resourceBundle.getString(m_contentDomain);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadonly() {
        // check the parent
        if (m_parent != null) {
            // Readonly state belongs to the parent; this content keeps its own only when it has
            // none.
            return m_parent.isReadonly();
        }

        return super.isReadonly();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReadonly(boolean readonly) {
        // check the parent
        if (m_parent != null) {
            m_parent.setReadonly(readonly);
        } else {
            super.setReadonly(readonly);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        if (m_contentName != null) {
            return m_contentName;
        }

        // Unnamed contents render as an empty string.
        return "";
    }
}
