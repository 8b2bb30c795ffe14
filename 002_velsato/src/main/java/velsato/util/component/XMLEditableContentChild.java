package velsato.util.component;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.ComponentDescriptor;
import velsato.util.display.ImageStream;
import velsato.util.project.IEditableContentChild;

/**
 * A helper class which represents a child of an <code>XMLEditableContent</code>.
 *
 */
public class XMLEditableContentChild implements IEditableContentChild {

    /** The serialized content */
    private String[] m_contents;

    /** The content name of the JCFile */
    private String m_contentName;

    /** The string-ised content */
    private String m_content;

    /** The logical parent of the object */
    private IEditableContentChild m_parent;

    /** The child contents of the file */
    private IEditableContentChild[] m_children;

    /** The matching item in the format */
    private ComponentDescriptor m_formatPart;

    /** The content id of the JCFile */
    private String m_id = "";

    /**
     * Create an <code>XMLEditableContentChild</code> object that represents
     * an inner structure of JCFile which is represented by an
     * <code>XMLEditableContent</code> object.
     *
     * @param parent the logical parent
     * @param content the string representation of the content
     * @param formatPart the matching format info
     * @throws XMLEditableContentException if something goes wrong
     */
    public XMLEditableContentChild(IEditableContentChild parent, String content,
            ComponentDescriptor formatPart) throws XMLEditableContentException {

        // Parses its own element and builds children recursively from the direct child elements.
        m_parent = parent;
        m_content = content;
        m_formatPart = formatPart;

        XMLEditableTagIndentificator xmlEditableTagIdentificator = new XMLEditableTagIndentificator();

        try {
            xmlEditableTagIdentificator.unmarshalString(m_content);

            m_contents = xmlEditableTagIdentificator.getContents(0);
            m_contentName = xmlEditableTagIdentificator.getContentName();
            m_id = xmlEditableTagIdentificator.getContentId();

            List<IEditableContentChild> childList = new ArrayList<IEditableContentChild>();
            List<ComponentDescriptor> parts = m_formatPart.getItems();
            // A part without items has no children, even if the element has inner elements.
            if (parts == null || parts.isEmpty()) {
                m_children = new IEditableContentChild[0];
                return;
            }

            for (int i = 0; i < m_contents.length; i++) {
                XMLEditableTagIndentificator xmlEditableTagIdentificator2 = new XMLEditableTagIndentificator();

                try {
                    xmlEditableTagIdentificator2.unmarshalString(m_contents[i]);

                    String contentDomain = xmlEditableTagIdentificator2.getContentDomain();

                    // Only elements whose domain equals the href of one of this part's items
                    // become children; the others are skipped.
                    for (ComponentDescriptor part : parts) {
                        if (contentDomain.equals(part.getHref())) {
                            // Nested entries get this child as their parent, so getLayerIndex
                            // counts each level.
                            childList.add(new XMLEditableContentChild(this, m_contents[i], part));
                            break;
                        }
                    }
                } catch (Exception e) {
                    throw new XMLEditableContentException(e);
                }
            }
            m_children = (IEditableContentChild[]) childList.toArray(new IEditableContentChild[childList.size()]);
        } catch (Exception e) {
            throw new XMLEditableContentException(e);
        }
    }

    /**
     * @see velsato.util.project.IEditableContentChild#getID()
     */
    public String getID() {
        return m_id;
    }

    /**
     * @see velsato.util.project.IEditableContentChild#getIcon()
     */
    public ImageStream getIcon() {
        // The icon comes from the format part, not from the element.
        return m_formatPart.getImageStream();
    }

    /**
     * @see velsato.util.project.IEditableContentChild#getChildren()
     */
    public synchronized IEditableContentChild[] getChildren() {
        return m_children;
    }

    /**
     * @see velsato.util.project.IEditableContentChild#getName()
     */
    public String getName() {
        // The format part's name takes precedence over the name in the tag.
        if (m_formatPart.getName() != null) {
            return m_formatPart.getName();
        }

        return m_contentName;
    }

    /**
     * @see velsato.util.project.IEditableContentChild#getLayerIndex()
     */
    public int getLayerIndex() {
        // One level deeper than the parent; 0 without a parent.
        if (m_parent != null) {
            return m_parent.getLayerIndex() + 1;
        }

        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public String getDisplayText() {
        // The format part's type is preferred as display text; without it, the name from getName
        // is used.
        if (m_formatPart.getType() != null) {
            return m_formatPart.getType();
        }

        return getName();
    }


    /**
     * @see velsato.util.project.IEditableContentChild#getParent()
     */
    public IEditableContentChild getParent() {
        return m_parent;
    }

    /**
     * Return the content of the inner editable component as plain
     * <code>String</code>.
     *
     * @return the inner content
     */
    public String getContent() {
        return m_content;
    }
}
