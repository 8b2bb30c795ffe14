/*
 * Presents one ElementData node as a read-only view under an extra alias. Name, owner and type are
 * copied from the source once, in the constructor. Every other query is answered live by looking
 * up a child node of a given class on the source with findNode. The string getters all share
 * collectStrings, which scans the children of the source's first ValueNode in one of four modes.
 * equals compares the copied fields, the effective label and the alias, but not the source itself.
 */
package velsato.tools.PictureEdit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public final class ElementView extends ElementData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String alias;
    private ElementData source;
    
    /**
     * Name, owner and type are snapshots taken here, so later changes to the source do not reach
     * them. Label and display name are read from the source on every call.
     */
    public ElementView(ElementData fileData, String str) {
        this.source = fileData;
        this.name = fileData.name;
        this.owner = fileData.owner;
        this.type = fileData.type;
        this.alias = str;
    }
    
    /**
     * Scans only the direct children of the source, in their stored order, and keeps the
     * SubElement ones. A new list is built on each call, and it is empty when none match.
     */
    public final List getSubElements() {
        final List list = new ArrayList();
        final Enumeration elements = ((ElementData) this.source).children.elements();
        while (elements.hasMoreElements()) {
            TreeNode node;
            if ((node = (TreeNode) elements.nextElement()) instanceof SubElement) list.add((SubElement) node);
        }
        return list;
    }
    
    private TreeNode3 getDescriptor() {
        return (TreeNode3) this.source.findNode(TreeNode3.class);
    }
    
    public final PropertySheet getBindingInfo() {
        return (PropertySheet) this.source.findNode(PropertySheet.class);
    }
    
    /**
     * Returns null when the source has no ParameterList node.
     */
    public final Vector getParameterList() {
        TreeNode node;
        if ((node = findParameterHolder(this.source)) != null) {
            final ParameterList list;
            if ((list = (ParameterList) node) != null) return list.getParameters();
        }
        return null;
    }
    
    private static TreeNode findParameterHolder(final TreeNode p0) {
        return p0.findNode(ParameterList.class);
    }
    
    // Mode 0: first panel text, 1: text nodes, 2: tokenized list nodes,
    // 3: text and list nodes, falling back to plain nodes and library references.
    private Vector collectStrings(int n) {
        final Vector<String> vector = new Vector<String>();
        TreeNode node;
        // Only the first ValueNode that findNode returns is scanned. If there is none, an empty
        // Vector comes back, never null.
        if ((node = (ValueNode) this.source.findNode(ValueNode.class)) != null) {
            final Vector children = node.children;
            // The flag matters only in mode 3. Once any text or list node has matched, later plain
            // nodes and library references are skipped, but earlier ones stay. For example,
            // children [PlainNode "a", TextNode "b", PlainNode "c"] yield ["a", "b"].
            boolean b = false;
            for (int i = 0; i < children.size(); ++i) {
                final Object value = children.get(i);
                switch (n) {
                    case 0: {
                        // Mode 0 stops at the first panel with non-empty text, so the result holds
                        // at most one string.
                        if (value instanceof PictureEditPanel2 && ((PictureEditPanel2) value).getText().length() > 0) {
                            vector.add(((PictureEditPanel2) value).getText());
                            return vector;
                        }
                        continue;
                    }
                    case 1: {
                        if (value instanceof TextNode && ((TextNode) value).getText().length() > 0) {
                            b = true;
                            vector.add(((TextNode) value).getText());
                        }
                        continue;
                    }
                    case 2: {
                        if (value instanceof ListNode && ((ListNode) value).getText().length() > 0) {
                            b = true;
                            // Splits on space, comma and semicolon, and drops empty tokens. For
                            // example, "x, y;z" adds "x", "y" and "z".
                            final StringTokenizer stringTokenizer = new StringTokenizer(((ListNode) value).getText(), " ,;");
                            while (stringTokenizer.hasMoreTokens()) vector.add(stringTokenizer.nextToken());
                        }
                        continue;
                    }
                    case 3: {
                        if (value instanceof TextNode && ((TextNode) value).getText().length() > 0) {
                            b = true;
                            vector.add(((TextNode) value).getText());
                        } else if (value instanceof ListNode && ((ListNode) value).getText().length() > 0) {
                            b = true;
                            final StringTokenizer stringTokenizer2 = new StringTokenizer(((ListNode) value).getText(), " ,;");
                            while (stringTokenizer2.hasMoreTokens()) vector.add(stringTokenizer2.nextToken());
                        }
                        // Reached only while no text or list node has matched so far, including
                        // the current child.
                        if (!b) {
                            if (value instanceof PlainNode && ((PlainNode) value).getText().length() > 0) vector.add(((PlainNode) value).getText());
                            else if (value instanceof LibraryReference && ((LibraryReference) value).getText().length() > 0) vector.add(((LibraryReference) value).getText());
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
        return vector;
    }
    
    public final String getComment() {
        CommentNode commentNode;
        // The comment is taken from the CommentNode's name field, not its text. Returns null when
        // there is no such node.
        if ((commentNode = (CommentNode) this.source.findNode(CommentNode.class)) != null) return commentNode.name;
        return null;
    }
    
    public final Vector getValueStrings() {
        return this.collectStrings(3);
    }
    
    public final Vector getNames() {
        return this.collectStrings(1);
    }
    
    public final Vector getTokenValues() {
        return this.collectStrings(2);
    }
    
    public final String getFirstValue() {
        final Vector collectStrings;
        // collectStrings always returns a Vector, so null here means no panel child had non-empty
        // text.
        if ((collectStrings = this.collectStrings(0)) != null && collectStrings.size() > 0) return (String) collectStrings.get(0);
        return null;
    }
    
    public final String getSignature() {
        final TreeNode3 descriptor;
        // Both descriptor getters return null when the source has no TreeNode3 child.
        if ((descriptor = this.getDescriptor()) != null) return descriptor.title;
        return null;
    }
    
    public final String getDescriptorType() {
        final TreeNode3 descriptor;
        if ((descriptor = this.getDescriptor()) != null) return descriptor.text;
        return null;
    }
    
    public final String getDisplayName() {
        // A null or empty display name falls back to fallbackName, which may itself be null.
        if (this.source.displayName != null && this.source.displayName.length() > 0) return this.source.displayName;
        return this.source.fallbackName;
    }
    
    @Override
    public final String getKey() {
        // Returns the name copied at construction, not the source's current name.
        return this.name;
    }
    
    public final String getOwner() {
        return this.owner;
    }
    
    public final String getType() {
        return super.type;
    }
    
    public final String getLabel() {
        // Same fallback rule as getDisplayName: a null or empty label yields fallbackLabel.
        if (this.source.label != null && this.source.label.length() > 0) return this.source.label;
        return this.source.fallbackLabel;
    }
    
    public final boolean equals(final Object o) {
        if (!(o instanceof ElementView)) return false;
        final ElementView elementView = (ElementView) o;
        if (super.name != null) {
            if (!super.name.equals(elementView.getKey())) return false;
        } else if (elementView.getKey() != null) return false;
        if (super.owner != null) {
            if (!super.owner.equals(elementView.getOwner())) return false;
        } else if (elementView.getOwner() != null) return false;
        if (super.type != null) {
            if (!super.type.equals(elementView.getType())) return false;
        } else if (elementView.getType() != null) return false;
        final String label;
        // Compares effective labels through getLabel, so a fallback label counts as the label.
        if ((label = this.getLabel()) != null) {
            if (!label.equals(elementView.getLabel())) return false;
        } else if (elementView.getLabel() != null) return false;
        // The alias is the only field compared directly with no getter, so two views of the same
        // source with different aliases are unequal.
        if (this.alias != null) {
            if (!this.alias.equals(elementView.alias)) return false;
        } else if (elementView.alias != null) return false;
        return true;
    }
    
    public final String toString() {
        // Null fields print as "null", for example "n null t".
        return super.name + " " + super.owner + " " + super.type;
    }
}
