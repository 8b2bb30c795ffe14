package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This class merges two or more netlists by
 * resolving connections between netlists.
 * The merged netlist will get the name "merged-netlist".
 * The different nets between the original netlists
 * will be identified and joined.
 */
public final class NetlistMerger {

    /**
     * The pending net groups
     */
    private List pendingGroups = new ArrayList();

    /**
     * The net groups which are already merged.
     * Each of these groups will become a net.
     */
    private List mergedGroups = new ArrayList();

    /**
     * All original netlists
     */
    private List netlists = new ArrayList();

    /**
     * Generate unique ref names
     */
    private UniqueNameGenerator refNames = new UniqueNameGenerator();

    /**
     * Generate unique net names
     */
    private UniqueNameGenerator netNames = new UniqueNameGenerator();

    /**
     * Add a netlist for merging
     * @param netlist A netlist to merge
     */
    public final void addNetlist(Netlist netlist) {
        // Netlists are kept by reference. merge() renames their components and rewrites their wire
        // nodes in place.
        netlists.add(netlist);
    }

    /**
     * Perform the merging of the netlists
     * @return A new merged netlist
     */
    public final Netlist merge() {
        int i,j;
        String fromNode;
        String fromPin;
        GroupList newWire;
        NetGroup grp;
        Netlist netlist;
        ComponentEntry p;
        String uname;

        refNames.clear();
        netNames.clear();
        pendingGroups.clear();
        mergedGroups.clear();

        netlist = new Netlist();
        netlist.name = "merged-netlist";

        // step 1 : Fetch all nets from the netlists and fill the pending groups
        for (Iterator i1 = netlists.iterator(); i1.hasNext(); ) {
            Netlist currentNetlist = (Netlist) i1.next();
            // Maps each old category to its new unique name within this netlist only. Wire ends
            // are translated with this netlist's names. If two components share a category, the
            // later mapping wins.
            Hashtable uniqueNames = new Hashtable();
            if (currentNetlist.hasComponents()) {
                // rename the components first
                for (int ii = 0; ii < currentNetlist.components.size(); ii++) {
                    p = (ComponentEntry)currentNetlist.components.get(ii);
                    // generate a unique ref name
                    uname = refNames.uniqueName(p.category);
                    uniqueNames.put(p.category, uname);
                    // rename the reference
                    p.category = uname;
                    refNames.register(p, uname);
                    // add to network only if not hidden, modified or selected
                    if (!p.isHidden && !p.isModified && !p.isSelected)
                        netlist.addComponent(p);
                }
            }
            if (currentNetlist.hasWires()) {
                for (Iterator i2 = currentNetlist.wires.iterator();i2.hasNext(); ) {
                    GroupList grpLst = (GroupList) i2.next();
                    if (grpLst.hasItems()) {
                        grp = new NetGroup();
                        for (Iterator i3 = grpLst.items.iterator(); i3.hasNext(); ) {
                            Item wire = (Item)i3.next();
                            // An end whose node is not in the map becomes null and is skipped
                            // below.
                            wire.fromNode = (String)uniqueNames.get(wire.fromNode);
                            wire.toNode = (String)uniqueNames.get(wire.toNode);
                            // process the from-part
                            if (wire.fromNode != null) {
                                p = (ComponentEntry)refNames.lookup(wire.fromNode);
                                if (!p.isHidden) {
                                    // Modified or selected components become group nodes, which
                                    // can join groups across netlists. Other components become
                                    // plain ref/pin links. Hidden ends are dropped.
                                    if (p.isModified || p.isSelected) grp.addNode(p);
                                    else grp.addLink(wire.fromNode, wire.fromPin);
                                }
                            }
                            // process the to-part
                            if (wire.toNode != null) {
                                p = (ComponentEntry)refNames.lookup(wire.toNode);
                                if (!p.isHidden) {
                                    if (p.isModified || p.isSelected) grp.addNode(p);
                                    else grp.addLink(wire.toNode, wire.toPin);
                                }
                            }
                        }
                        // Every wire with items becomes one pending group, even if it ends up with
                        // no nodes or links.
                        pendingGroups.add(grp);
                    }
                }
            }
        }

        // step 2 : search for net groups to merge
        // use always the first element from the group list
        // until no more groups must be merged
        while (pendingGroups.size() > 0) {
            // The head group keeps absorbing any later group that shares a member name. It is
            // final only after a full pass finds nothing to merge.
            boolean moved = false;
            grp = (NetGroup)pendingGroups.get(0);
            // search the other elements of the pending groups for
            // net groups with common nodes that must be merged
            for (j = 1; j < pendingGroups.size(); j++) {
                NetGroup ngrp = (NetGroup)pendingGroups.get(j);
                for (Iterator i2 = ngrp.members.iterator(); i2.hasNext(); ) {
                    ComponentEntry member = (ComponentEntry) i2.next();
                    String memberName = member.displayName;
                    if (grp.containsNode(memberName)) {
                        // two or more groups can be connected - merge them
                        moved = true;
                        ComponentEntry other = grp.findNode(memberName);
                        // The shared node leaves the pending list unless both copies are modified.
                        // Pending nodes each get a new component in step 3.
                        if (!other.isModified || !member.isModified)
                            grp.removeFromPending(memberName);
                        // now merge the two groups
                        grp.absorb(ngrp);
                        pendingGroups.remove(ngrp);
                        // Removing ngrp shifts later groups down one place, so the same index is
                        // examined again.
                        j = j - 1;
                        break;
                    }
                }
            }
            if (!moved) {
                // nothing more to merge: the first net group is complete
                mergedGroups.add(grp);
                pendingGroups.remove(grp);
                // The loop condition would also end here; this just stops early.
                if (pendingGroups.size() == 0) {
                    break;
                }
            }
        }

        // step 3 : add the unlinked components to the new netlist
        // and generate an entry for them in the merged groups
        for (Iterator i1 = mergedGroups.iterator();i1.hasNext(); ) {
            grp = (NetGroup)i1.next();
            for (Iterator i2 = grp.pending.iterator(); i2.hasNext(); ) {
                p = (ComponentEntry)i2.next();
                // give the component a unique reference
                uname = refNames.uniqueName(p.category);
                p.category = uname;
                refNames.register(p,uname);
                netlist.addComponent(p);
                grp.addLink(uname,"connector_0");
            }
        }

        // step 4 : generate a group list from each merged net group
        for (Iterator i1 = mergedGroups.iterator(); i1.hasNext(); ) {
            grp = (NetGroup)i1.next();
            // A group with one link connects nothing and yields no wire.
            if (grp.linkCount() > 1) {
                newWire = new GroupList();
                newWire.name = netNames.nextName("net");
                fromNode = null;
                fromPin = null;
                // Links are chained in order. Links A, B, C give the items A-B and B-C, which is
                // linkCount-1 items.
                for (i = 0; i < grp.linkCount(); i++) {
                    String[] lnk = grp.getLink(i);
                    if (fromNode != null) { // connect the nodes
                        newWire.addItem(new Item(fromNode, fromPin, lnk[0], lnk[1]));
                    }
                    fromNode = lnk[0];
                    fromPin = lnk[1];
                }
                // now add this wire to the processed netlist
                netlist.addWire(newWire);
            }
        }
        return netlist;
    }

}
