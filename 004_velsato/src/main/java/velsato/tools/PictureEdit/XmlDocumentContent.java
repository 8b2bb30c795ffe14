/*
 * Shows an XML document, or one element of it, as editable content with child items. The XML comes
 * from the parent's stream when initialXml is null, otherwise from the given string. parseXml
 * takes the domain, display name and raw child element strings (childNames) from it. loadChildren
 * then turns those strings into XmlDocumentContent children for registered formats, or TreeNode2
 * items for item sources matched by label. Elements that match neither are skipped, so
 * childPositions maps each child back to its slot in childNames. A child writes through
 * getOutputStream(child), which replaces its slot and calls save; save merges the slots into the
 * XML and writes it to the parent.
 */
package velsato.tools.PictureEdit;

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

public final class XmlDocumentContent extends BaseContent {

    /**
     * The current full XML text; getInputStream serves it and save rewrites it.
     */
    private String xml;

    /**
     * Null when the XML has no child elements. It is empty when there are elements but the format
     * has no item sources.
     */
    private ContentItem[] children;

    /**
     * Raw XML text of each child element, not names. save merges these back into xml.
     */
    private String[] childNames;

    /**
     * Maps an index in children to a slot in childNames. When it is null, the index is the slot
     * (see childPosition).
     */
    private int[] childPositions;

    /**
     * The parsed rootName; it is used to look up the format and as the resource key for the
     * display text.
     */
    private String domain;

    /**
     * Null means the content is read from the parent's stream. Both the constructor and update
     * check it to decide where the XML comes from.
     */
    private String initialXml;

    /**
     * When true, save merges childNames into xml, and update keeps the children and updates them
     * in place instead of rebuilding them.
     */
    private boolean childrenChanged = false;

    /**
     * Makes save go through marshalString instead of writing the raw UTF-8 bytes.
     */
    private boolean fromStream = false;

    private String contentName;

    private ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.fileformat");

    /**
     * parseXml must run before loadChildren, which needs childNames and the domain through
     * getFormat. Any read or parse error becomes an EditFailure.
     */
    public XmlDocumentContent(IEditableContent content, String initialXml, ProblemRegistry parentLayer_) throws EditFailure {
        parent = content;
        this.parentLayer = parentLayer_;
        this.initialXml = initialXml;
        if (this.initialXml == null) {
            fromStream = true;
            try {
                xml = CompatibilityTools.unmarshalString(parent.getInputStream()).toString();
            } catch (Exception e) {
                throw new EditFailure(e);
            }
        } else {
            xml = this.initialXml;
        }
        parseXml();
        loadChildren();
    }

