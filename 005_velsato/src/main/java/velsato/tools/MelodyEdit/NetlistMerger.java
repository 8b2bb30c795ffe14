/*
 * Combines the netlists collected by addNetlist into one new netlist each time merge runs. merge
 * renames every dependency through the shared node-name registry and rewrites each link end to
 * those names. It builds one NetGroup per non-empty item list, then fuses groups that share a
 * member title until no two overlap. Each fused group's pins become renamed dependencies wired to
 * connector_0, and each group with two or more links becomes a named item list of chained links;
 * input entries and links are changed in place.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class NetlistMerger {

	/**
	 * Maps each assigned node name to its entry; merge resolves link ends by looking them up here.
	 */
	private IndexedNameRegistry nodeNames;
	private IndexedNameRegistry netNames;
	private List groups;
	/**
	 * Groups that share no member title with any remaining group, filled by the fusing loop.
	 */
	private List mergedGroups;
	private List netlists;
	
	public NetlistMerger() {
		groups = new ArrayList();
		mergedGroups = new ArrayList();
		netlists = new ArrayList();
		nodeNames = new IndexedNameRegistry();
		netNames = new IndexedNameRegistry();
	}
	
	public final void addNetlist(Netlist netlist) {
		netlists.add(netlist);
	}
	
	public final Netlist merge() {
		// The name registries, groups and mergedGroups are reset here, so nothing is kept
		// between calls.
		nodeNames.clear();
		netNames.clear();
		groups.clear();
		mergedGroups.clear();
		
		Netlist result = new Netlist();
		result.name = "merged-netlist";
		
		Hashtable netlistSymbolMap;
		String nodeName;
		
		Iterator it = netlists.iterator();
		Iterator iter;
		Iterator iter2;
		
		while (it.hasNext()) {
			
			// Made fresh for each netlist, so a link can only resolve to a dependency of its own
			// netlist; it maps an entry's old description to its new name.
			netlistSymbolMap = new Hashtable();
			Netlist netlist = (Netlist) it.next();
			
			// merge dependencies and build symbol map
			
			if (netlist.hasDependencies()) {
				iter = netlist.dependencies.iterator();
				while(iter.hasNext()) {
					LibraryEntry entry = (LibraryEntry) iter.next();
					nodeName = nodeNames.uniqueName(entry.description);
					netlistSymbolMap.put(entry.description, nodeName);
					entry.description = nodeName;
					nodeNames.register(entry, nodeName);
					
					// Selected, visible or modified entries are not copied into the result as
					// dependencies here.
					if (!entry.selected && !entry.visible &&
						!entry.modified) {
						result.addDependency(entry);
					}
				}
			}
			
			// from all item lists build up or expand net groups
			
			if (netlist.hasResources()) {
				iter = netlist.resources.iterator();
				while(iter.hasNext()) {
					NamedItemList itemList = (NamedItemList) iter.next();
					if (itemList.hasItems()) {
						NetGroup netGroup = new NetGroup();
						iter2 = itemList.items.iterator();
						while(iter2.hasNext()) {
							Link link = (Link) iter2.next();
							// A link end whose name is not among this netlist's dependencies
							// becomes null and is skipped below.
							link.source = (String)
								netlistSymbolMap.get(link.source);
							link.target = (String)
								netlistSymbolMap.get(link.target);
							if (link.source != null) {
								LibraryEntry newNode =
									(LibraryEntry) nodeNames.getValue(link.source);
								// Selected nodes are left out of the group; visible or modified
								// ones join as members, the rest as a name-and-pin link.
								if (!newNode.selected) {
									if (newNode.visible || newNode.modified) {
										netGroup.addMember(newNode);
									} else {
										netGroup.addLink(link.source,
														 link.sourcePin);
									}
								}	
							}
							if (link.target != null) {
								LibraryEntry newNode =
									(LibraryEntry) nodeNames.getValue(link.target);
								if (!newNode.selected) {
									if (newNode.visible || newNode.modified) {
										netGroup.addMember(newNode);
									} else {
										netGroup.addLink(link.target,
														 link.targetPin);
									}
								}
							}
						}
						groups.add(netGroup);
					}
				}
			}
			
		}
				
		// net groups with common nodes will be merged
		while(groups.size() > 0) {
			boolean commonNodeFound = false;
			NetGroup mainGroup = (NetGroup) groups.get(0);
			// On a shared title the subgroup is absorbed and removed, i steps back so the next
			// group is not skipped, and the member loop stops before touching the removed subgroup
			// again.
			for (int i = 1; i < groups.size(); i++) {
				NetGroup subGroup = (NetGroup) groups.get(i);
				iter = subGroup.members.iterator();
				while(iter.hasNext()) {
					LibraryEntry entry = (LibraryEntry) iter.next();
					String name = entry.title;
					if (mainGroup.containsName(name)) {
						commonNodeFound = true;
						LibraryEntry entry2 =
						  mainGroup.findMember(name);
						if (!entry2.visible || !entry.visible) {
							mainGroup.removeMember(name);
						}
						mainGroup.absorb(subGroup);
						// remove subGroup from groups vector
						groups.remove(subGroup);
						i--;
						break;
					}
				}
			}
			// no common node find => main net group is finally meshed
			if (!commonNodeFound) {
				// After any match the outer loop rescans with the same main group, since absorbed
				// members may connect it to groups already checked; only a pass with no match
				// moves it here.
				mergedGroups.add(mainGroup);
				groups.remove(mainGroup);
				if (groups.size() == 0) break;
			}
		}
		
		// add actor with its pins as dependency and add connectors
		iter = mergedGroups.iterator();
		while(iter.hasNext()) {
			NetGroup group = (NetGroup) iter.next();
			iter2 = group.pins.iterator();
		
			while(iter2.hasNext()) {
				LibraryEntry pin = (LibraryEntry) iter2.next();
				nodeName = nodeNames.uniqueName(pin.description);
				pin.description = nodeName;
				nodeNames.register(pin, nodeName);
				result.addDependency(pin);
				group.addLink(nodeName, "connector_0");
			}			
		}
		
		// add netlist resources
		for (int i = 0; i < mergedGroups.size(); i++) {
			NetGroup group = (NetGroup) mergedGroups.get(i);
			if (group.linkCount() > 1) {
			
				String source = null;
				String sourcePin = null;
			
				NamedItemList nIL = new NamedItemList();
				nIL.name = netNames.nextName("net");
			
				// chain each local link to the previous one
				for (int j = 0; j < group.linkCount(); j++) {
					// Consecutive links are chained: links A/p1, B/p2, C/p3 give items A.p1 to
					// B.p2 and B.p2 to C.p3, so n links make n-1 items.
					String[] values = (String[]) group.getLink(j);
					
					if (source != null) {
						Link link = new Link(source, sourcePin,
											 values[0], values[1]);
						
						nIL.addItem(link);
					}
					source = values[0];
					sourcePin = values[1];
				}
				result.addResource(nIL);
			}
		}
		
		return result;
	}

}
