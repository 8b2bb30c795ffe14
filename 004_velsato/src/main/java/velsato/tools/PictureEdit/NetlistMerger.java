/*
 * Combines several Netlist objects into one: addNetlist queues inputs and merge builds the result.
 * merge first renames every entry through a shared name generator and rewrites each group's
 * connections to those names, turning each group into a Net. It then joins nets that share a node
 * and adds the nets' pending components as entries. Finally it emits one chained group per net.
 * Input entries and connections are changed in place.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used for merging netlists.
 *
 */
public final class NetlistMerger
{
	/**
	 * Constructs <code>NetlistMerger</code>.
	 */
	public NetlistMerger() { }
	
	/**		
	 * Adds <code>Netlist</code> for processing.
	 * 
	 * @param netlist -- <code>Netlist</code> to add.
	 */
	public final void addNetlist(Netlist netlist)
	{
		// There is no check for null or duplicates; a netlist added twice is processed twice.
		netlists.add(netlist);
	}
	
    /**
     * Processes <code>Netlist</code> items and returned result.
     * 
     * @return <code>Netlist</code> object with merged data.
     */
	public final Netlist merge()
	{
		// The name generators and net lists are reset here; the netlist list keeps its contents
		// between calls.
		netNames.clear();
		nodeNames.clear();
		inputNets.clear();
		mergedNets.clear();
		Netlist ret = new Netlist();
		
		ret.name = "merged-netlist";
		for (Iterator itn = netlists.iterator(); itn.hasNext(); )
		{
			Netlist nl = (Netlist)itn.next();
			
			// Maps each entry's original description to its new name for this netlist only; the
			// connections below are translated through it.
			Hashtable ht = new Hashtable();
			if (nl.hasEntries())
				for (Iterator it = nl.entries.iterator(); it.hasNext(); )
				{
					ComponentInfo ci = (ComponentInfo)it.next();
					// The new name comes from netNames, which is shared by all netlists in this
					// merge, and is registered with the entry so getObject can find it later.
					String name2 = netNames.resolveName(ci.description);
					ht.put(ci.description, name2);
					ci.description = name2;
					netNames.register(ci, name2);
					// Entries that are initialized, modified or locked are left out here; the
					// connections below handle them separately.
					if (!ci.initialized && !ci.modified && !ci.locked)
						ret.addEntry(ci);
				}
			
			if (nl.hasGroups())
				for (Iterator it = nl.groups.iterator(); it.hasNext(); )
				{
					NamedGroup ng = (NamedGroup)it.next();
					if (ng.hasItems())
					{
						Net net = new Net();
						
						Iterator itc = ng.items.iterator();
						while (itc.hasNext())
						{
							Connection conn = (Connection)itc.next();
							// ht holds only this netlist's entries, so a net name not among them
							// becomes null and that end is skipped below.
							conn.firstNet = (String)ht.get(conn.firstNet);
							conn.secondNet = (String)ht.get(conn.secondNet);
							
							if (conn.firstNet != null)
							{
								ComponentInfo ci = (ComponentInfo)netNames.getObject(conn.firstNet);
								// Initialized components are dropped from the net; modified or
								// locked ones join as nodes that can link nets, and the rest
								// become name/pin connections.
								if (!ci.initialized)
								{
									if (ci.modified || ci.locked)
										net.addNode(ci);
									else
										net.addConnection(conn.firstNet, conn.firstPin);
								}
							}
							
							if (conn.secondNet != null)
							{
								ComponentInfo ci = (ComponentInfo)netNames.getObject(conn.secondNet);
								if (!ci.initialized)
								{
									if (ci.modified || ci.locked)
										net.addNode(ci);
									else
										net.addConnection(conn.secondNet, conn.secondPin);
								}
							}
						}
						
						inputNets.add(net);
					}
				}
		}
		
		// merge given nets
		while (inputNets.size() > 0)
		{
			// Each pass compares the first net with all the others. Example: for nets A{X}, B{X},
			// C{Y}, A shares node X with B, absorbs it and the pass repeats. The next pass finds
			// nothing, so A moves to mergedNets, and then C does on its own.
			boolean changed = false;;
			Net n1 = (Net)inputNets.get(0);
			
			for (int i=1; i<inputNets.size(); i++)
			{
				Net n2 = (Net)inputNets.get(i);
				for (Iterator it = n2.nodes.iterator(); it.hasNext(); )
				{
					ComponentInfo ci2 = (ComponentInfo)it.next();
					String nome = ci2.name;
					if (n1.containsNode(nome))
					{
						changed = true;
						ComponentInfo ciNew = n1.findNode(nome);
						// n1's copy of the shared node is removed unless both copies are modified,
						// and then all of n2 is absorbed.
						if (!ciNew.modified || !ci2.modified)
							n1.removeNode(nome);
						
						n1.absorb(n2);
						inputNets.remove(n2);
						// n2 was removed at index i, so i-- makes the next step look at the net
						// that moved into that slot; break leaves n2's node iterator.
						i--;
						break;
					}
				}
			}
			
			// A pass with no shared node means n1 is complete. A pass that merged something
			// repeats with n1 still first, since absorbed nodes may link to further nets.
			if (!changed)
			{
				mergedNets.add(n1);
				inputNets.remove(n1);
				if (inputNets.size() == 0)
					break;
			}
		}
		
		// register pending nodes as entries and connect them to their nets
		String pinName = "connector_0";
		// Each pending component gets a new name, becomes an entry of the result and is connected
		// to its net on pin connector_0.
		for (Iterator it = mergedNets.iterator(); it.hasNext(); )
		{
			Net net = (Net)it.next();
			
			for (Iterator itp = net.pending.iterator(); itp.hasNext(); )
			{
				ComponentInfo ci = (ComponentInfo)itp.next();
				String nmm = ci.description;
				String name2 = netNames.resolveName(nmm);
				ci.description = name2;
				netNames.register(ci, name2);
				ret.addEntry(ci);

				net.addConnection(name2, pinName);
			}
		}
		
		// create groups for nets with more than one connection
		for (Iterator itp = mergedNets.iterator(); itp.hasNext(); )
		{
			Net net = (Net)itp.next();
			// A net with only one connection links nothing and gets no group.
			if (net.connectionCount() > 1)
			{
				String prevNet = null;
				String prevPin = null;
				NamedGroup ng = new NamedGroup();
				ng.name = nodeNames.generateName("net");
				// Connections are chained pairwise: with connections c0, c1, c2 the group holds c0
				// to c1 and c1 to c2, so n connections give n-1 items.
				for (int j=0; j<net.connectionCount(); j++)
				{
					String[] tmp = net.getConnection(j);
					if (prevNet != null)
						ng.addItem(new Connection(prevNet, prevPin, tmp[0], tmp[1]));
					prevNet = tmp[0];
					prevPin = tmp[1];
				}
				ret.addGroup(ng);
			}
		}
		
		return ret;
	}

	/**
	 * Holds the inputs queued by addNetlist.
	 */
	private List netlists = new ArrayList();
	/**
	 * netNames names the entries and maps names back to their ComponentInfo; nodeNames only names
	 * the output groups.
	 */
	private UniqueNameGenerator netNames = new UniqueNameGenerator();
	private UniqueNameGenerator nodeNames = new UniqueNameGenerator();
	
	/**
	 * Working lists for merge: nets built from groups that still await merging, and finished nets
	 * that share no node with another net.
	 */
	private List inputNets = new ArrayList();
	private List mergedNets = new ArrayList();
}
