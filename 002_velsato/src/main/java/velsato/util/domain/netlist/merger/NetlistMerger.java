package velsato.util.domain.netlist.merger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.editor.UniqueNameRegistry;
import velsato.util.component.ItemInstance;
import velsato.util.domain.netlist.Connection;
import velsato.util.domain.netlist.Net;
import velsato.util.domain.netlist.Netlist;

/**
 * calculates the merged netlist from the added netlists 
 * and the linked textual information 
 *
 */
public class NetlistMerger
{	
	private static final String CONNECTOR_DEFAULT_ID = "connector";
	
	/**
	 * Containers still waiting to be joined through shared interface names; each starts as the
	 * connections of one source net.
	 */
	private List m_connectionContainers = new ArrayList();
	/**
	 * Containers that share no interface name with any remaining container; each one yields at
	 * most one net of the result.
	 */
	private List m_readyConnectionContainers = new ArrayList(); 

	/**
	 * the netlists the will be merged
	 */
	private List m_netlists = new ArrayList();
	
	/**
	 * Makes instance ids unique across all added netlists and maps each id back to its item for
	 * the lookups made while nets are rebuilt.
	 */
	private UniqueNameRegistry m_itemIdManager = new UniqueNameRegistry();
	private UniqueNameRegistry m_netIdManager = new UniqueNameRegistry();
	
	
	/**
	 * add a new netlist that will be merged
	 */
	public void addNetlist(Netlist netlist)
	{
		m_netlists.add(netlist);
	}
	
	
	/**
	 * calculates the merged netlist
	 */
	public Netlist calculateResult()
	{
		//clear name manager, so objects can always be identified 
		//by unique id
		m_itemIdManager.clear();
		m_netIdManager.clear();
		m_readyConnectionContainers.clear();

		//merged netlist will be returned
		Netlist mergedNetlist;
		mergedNetlist = new Netlist();
		mergedNetlist.setName("merged-netlist");
		
		
		//iterate through all netlists that will be merged
		for(Iterator netlistIterator = m_netlists.iterator();netlistIterator.hasNext();)
		{
			Netlist netlist = (Netlist) netlistIterator.next();
			
			//netlist to merged netlist ids 
			Hashtable netToMergedNetlistIds = new Hashtable();
			
			//if item list available 
			if(netlist.hasItemList())
			{
				//copy item list to merged list
				for(Iterator iteratorItem = netlist.getItemList().iterator();iteratorItem.hasNext();)
				{
					ItemInstance item = (ItemInstance) iteratorItem.next();
					
					
					// Instance ids may repeat between netlists, so the renamed id is recorded per
					// netlist and this netlist's connections are rewritten with it below.
					String uid = m_itemIdManager.makeUnique(item.getInstID());
					netToMergedNetlistIds.put(item.getInstID(),uid);
					item.setInstID(uid);
					//actually not needed for the id but for lookups of items
					m_itemIdManager.register(item, uid);
					
					//vertex and input / output items should not
					//appear in the item list
					if(!item.isVertex() && !item.isInput() && !item.isOutput())
					{
						mergedNetlist.addToItemList(item);
					}
				}
			}
			
			
			//if net list available
			if(netlist.hasNetList())
			{
				//iterate through all available nets 
				for(Iterator netsIterator = netlist.getNetList().iterator();netsIterator.hasNext();)
				{
					Net currentNet = (Net)netsIterator.next();
					
					if(currentNet.hasConnectionList())
					{
						//put all connections of the net to container
						//eac container contains connections of one common net
						ConnectionContainer container = new ConnectionContainer();
						
						for(Iterator connectionIterator = currentNet.getConnectionList().iterator();connectionIterator.hasNext();)
						{
							Connection connection = (Connection) connectionIterator.next();
							
							// Connections still name components by their original ids; after this
							// they name the renamed ids. An id with no item in this netlist
							// becomes null, and that end is skipped.
							connection.m_componentID1 = (String) netToMergedNetlistIds.get(connection.m_componentID1);
							connection.m_componentID2 = (String) netToMergedNetlistIds.get(connection.m_componentID2);
							
							ItemInstance item;							
							// Vertex ends are dropped because the rebuilt net chains the remaining
							// ends directly. Interface items are kept aside so nets from different
							// netlists can be joined by name.
							if(connection.m_componentID1 != null && !(item = (ItemInstance) m_itemIdManager.lookup(connection.m_componentID1)).isVertex())
							{
								if(item.isInput() || item.isOutput())
								{
									container.addInterfaceItem(item);
								}
								else 
								{
									container.add(connection.m_componentID1, connection.m_connectorID1);
								}
								
							}
							
							if(connection.m_componentID2 != null && !(item = (ItemInstance) m_itemIdManager.lookup(connection.m_componentID2)).isVertex())
							{
								if(item.isInput() || item.isOutput())
								{
									container.addInterfaceItem(item);
								}
								else 
								{
									container.add(connection.m_componentID2, connection.m_connectorID2);
								}
							}							
						}
						
						m_connectionContainers.add(container);
					}
				}
			}
		}
		
		//find not already ready container structures
		
		//repeat as long as not all container structures are ready
		while(m_connectionContainers.size() > 0)
		{			
			// The first container absorbs every other container that shares an interface item name
			// with it. It stays first and keeps growing until a full pass finds no link, then it
			// moves to the ready list. Each merge removes one container, so the loop ends.
			boolean linkFound = false;
			
			//take first element of container structure and 
			//create continous structure with it 
			ConnectionContainer runningContainerStructure = 
				(ConnectionContainer)m_connectionContainers.get(0);
			
			for(int i = 1;i<m_connectionContainers.size();i++)
			{
				ConnectionContainer testedContainerStructure = 
					(ConnectionContainer)m_connectionContainers.get(i);
				
				for(Iterator iteratorItems = testedContainerStructure.getInterfaceItems().iterator();
					iteratorItems.hasNext();)
				{
					ItemInstance lookingFor = (ItemInstance)iteratorItems.next();
					
					String name = lookingFor.getName();
					
					if(runningContainerStructure.hasName(name))
					{
						linkFound = true;
						
						ItemInstance item = runningContainerStructure.getInterfaceItemByName(name);
						
						// The name is marked used unless both sides are inputs.
						if(!item.isInput() || !lookingFor.isInput())
						{
							runningContainerStructure.setUsedName(name);	
						}
						
						runningContainerStructure.mergeContainer(testedContainerStructure);
						m_connectionContainers.remove(testedContainerStructure);
						
						// Step back because the removed container's slot now holds the next
						// container.
						i--;
						break;
					}
				}
			}
			
			if(!linkFound)
			{
				//container structure ready for processing
				m_readyConnectionContainers.add(runningContainerStructure);
				m_connectionContainers.remove(runningContainerStructure);
				
				if(m_connectionContainers.size() == 0)
				{
					break;
				}
			}	
		}
		
		
		//write in and out items to merged netlist
		//and connect it to common net
		Iterator iteratorReady = m_readyConnectionContainers.iterator();
		while(iteratorReady.hasNext())
		{
			ConnectionContainer con = (ConnectionContainer)iteratorReady.next();
			
			// Interface items whose name was not marked used become real items of the merged
			// netlist, wired through the literal connector id "connector_0".
			List unusedItems = con.getUnusedInterfaceItems();
			for(Iterator iteratorItems = unusedItems.iterator();iteratorItems.hasNext();)
			{
				ItemInstance item = (ItemInstance)iteratorItems.next();
				
				
				
				// Renamed again because its id may clash with ids handed out while the item lists
				// were copied.
				String uid = m_itemIdManager.makeUnique(item.getInstID());
				item.setInstID(uid);
				//actually not needed for the id but for lookups of items
				m_itemIdManager.register(item, uid);			
				
				mergedNetlist.addToItemList(item);
				con.add(uid, "connector_0");
			}
		}
		

		
		//create nets
		
		//for all ready connection container
		Iterator containerIterator = m_readyConnectionContainers.iterator();
		while(containerIterator.hasNext())
		{
			ConnectionContainer actualContainer = (ConnectionContainer)containerIterator.next();
			// A net needs two ends, so a container with a single entry yields no net.
			if(actualContainer.size() > 1)
			{
	
				String lastComponentId = null;
				String lastConnectorId = null;
				
				//create new net with all connections
				Net net = new Net();
				net.setInstName("merged-net");
				net.setInstID(m_netIdManager.generateName("net"));
				m_netIdManager.register(net, net.getInstID());
				
				// Ends are chained: entries A, B, C give connections A-B and B-C, so n entries
				// give n-1 connections.
				for(int n = 0;n<actualContainer.size();n++)
				{
					String[] values = actualContainer.get(n);
					
					if(lastComponentId != null)
					{
						net.addToConnectionList(
							new Connection(lastComponentId,lastConnectorId,values[0],values[1]));
					}
					
					lastComponentId = values[0];
					lastConnectorId = values[1];
				}
				
				mergedNetlist.addToNetList(net);
			}
		}
		
		
		return mergedNetlist;
	}
}
