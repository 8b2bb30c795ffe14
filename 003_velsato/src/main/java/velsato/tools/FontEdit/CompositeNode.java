/*
 * Base for nodes whose children can include PropertyDef entries. These are linked back to the node
 * on insertion and can be listed apart from the other children.
 */
package velsato.tools.FontEdit;

import java.util.Vector;

public abstract class CompositeNode extends ParentNode {
    private static final long serialVersionUID = 1;

    /**
     * Builds a new Vector holding only the PropertyDef children, in child order; the returned list
     * is empty when there are none.
     */
    public final Vector getTypedChildren() {
        Vector<PropertyDef> matchingChildren = new Vector<PropertyDef>();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof PropertyDef) {
                matchingChildren.add((PropertyDef) children.get(i));
            }
        }
        return matchingChildren;
    }

    public abstract String getTypeName();

    /**
     * Besides setting the parent, a PropertyDef child gets its kind field pointed at this node.
     */
    @Override
    public final void addChild(BaseNode child) {
        this.children.add(child);
        child.setParent(this);
        if (child instanceof PropertyDef) {
            ((PropertyDef) child).kind = this;
        }
    }
}
