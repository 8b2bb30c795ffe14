/*
 * Checks a netlist against the selected component libraries and records every problem in a
 * NetlistProblemLog, returning its problem list or null. verify runs two passes in a fixed order:
 * first each item instance goes through verifyComponentReference, which may mark it generic and
 * replace its interface backup, then each net goes through verifyNetReferences, which reads those
 * generic flags to avoid logging a second error for the same item. The item instances are
 * therefore changed as a side effect of verification. generateGenericInterface derives a
 * placeholder interface from the connector IDs the nets use for an item, and is shared by both the
 * fallback and the compatibility check.
 */
package velsato.util.domain.netlist;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.editor.NetlistProblemLog;
import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.Interface;
import velsato.util.component.ItemInstance;
import velsato.util.file.File;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public class NetlistVerifier {

    /** Resource Bundle */
    public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.domain.netlist");

    /**
     * Prefix for the names of generated connectors, which become connector_0, connector_1 and so
     * on by index.
     */
    public static final String CONNECTOR_DEFAULT_ID      = "connector";

    /**
     * Problem type codes passed with each log entry; the last argument to addError or addWarning
     * is the ID of the component or net the problem refers to, or an empty string for the default
     * type.
     */
    public static final int    PROBLEM_TYPE_DEFAULT      = 0;
    public static final int    PROBLEM_TYPE_COMPONENT    = 1;
    public static final int    PROBLEM_TYPE_NET          = 2;
    
    /**
     * An empty library table only adds a warning; verification still runs, and loads will then
     * depend on whatever Component.load does with no libraries.
     */
    public static List verify(Netlist netlist, Hashtable libHashtable, File file) {
        // The log is bound to the file so that reported problems can be traced back to it.
        NetlistProblemLog problemLog = new NetlistProblemLog(null, m_resourceBundle.getString("error.in.netlist"));
        problemLog.file = file;

        if (libHashtable.size() == 0) {
            // no libraries selected
            problemLog.addWarning(m_resourceBundle.getString("netlist.verifier.no.library"), 
                PROBLEM_TYPE_DEFAULT, "");
        }

        // Components
        if (netlist.hasItemList()) {
            for (int i=0; i<netlist.getItemList().size(); i++) {
                ItemInstance item = (ItemInstance)netlist.getItemList().get(i);
                // The whole net list is passed because a generic interface is built from the
                // connections that name this item.
                verifyComponentReference(problemLog, item, netlist.getNetList(), libHashtable);
                verifyComponentPosition(problemLog, item);
            }
        }        
        // Nets
        if (netlist.hasNetList()) {
            for (int i=0; i<netlist.getNetList().size(); i++) {
                Net net = (Net)netlist.getNetList().get(i);
                // A null item list is accepted here: getItemByID then finds nothing, so every
                // connection endpoint is reported as a missing component.
                verifyNetReferences(problemLog, net, netlist.getItemList(), libHashtable);
            }
        }        

        // Returns null rather than an empty list when nothing was logged, so callers must check
        // for null.
        if (problemLog.hasProblems()) {
            return problemLog.problems;
        }
        return null;
    }

    /**
     * Both endpoints of each connection are checked the same way: an unknown component ID is
     * logged as a net problem keyed by the net ID, while a known component lacking the connector
     * is logged as a component problem keyed by the component ID.
     */
    private static void verifyNetReferences(NetlistProblemLog log, Net net, List itemList, Hashtable libHashtable) {
        if (net.hasConnectionList()) {
            // all components in the connections must be available
            Connection connection;
            for (int j=0; j<net.getConnectionList().size(); j++) {
                connection = (Connection)net.getConnectionList().get(j);
                
                if (!hasItem(connection.m_componentID1, itemList)) {
                    log.addError(m_resourceBundle.getString("netlist.verifier.no.component") + ": " + connection.m_componentID1, PROBLEM_TYPE_NET, net.getInstID());
                } else {
                    if (!hasConnector(connection.m_componentID1, connection.m_connectorID1, itemList, libHashtable)) {
                        ItemInstance inst = getItemByID(connection.m_componentID1, itemList);
                        // inst is never null here because hasItem just found it. If the item pass
                        // turned a non-generic item generic (wasGeneric false, isGeneric true),
                        // the flags differ and the connector error is skipped, since that item
                        // already has an error.
                        if (inst.isGeneric() == inst.wasGeneric()) {
                            // only if there isn't already an error log entry.                            
                            log.addError(m_resourceBundle.getString("netlist.verifier.no.connector") + ": " + connection.m_connectorID1, PROBLEM_TYPE_COMPONENT, connection.m_componentID1);
                        }
                    }
                }
                // Same check as above for the second endpoint of the connection.
                if (!hasItem(connection.m_componentID2, itemList)) {
                    log.addError(m_resourceBundle.getString("netlist.verifier.no.component") + ": " + connection.m_componentID2, PROBLEM_TYPE_NET, net.getInstID());
                } else {
                    if (!hasConnector(connection.m_componentID2, connection.m_connectorID2, itemList, libHashtable)) {
                        ItemInstance inst = getItemByID(connection.m_componentID2, itemList);
                        if (inst.isGeneric() == inst.wasGeneric()) {
                            // only if there isn't already an error log entry.
                            log.addError(m_resourceBundle.getString("netlist.verifier.no.connector") + ": " + connection.m_connectorID2, PROBLEM_TYPE_COMPONENT, connection.m_componentID2);
                        }
                    }
                }
            }

        }
    }

    /**
     * Linear search returning the first instance whose ID matches; a null list or no match gives
     * null.
     */
    private static ItemInstance getItemByID(String id, List itemList) {
        if (itemList != null) {
            for (int i=0; i<itemList.size(); i++) {
                ItemInstance instance = (ItemInstance)itemList.get(i);
                if (instance.getInstID().equals(id)) {
                    return instance;
                }
            }
        }
        return null;
    }
    
    private static boolean hasItem(String instID, List itemList) {
        if (getItemByID(instID, itemList) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans every instance with the matching ID, so a duplicate ID gets another chance when an
     * earlier instance fails. Input, output and vertex instances accept any connector ID; generic
     * instances are skipped, so an ID held only by generic instances yields false.
     */
    private static boolean hasConnector(String instID, String connectorID, List itemList, Hashtable libHashtable) {
        if (itemList != null) {
            for (int i=0; i<itemList.size(); i++) {
                ItemInstance instance = (ItemInstance)itemList.get(i);

                if (instance.getInstID() != null) {
                    if (!instance.getInstID().equals(instID)) {
                        continue;
                    }
                    // Tested before the generic flag, so an input or output instance passes even
                    // when it was marked generic.
                    if (instance.isInput() || instance.isOutput()) {
                        return true;
                    }                    
                    if (instance.isGeneric()) {
                        continue;
                    }
                    if (instance.isVertex()) {
                        return true;
                    }

                    // A failed load or a missing connector moves on to the next instance; the
                    // exception is swallowed with the same effect.
                    try {
                        Component component = Component.load(instance.getSource(), libHashtable, false);
                        if (component == null 
                            || !component.hasInterface()
                            || component.getInterface().getConnectorById(connectorID) == null) 
                        {
                            continue; // no connector, try the next
                        }
                        return true;
                    } catch (Exception e) {
                        // could not load component
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides whether an item stays bound to its library component or becomes generic, and sets
     * its interface backup accordingly. Cases are tried in order: no source, both input and
     * output, input or output, vertex, already generic, then loading and comparing the library
     * interface.
     */
    private static void verifyComponentReference(NetlistProblemLog log, ItemInstance item, List netList, Hashtable libHashtable) {
                
        if (item.getSource() == null) {
            // no library component set: treat the instance as generic
            item.setGeneric(true);
            item.setInterfaceBackup(generateGenericInterface(netList,item));
            log.addError(m_resourceBundle.getString("netlist.verifier.component.source.null"), PROBLEM_TYPE_COMPONENT, item.getInstID());
        } else {            

            // an instance cannot be input and output at the same time
            if (item.isInput() && item.isOutput()) {                
                item.setGeneric(true);
                item.setInterfaceBackup(generateGenericInterface(netList, item));
                log.addError(m_resourceBundle.getString("netlist.verifier.interface.type.error"), PROBLEM_TYPE_COMPONENT, item.getInstID());
                return;
            }
            
            if (item.isInput() || item.isOutput()) {
                return; // this component is ignored
            }
            
            // Vertices, like plain inputs and outputs, keep their current state and backup without
            // any load.
            if (item.isVertex()) {
                return;
            }
            
            // the component instance was generic before
            if (item.wasGeneric()) {
                // An item that was generic before keeps its existing backup and is not reloaded.
                return;
            }

            try {
                // there was a component set.
                // check if the component which is set, can be loaded.


                Component component = Component.load(item.getSource(), libHashtable, true);
                Interface compInterface = null;
                if (component == null) {
                    // component could not be loaded -> error
                    item.setGeneric(true);
                    log.addError(m_resourceBundle.getString("netlist.verifier.load.component.error") + ": " + item.getSource(), PROBLEM_TYPE_COMPONENT, item.getInstID());
                    
                    // A stored backup is preferred over a fresh generic interface, so connector
                    // layout survives a missing library component.
                    if (item.hasInterfaceBackup()) {
                        // use the old interface
                        compInterface = item.getInterfaceBackup();
                    } else {
                        compInterface = generateGenericInterface(netList,item);
                    }

                } else if (component.hasInterface()) {
                    // component could be loaded
                    compInterface = component.getInterface();                    
                    //  isGeneric stays
                } else {
                    // compInterface stays null in this case, so the generic interface from the
                    // temp item becomes the backup further down.
                    item.setGeneric(true);
                    log.addError(m_resourceBundle.getString("netlist.verifier.load.component.error") + ": " + item.getSource(), PROBLEM_TYPE_COMPONENT, item.getInstID());
                }



                // compare interface
                // check, if the connectors are correct

                boolean similar;
                // The temp item carries only the instance ID, so the generic interface lists
                // exactly the connector IDs the nets use for this item, independent of the item's
                // current backup.
                ItemInstance tempItem = new ItemInstance();  // dummy item for testing interface compatibility                
                tempItem.setInstID(item.getInstID());
                tempItem.setInterfaceBackup(generateGenericInterface(netList, tempItem));  // generate the connectors of this item

                if (compInterface != null) {                    
                        similar = true;

                        // all connectors used in the netlist have to be
                        // in the interface of the component; the interface
                        // may have more connectors than the netlist uses.

                        List compConnectorList = null;
                        // Stays 0 when the library interface has no connector list, so any
                        // connector used in the nets makes the interface incompatible.
                        int compConnectorListsize = 0;
                        if (compInterface.hasConnectorList()) {
                            compConnectorList = compInterface.getConnectorList();
                            compConnectorListsize = compConnectorList.size();
                        }
                        
                        boolean found;
                        List tempConnectorList = tempItem.getInterfaceBackup().getConnectorList();
                        if (tempConnectorList != null) {
                            // Copied so that the removals below do not alter the temp item's
                            // interface, which may still be stored as the backup.
                            tempConnectorList = new ArrayList(tempConnectorList);
                        }
                        // Consumes the copy from the front; on a mismatch the loop breaks with the
                        // missing connector left at index 0 for the error message. Example: nets
                        // use A and B, interface has A and C; A is found and removed, B is not
                        // found, so the message ends with (C:B).
                        while (tempConnectorList != null && !tempConnectorList.isEmpty()) {
                            // get one of the connectors and find it in the
                            // list which holds all connectors in the interface
                            String tempConnectorId = ((IfConnector)tempConnectorList.get(0)).getId();                            
                            found = false;
                            for (int ii = 0; ii < compConnectorListsize; ii++) {
                                if (tempConnectorId.equals(((IfConnector)compConnectorList.get(ii)).getId())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // there is no such connector in the interface of the component.
                                similar = false;
                                break;
                            }
                            tempConnectorList.remove(0);
                        }
                        
                        if (!similar) {
                            // the interface does not fit the netlist
                            item.setGeneric(true);
                            // The item falls back to the connectors the nets actually use.
                            item.setInterfaceBackup(tempItem.getInterfaceBackup());
                            log.addError(m_resourceBundle.getString("netlist.verifier.component.incompatible.interface") + ": " + item.getSource() + " (C:" + ((IfConnector)tempConnectorList.get(0)).getId() + ")", PROBLEM_TYPE_COMPONENT, item.getInstID());
                            
                            return;
                        }
                        // backup the new connectorinterface
                        item.setInterfaceBackup(compInterface);
                } else {
                    // Reached only when the loaded component had no interface.
                    item.setInterfaceBackup(tempItem.getInterfaceBackup());
                }

            } catch (Exception e) {
                // could not load component
                item.setGeneric(true);
                // Any exception from the load or the comparison ends here, and the item becomes
                // generic with an interface built from the nets.
                item.setInterfaceBackup(generateGenericInterface(netList, item));
                log.addError(m_resourceBundle.getString("netlist.verifier.load.component.error") + ": " + item.getSource(), PROBLEM_TYPE_COMPONENT, item.getInstID());
            }
        }
    }

    private static void verifyComponentPosition(NetlistProblemLog log, ItemInstance item) {
    }
    
    /**
     * Connector IDs are collected in net and connection order; an ID named in several connections
     * is added once per connection, and an item connected to itself adds both of its connector
     * IDs.
     */
    private static Interface generateGenericInterface(List netList, ItemInstance item) {
                  
        ArrayList idList = new ArrayList();
        
        // generate a list with connector IDs for this item instance            
        if (netList != null) {
            Net net; Connection connection;
            for (int i=0; i<netList.size(); i++) {
                net = (Net)netList.get(i);
                if (net.hasConnectionList()) {
                    for (int j=0; j<net.getConnectionList().size(); j++) {
                        connection = (Connection)net.getConnectionList().get(j);
                        if (connection.m_componentID1.equals(item.getInstID())) {
                            idList.add(connection.m_connectorID1);
                        }
                        if (connection.m_componentID2.equals(item.getInstID())) {
                            idList.add(connection.m_connectorID2);
                        }
                    }
                }
            }
        }

        // generate a simple interface for the instance
        // connectors are placed on the left and right side.
        // the width is the height plus 2

        int height_half = (3+idList.size())/2;
        // For n connectors the height is (3+n)/2 with integer division and the width is height
        // plus 2. Example: n = 4 gives height 3 and width 5; n = 0 gives height 1, width 3 and no
        // connectors.
        int height = height_half;
        int posY = 0;
        int align = 0;

        Interface iface = new Interface();
        iface.setWidth(height+2);
        iface.setHeight(height);
        
        IfConnector con;
        int size = idList.size();
        for (int j=0; j<size; j++) {

            // Two connectors share each position: j = 0..1 get 1, and j = 2..3 get 2.
            posY = 1+j/2; // starting on 1
            con = new IfConnector();

            con.setId((String)idList.get(j));
            // The name comes from the index while the ID comes from the nets, so names stay unique
            // even when IDs repeat.
            con.setName(CONNECTOR_DEFAULT_ID + "_" + j);

            // Even indices get align 3 and odd indices align 1, so the two connectors sharing a
            // position take the two different aligns.
            switch (j % 2) {
                case 0: align = 3; break;
                case 1: align = 1; break;
                default: break;
            }
            con.setAlign(align);
            con.setPos(posY);
            iface.addToConnectorList(con);
        }
        return iface;
    }
}
