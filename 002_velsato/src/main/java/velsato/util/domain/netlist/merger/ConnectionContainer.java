package velsato.util.domain.netlist.merger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.component.ItemInstance;

/**
 * This class contains the connections with the ids of connector-points.
 */
public class ConnectionContainer {
    
    /**
     * Interface items; each name is contained only once.
     */
    private List m_interfaceItems = new ArrayList();
    
    /**
     * This list includes the interface items, which are not used yet.
     */
    private List m_unusedInterfaceItems = new ArrayList();
    
    // each item is a string array with the connector-point and the net instance id
    private List m_connectionPoints = new ArrayList();
    
    /**
     * Adds an interface item to the interface item list and the unused
     * interface item list of the connection container.
     */
    public void addInterfaceItem(ItemInstance item) {        
        // Items are unique by name, so a later item with an existing name is dropped and the first
        // one is kept. New items start out unused.
        if (!hasName(item.getName())) {
            m_interfaceItems.add(item);
            m_unusedInterfaceItems.add(item);
        }
    }
    
    /**
     * Checks if an interface item has this name.
     */
    public boolean hasName(String name) {
        // name must be non-null, since equals is called on it. An item with a null name never
        // matches.
        for (Iterator iter = m_interfaceItems.iterator(); iter.hasNext();) {
            ItemInstance item = (ItemInstance)iter.next();
            if (name.equals(item.getName())) {
                return true;
            }
        }
        return false;
    }
    
    public ItemInstance getInterfaceItemByName(String name) {
        for (Iterator iter = m_interfaceItems.iterator(); iter.hasNext();) {
            ItemInstance item = (ItemInstance)iter.next();
            if (name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Removes a name from the unused items by comparing each item in the 
     * unused items list to the name.
     */
    public void setUsedName(String name) {
        // Only the first matching item is removed. The break is required, because removing from
        // the list while its iterator is open would make the next call to next() throw
        // ConcurrentModificationException.
        for (Iterator iter = m_unusedInterfaceItems.iterator(); iter.hasNext();) {
            ItemInstance item = (ItemInstance)iter.next();
            if (name.equals(item.getName())) {
                m_unusedInterfaceItems.remove(item);
                break;
            }
        }
    }
    
    
    /**
     * Returns the interface items.
     */
    public List getInterfaceItems() {
        return m_interfaceItems;
    }
    
    /**
     * Returns the unused interface items.
     */
    public List getUnusedInterfaceItems() {
        return m_unusedInterfaceItems;
    }
    
    public int size() {
        return m_connectionPoints.size();
    }
    
    public void add(String connectorPoint, String instID) {
        // Stored as a pair: index 0 holds the connector point and index 1 the net instance ID.
        String[] connectionPoint = new String[2];
        connectionPoint[0] = connectorPoint;
        connectionPoint[1] = instID;
        m_connectionPoints.add(connectionPoint);
    }
    
    public String[] get(int position) {
        return (String[])m_connectionPoints.get(position);
    }
        
    /**
     * Adds the connections and the unused interface items of the given container.
     */
    public void mergeContainer(ConnectionContainer container) {
        String[] user;
        for (int i=0; i<container.size(); i++) {
            user = container.get(i);
            // add the connector
            this.add(user[0], user[1]);
        }
        // These are taken over through addInterfaceItem, so names already known here are skipped
        // and the added items count as unused here as well.
        List items = container.getUnusedInterfaceItems();
        // only the unused interface items of the other container are taken over
        
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            ItemInstance item = (ItemInstance)iter.next();
            this.addInterfaceItem(item);
        }
    }
}