    /**
     * Returns false when the child is not held. childNames loses the entry at the child's
     * position in it, so both arrays shrink together.
     */
    public final boolean removeChild(IEditableContent child) {
        // Example of renumbering: with childPositions {0, 2, 3}, removing index 1 drops slot 2
        // from childNames, and the positions become {0, 2} because slot 3 moves down to 2.
        List childrenList = new ArrayList(Arrays.asList(children));
        List childNamesList = new ArrayList(Arrays.asList(childNames));
        int index = childrenList.indexOf(child);
        if (index > -1) {
            childrenList.remove(index);
            // The old childPositions is read here, before the array is rebuilt below.
            childNamesList.remove(childPosition(index));
            if (childPositions != null) {
                int[] positions = new int[childPositions.length - 1];
                for (int j = 0, k = 0; j < childPositions.length; ++j) {
                    if (j != index) {
                        positions[k++] = childPositions[j] > childPositions[index] ? childPositions[j] - 1 : childPositions[j];
                    }
                }
                childPositions = positions;
            }
            children = (ContentItem[]) childrenList.toArray(new ContentItem[childrenList.size()]);
            childNames = (String[]) childNamesList.toArray(new String[childNamesList.size()]);
            // Recomputed so that it stays true only while some remaining child is editable
            // content.
            childrenChanged = false;
            ContentItem[] items = children;
            int count = items.length;

            for (int i = 0; i < count; ++i) {
                ContentItem citem = items[i];
                if (citem instanceof IEditableContent) {
                    childrenChanged = true;
                    break;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null if this content has no format, if childFormat is not one of its item sources,
     * if a child with that format already exists, or if creating the child fails.
     */
    public final IEditableContent createChild(final ContentFormat childFormat) {
        final ContentFormat thisFormat = getFormat();
        if (thisFormat == null) {
            return null;
        } else {
            final List sources = thisFormat.getItemSources();
            if (sources != null && sources.contains(childFormat)) {
                List childrenList;
                if (children != null) {
                    ContentItem[] items = children;
                    int count = items.length;

                    for (int i = 0; i < count; ++i) {
                        ContentItem citem = items[i];
                        if (citem instanceof IEditableContent && ((IEditableContent) citem).getFormat().equals(childFormat)) {
                            return null;
                        }
                    }

                    childrenList = new ArrayList(Arrays.asList(children));
                } else {
                    childrenList = new ArrayList();
                }

                XmlDocumentContent child;
                try {
                    // An empty initial string gives a child with no root name and no children. Its
                    // domain and format are set right after construction.
                    child = new XmlDocumentContent(this, "", parentLayer);
                    childrenList.add(child);
                    child.domain = childFormat.getDomain();
                    child.format = childFormat;
                } catch (EditFailure e) {
                    return null;
                }

                // keep the children in the order of the item sources of this format
                Collections.sort(childrenList, new Comparator() {

                    // Formats not found in the item sources get index -1 and sort first. Items
                    // that are not editable content compare equal to everything.
                    private int compareItems(ContentItem a, ContentItem b) {
                        if (a instanceof IEditableContent && b instanceof IEditableContent) {
                            ContentFormat fa = ((IEditableContent) a).getFormat();
                            ContentFormat fb = ((IEditableContent) b).getFormat();
                            Integer ia = Integer.valueOf(sources.indexOf(fa));
                            Integer ib = Integer.valueOf(sources.indexOf(fb));
                            return ia.compareTo(ib);
                        } else {
                            return 0;
                        }
                    }

                    public final int compare(Object o1, Object o2) {
                        return compareItems((ContentItem) o1, (ContentItem) o2);
                    }
                });
                children = (ContentItem[]) childrenList.toArray(new ContentItem[childrenList.size()]);
                // childNames is rebuilt from the children alone: XML text for XmlDocumentContent,
                // name for TreeNode2. Positions become the identity again, since every child now
                // has its own slot.
                childNames = new String[children.length];
                childPositions = null;

                for (int i = 0; i < childNames.length; ++i) {
                    if (children[i] instanceof XmlDocumentContent) {
                        childNames[i] = ((XmlDocumentContent) children[i]).xml;
                    } else {
                        childNames[i] = ((TreeNode2) children[i]).name;
                    }
                }

                childrenChanged = true;
                return child;
            } else {
                return null;
            }
        }
    }

    /**
     * Replaces childNames with exactly the parsed elements, so any earlier padding is gone; domain
     * and contentName are refreshed too.
     */
    private void parseXml() throws EditFailure {
        XmlContentParser parser = new XmlContentParser();

        try {
            parser.parse(xml);
            childNames = parser.getElements(0);
            domain = parser.rootName;
            contentName = parser.name;
        } catch (Exception e) {
            throw new EditFailure(e);
        }
    }

    /**
     * Elements whose tag has no registered format and matches no item-source label are skipped.
     * For example, elements a (registered), b (unknown) and c (a label) give two children with
     * positions {0, 2}.
     */
    private void loadChildren() throws EditFailure {
        try {
            if (childNames.length > 0) {
                children = new ContentItem[childNames.length];
                List items = new ArrayList();
                List positions = new ArrayList();
                ContentFormat rootFormat = getFormat();
                List sources = null;
                if (rootFormat != null) {
                    sources = rootFormat.getItemSources();
                }

                if (sources != null && !sources.isEmpty()) {
                    childLoop:
                    for (int i = 0; i < childNames.length; ++i) {
                        XmlContentParser cParser = new XmlContentParser();
                        try {
                            cParser.parse(childNames[i]);
                            String tagName = cParser.rootName;
                            ContentFormat format = null;
                            try {
                                // A failed lookup counts as "not registered", and the element then
                                // falls back to matching an item-source label.
                                format = FileFormatRegistry.findByName(tagName);
                            } catch (EditorException e) {
                                ;
                            }

                            if (format == null) {
                                // no registered format: use the first item source with this label
                                Iterator defIter = sources.iterator();

                                ItemSource source;
                                do {
                                    if (!defIter.hasNext()) {
                                        // No source label matches this tag, so the element gets no
                                        // child and no position.
                                        continue childLoop;
                                    }

                                    source = (ItemSource) defIter.next();
                                } while (!tagName.equals(source.getLabel()));

                                items.add(new TreeNode2(this, childNames[i], source));
                                positions.add(Integer.valueOf(i));
                                continue;
                            }

                            // The nested content parses the element string as its own document, so
                            // the tree is built recursively.
                            items.add(new XmlDocumentContent(this, childNames[i], parentLayer));
                            positions.add(Integer.valueOf(i));
                            childrenChanged = true;
                        } catch (Exception e) {
                            throw new EditFailure(e);
                        }
                    }

                    children = (ContentItem[]) items.toArray(new ContentItem[items.size()]);
                    childPositions = new int[positions.size()];
                    for (int j = 0; j < childPositions.length; ++j) {
                        childPositions[j] = ((Integer) positions.get(j)).intValue();
                    }
                    return;
                }

                // The format has no item sources, so none of the elements become children.
                children = new ContentItem[0];
            } else {
                children = null;
            }

        } catch (Exception e) {
            throw new EditFailure(e);
        }
    }

    /**
     * Re-reads the XML the same way the constructor does. When the children are rebuilt,
     * childNames holds exactly the parsed elements, as in parseXml. When the children are kept, it
     * is padded with empty strings to its previous length, so each kept child's slot stays valid.
     */
    public final void update() throws AbstractDetailedException {
        if (initialXml == null) {
            fromStream = true;
            try {
                xml = CompatibilityTools.unmarshalString(parent.getInputStream()).toString();
            } catch (Exception e) {
                throw new EditFailure(e);
            }
        } else {
            xml = initialXml;
        }

        XmlContentParser parser = new XmlContentParser();
        try {
            parser.parse(xml);
            childNames = parser.getElements(childrenChanged ? childNames.length : 0);
            domain = parser.rootName;
            contentName = parser.name;
        } catch (Exception e) {
            throw new EditFailure(e);
        }


        // Editable children re-read their own sources. Otherwise the children are rebuilt from the
        // freshly parsed childNames.
        if (childrenChanged) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof IEditableContent) {
                    ((IEditableContent) children[i]).update();
                }
            }
        } else loadChildren();
    }

    /**
     * The format is looked up from the domain until a lookup succeeds. A failed lookup leaves it
     * null and is tried again on the next call.
     */
    public final ContentFormat getFormat() {
        if (format == null) {
            try {
                format = FileFormatRegistry.findByName(domain);
            } catch (EditorException e) {
                ;
            }
        }

        return super.getFormat();
    }

    public final ImageStream getIcon() {
        // Called to fill format before it is read.
        getFormat();
        ImageStream icon;
        if (format != null && (icon = format.getIcon()) != null) {
            return icon;
        } else {
            return super.getIcon();
        }
    }

    public final String getDomain() {
        return domain;
    }

    public final String getAbsolutePath() {
        return parent.getAbsolutePath();
    }

    public final boolean hasChildren() {
        return children != null && children.length > 0;
    }

    /**
     * Returns the last saved or updated XML, encoded as UTF-8.
     */
    public final InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    /**
     * The child is matched by identity, and its slot is fixed when the stream is opened. On close,
     * the trimmed text goes through removeXMLSettings, replaces that slot and triggers save.
     * Returns null for an object that is not a child.
     */
    public final OutputStream getOutputStream(final IEditableContent child) throws IOException {
        for (int i = 0; i < children.length; ++i) {
            if (children[i] == child) {
                final int position = childPosition(i);
                return new ByteArrayOutputStream() {
                    public final void close() {
                        String xml;
                        try {
                            xml = toString("UTF-8").trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            xml = toString().trim();
                        }

                        xml = CompatibilityTools.removeXMLSettings(xml);

                        childNames[position] = xml;
                        save();
                    }
                };
            }
        }

        return null;
    }

    /**
     * Closing this stream replaces the whole document text and saves it.
     */
    public final OutputStream getOutputStream() throws IOException {
        return new ByteArrayOutputStream() {
            public final void close() {
                String newxml;
                try {
                    newxml = toString("UTF-8").trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    newxml = toString().trim();
                }

                newxml = CompatibilityTools.removeXMLSettings(newxml);

                xml = newxml;
                save();
            }
        };
    }

    /**
     * Errors are printed, not thrown, so a failed save leaves the in-memory state as it was before
     * the failing step.
     */
    private void save() {
        try {
            OutputStream parentOut;
            if (hasChildren() && childrenChanged) {
                try {
                    // If merging fails, the unmerged xml is still written.
                    xml = CompatibilityTools.marshalChildren(xml, childNames);
                } catch (XMLException e) {
                    e.printStackTrace();
                }
            }

            if (fromStream) {
                // Marshalled into a buffer first, so a failure leaves the parent's stream unopened.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try {
                    CompatibilityTools.marshalString(xml, buffer);
                } catch (XMLException e) {
                    e.printStackTrace();
                    return;
                }
                // The parent's stream is opened only after marshalling succeeded.
                parentOut = parent.getOutputStream(this);
                buffer.writeTo(parentOut);
            } else {
                parentOut = parent.getOutputStream(this);
                parentOut.write(xml.getBytes("UTF-8"));
            }

            parentOut.close();
            // Re-parsing refreshes childNames, domain and contentName from the saved text; the
            // children themselves are not reloaded.
            parseXml();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (EditFailure e) {
            e.printStackTrace();
        }
    }

    private int childPosition(int index) {
        return childPositions != null ? childPositions[index] : index;
    }

    public final boolean hasExternallyChanged() {
        return parent.hasExternallyChanged();
    }

    public final void resetExternallyChanged() {
        parent.resetExternallyChanged();
    }

    public final String getName() {
        return contentName;
    }

    public final boolean isEmpty() {
        return parent.isEmpty();
    }

    /**
     * The non-short-circuit OR visits every child, so every child is asked recursively.
     */
    public final boolean isModified(boolean checkChildren) {
        if (!checkChildren) {
            return modified;
        } else {
            boolean changed = false;
            if (children != null && children.length > 0) {
                ContentItem[] items = children;

                for (int i = 0; i < items.length; ++i) {
                    if (items[i] instanceof IEditableContent) {
                        changed |= ((IEditableContent) items[i]).isModified(true);
                    }
                }
            }

            return changed | modified;
        }
    }

    public final String getDisplayText() {
        // The parser defaults the name to the root name, so a name equal to the domain means there
        // was no name attribute. Then the localized domain is shown: <shape domain="line"> shows
        // the resource text for "shape.line", while name="Arrow" shows "Arrow".
        if (contentName != null && (domain == null || !domain.equals(contentName))) {
            return contentName;
        } else {
            return resourceBundle.getString(domain);
        }
    }

    /**
     * The parent's read-only state takes precedence whenever there is a parent.
     */
    public final boolean isReadonly() {
        return parent != null ? parent.isReadonly() : super.isReadonly();
    }

    public final void setReadonly(boolean ro) {
        if (parent != null) {
            parent.setReadonly(ro);
        } else {
            super.setReadonly(ro);
        }

    }

    public final String toString() {
        return contentName != null ? contentName : "";
    }
}
