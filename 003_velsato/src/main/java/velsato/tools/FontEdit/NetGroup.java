package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to support the algorithms of the netlist
 * merger.
 */
public final class NetGroup {
    /**
     * All members of the group
     */
    public List members = new ArrayList();

    /**
     * All members not connected to other nets
     */
    public List pending = new ArrayList();

    /**
     * All links (node reference and pin) in this net
     */
    private List links = new ArrayList();

    /**
     * Add a node to the net
     * @param node A component/node to add
     */
    public final void addNode(ComponentEntry node) {
        // Nodes are identified by displayName. A second node with the same name is ignored, which
        // keeps members and pending free of duplicates.
        if (containsNode(node.displayName)) return;
        members.add(node);
        pending.add(node);
    }

    /**
     * Check if the members include the specified node
     * @param nodeRef The reference of the node to check
     * @return True, if the reference is inside the group
     */
    public final boolean containsNode(String nodeRef) {
        for (Iterator it = members.iterator(); it.hasNext(); ) {
            ComponentEntry entry = (ComponentEntry)it.next();
            // nodeRef must not be null; equals is called on it.
            if (nodeRef.equals(entry.displayName)) return true;
        }
        return false;
    }

    /**
     * Search for a component with the specified reference
     * and return it
     * @param nodeRef The reference of the component to search
     * @return The component entry, if found, otherwise null
     * @see velsato.tools.FontEdit.ComponentEntry
     */
    public final ComponentEntry findNode(String nodeRef) {
        for (Iterator it = members.iterator(); it.hasNext(); ) {
            ComponentEntry entry = (ComponentEntry)it.next();
            if (nodeRef.equals(entry.displayName)) return entry;
        }
        return null;
    }

    /**
     * Remove a node from the list of pending nodes
     * @param nodeRef The reference of the node to remove
     */
    public final void removeFromPending(String nodeRef) {
        for (Iterator it = pending.iterator(); it.hasNext(); ) {
            ComponentEntry entry = (ComponentEntry) it.next();
            if (nodeRef.equals(entry.displayName)) {
                // Returns right after removing, so the iterator is not used again after the
                // change. Only the first match is removed.
                pending.remove(entry);
                return;
            }
        }
    }

    /**
     * Get the number of links in the net group
     * @return The number of links
     */
    public final int linkCount() {
        return links.size();
    }

    /**
     * Add a link to the net group
     * @param ref The reference of the node/component
     * @param pin The pinname to connect to
     */
    public final void addLink(String ref, String pin) {
        // Links are not deduplicated and keep insertion order, and that order decides the wire
        // chaining in the merger.
        links.add(new String[] {ref, pin} );
    }

    /**
     * Get the link at the specified index position
     * @param index The link index in the range of 0..linkCount()-1
     * @return A string array with 2 entries containing the node
     * reference (0) and the pin (1)
     */
    public final String[] getLink(int index) {
        return (String[])links.get(index);
    }

    /**
     * Absorb the specified net group
     * @param net A net group to join
     */
    public final void absorb(NetGroup net) {
        // All links are copied, but of the other group only its pending nodes are taken. Members
        // already removed from its pending list are not carried over, and names already present
        // here are skipped.
        for (int i = 0; i < net.linkCount(); i++) {
            String[] elem = net.getLink(i);
            this.addLink(elem[0], elem[1]);
        }
        for (Iterator it = net.pending.iterator(); it.hasNext(); ) {
            ComponentEntry entry = (ComponentEntry) it.next();
            this.addNode(entry);
        }
    }
}
