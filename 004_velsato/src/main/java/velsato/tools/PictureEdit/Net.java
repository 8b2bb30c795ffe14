package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of connected component ends. nodes holds each shared component once by name, pending holds
 * those still to be registered, and connections holds (name, pin) pairs.
 */
public final class Net
{
	/**
	 * Constructs <code>Net</code>.
	 */
	public Net()
	{
		nodes = new ArrayList();
		pending = new ArrayList();
		connections = new ArrayList();
	}
	
	/**
	 * Adds given node describing component to this net.
	 * 
	 * @param node -- node to add.
	 */
	public final void addNode(ComponentInfo node)
	{
		String name = node.name;
		// Nodes are unique by name; a second node with the same name is ignored for both lists.
		if (!containsNode(name))
		{
			nodes.add(node);
			pending.add(node);
		}
	}

	/**
	 * Returned <code>true</code> if node with <code>name</code> is contained in net.
	 * 
	 * @param name -- name of node to check.
	 */
	public final boolean containsNode(String name)
	{
		for (Iterator it = nodes.iterator(); it.hasNext(); )
		{
			ComponentInfo nodeTmp = (ComponentInfo)it.next(); 
			if (name.equals(nodeTmp.name))
				return true;
		}
		
		return false;
	}

	/**
	 * Returned node with <code>name</code> from net if exists.
	 * 
	 * @param name -- name of node.
	 * 
	 * @return wanted node or <code>null</code>.
	 */
	public final ComponentInfo findNode(String name)
	{
		for (Iterator it = nodes.iterator(); it.hasNext(); )
		{
			ComponentInfo nodeTmp = (ComponentInfo)it.next(); 
			if (name.equals(nodeTmp.name))
				return nodeTmp;
		}
		
		return null;
	}
	
	/**
	 * Removes node with <code>name</code> from pending nodes if exists.
	 * 
	 * @param name -- name of node to remove.
	 */
	public final void removeNode(String name)
	{
		// Only pending changes here; the node stays in nodes, so containsNode still finds it.
		for (Iterator it = pending.iterator(); it.hasNext(); )
		{
			ComponentInfo nodeTmp = (ComponentInfo)it.next(); 
			if (name.equals(nodeTmp.name))
			{
				pending.remove(nodeTmp);
				// Leaving right after the removal keeps the iterator from being advanced over the
				// changed list.
				break;
			}
		}
	}
	
	/**
	 * Returned number of connections in net.
	 */
	public final int connectionCount()
	{
		return connections.size();
	}

	/**
	 * Adds connection with specified <code>name</code> and <code>pin</code>.
	 * 
	 * @param name -- name of component.
	 * @param pin -- pin name.
	 */
	public final void addConnection(String name, String pin)
	{
		connections.add(new String[]{ name, pin });
	}

	/**
	 * Returned connection for given index.
	 * 
	 * @param ordNo -- order number of connection.
	 * 
	 * @return connection (array with component name and pin name).
	 */
	public final String[] getConnection(int ordNo)
	{
		// ordNo must lie within 0..connectionCount()-1.
		return (String[])connections.get(ordNo);
	}
	
	/**
	 * Merges given net with this.
	 * 
	 * @param other -- other net to add. 
	 */
	public final void absorb(Net other)
	{
		// Other's connections are appended after this net's own, and duplicates are kept. Only
		// other's pending nodes are taken, not its full node list.
		for (int i=0; i<other.connectionCount(); i++)
		{
			String[] tmp = other.getConnection(i);
			this.addConnection(tmp[0], tmp[1]);
		}
		
		List pend = other.pending;
		for (Iterator it = pend.iterator(); it.hasNext(); )
		{
			ComponentInfo ci = (ComponentInfo)it.next();
			addNode(ci);
		}
	}

	public List nodes;
	public List pending;
	private List connections;
}
