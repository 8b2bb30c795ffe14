package velsato.util.domain.netlist.merger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import velsato.util.component.Component;
import velsato.util.component.IfProperty;
import velsato.util.component.Implementation;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.Interface;
import velsato.util.component.ItemInstance;
import velsato.util.component.NetlistImplementationContent;
import velsato.util.datatype.IDataType;
import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.netlist.NetlistDataTypeManager;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;

/**
 * This class checks the connectors in all netlists of the project.
 * This is performed according to:
 *   - each connector has at least 2 connections
 *   - each connector has exactly 1 output
 * The unique properties of the project are collected by their unique key.
 */
public class ConnectorVerifier {
    
    /** Project */
    private Project m_project;
    
    /** List of converted netlists */
    private List m_netlists = new ArrayList();
            
    /** Hashtable; key: connector-name, value: Hashtable
     *  sub Hashtable; key: item-instance, value: netlist
     */
    private Hashtable m_connectors = new Hashtable();

    /** Hashtable; key: unique key, value: Hashtable
     *  sub Hashtable; key: IfProperty, value: UniquePropertyData
     */
    private Hashtable m_uniqueKeys = new Hashtable();
    
    /** Hashtable; key: connector-name, value: Hashtable (key: item-instance, value: netlist) */
    private Hashtable m_noConnections = new Hashtable();
    
    /**
     * m_noOutputs and m_doubleOutputs share the layout of m_noConnections: connector name to a
     * table of item instance and netlist.
     */
    private Hashtable m_noOutputs = new Hashtable();
    
    private Hashtable m_doubleOutputs = new Hashtable();

    private Hashtable m_incompatibleTypes = new Hashtable();

    private Hashtable m_doubleUniqueKeys = new Hashtable();
    
    public ConnectorVerifier(Project project) {
        m_project = project;
    }
    
    public void addNetlist(Netlist netlist) {
        m_netlists.add(netlist);
    }
    
    public List getNetlists() {
        return m_netlists;
    }
    
    /**
     * @return Hashtable; key: connector-name, value: Hashtable
     *                    sub Hashtable; key: item-instance, value: netlist
     */
    public Hashtable getAllConnectors() {
        // The getters return the live tables, which the next verifyConnectors call clears and
        // refills.
        return m_connectors;
    }
    
    public Hashtable getNoConnections() {
        return m_noConnections;
    }
    
    public Hashtable getNoOutputs() {
        return m_noOutputs;
    }
    
    public Hashtable getDoubleOutputs() {
        return m_doubleOutputs;
    }
    
    public Hashtable getIncompatibleTypes() {
        return m_incompatibleTypes;
    }
    
    public Hashtable getDoubleUniqueKeys() {
        return m_doubleUniqueKeys;
    }
    
    private void reset() {
        m_connectors.clear();
        m_uniqueKeys.clear();
        m_noConnections.clear();
        m_noOutputs.clear();
        m_doubleOutputs.clear();
        m_incompatibleTypes.clear();
        m_doubleUniqueKeys.clear();
    }
    
    /**
     * A failed load yields null instead of an exception, and callers skip null components or
     * netlists.
     */
    private Component getComponentBySource(String source) {
        Component component = null;
        try {
            component = Component.load(source, m_project, true);
        } catch (IOException e) {
        }
        return component;
    }
    
    private Netlist getNetlistBySource(String source) {
        Netlist netlist = null;
        try {
            netlist = Netlist.load(source, m_project, false);
        } catch (IOException e) {
        }
        return netlist;
    }
    
    /**
     * Returns a map with all data types for the component
     * which are available to the properties (key: property id, value IDataType).
     */
    private Map getDataTypeListByComponent(Component component, IProperties properties) {
        // Sets the ID and name directly on the data type object returned by each property, with
        // the name falling back to the property ID. Properties without a data type are left out of
        // the map.
        Map dataTypeList = new Hashtable();
                
        if (component != null) {
            if (component.hasInterface() && component.getInterface().hasPropertyList()) {
                List list = component.getInterface().getPropertyList();
                IfProperty property;
                for (Iterator iter = list.iterator(); iter.hasNext();) {
                    property = (IfProperty)iter.next();
                    IDataType dt = property.getDataType();
                
                    if (dt != null) {
                        // the name defaults to the property id
                        dt.setID(property.getId());
                        if (property.getName() != null) {
                            dt.setName(property.getName());
                        } else {
                            dt.setName(property.getId());
                        }
                        dataTypeList.put(dt.getID(), dt);
                    }
                }
            }
        }
        return dataTypeList;
    }
    
    private void checkUniquePropertiesInNetlist(Netlist netlistPar) {
        this.checkUniquePropertiesInNetlist(netlistPar, null, true);
    }
    
    /**
     * Collects the unique properties of all items in the netlist and,
     * recursively, in the netlists of their implementations.
     * 
     * @param netlist the given netlist
     * @param rootID the root item the collected properties are assigned to
     * @param isRootNetlist true, if each item of the netlist is its own root item
     */
    private void checkUniquePropertiesInNetlist(Netlist netlist, ItemInstance rootID, boolean isRootNetlist) {
        if (netlist.hasItemList()) {
            // check the netlist: all unique properties 
            ItemInstance itemI;
            for (Iterator it = netlist.getItemList().iterator(); it.hasNext();) {
                itemI = (ItemInstance)it.next();
                
                // In the root netlist each item becomes the root for itself and for everything
                // found below it through recursion.
                if (isRootNetlist) {
                    rootID = itemI;
                }
                
                // check all unique properties in the interface of the component
                if (!itemI.isInput() && !itemI.isOutput() && !itemI.isVertex()) {
                    Component comp = getComponentBySource(itemI.getSource());
                    if (comp != null) {
                        Interface iface = null;
                        Map dataTypeListByComp = null;
                        if (comp != null && comp.hasInterface()) {
                            // check all unique properties in the interface of the component
                            iface = comp.getInterface();
                            dataTypeListByComp = getDataTypeListByComponent(comp, itemI.getInstProperties());
                        } else {
                            // check a limited number of properties (generic component)
                            iface = itemI.getInterfaceBackup();
                            // data types are not supported for generic components
                            dataTypeListByComp = new Hashtable();
                        }
                        // put all unique properties into this collection m_uniqueKeys
                        if (iface != null && iface.hasPropertyList()) {
                            List propertyList = iface.getPropertyList();
                            IfProperty ifProperty;
                            for (Iterator iter = propertyList.iterator(); iter.hasNext();) {
                                ifProperty = (IfProperty)iter.next();
                                if (ifProperty.isUnique()) {
                                    IDataType dataType = (IDataType)dataTypeListByComp.get(ifProperty.getId());
                                    // Properties are grouped by unique key. Within a group they
                                    // are keyed by the IfProperty, so putting the same property
                                    // again replaces its data.
                                    Hashtable table = (Hashtable)m_uniqueKeys.get(ifProperty.getUniqueKey());
                                    if (table == null) {
                                        table = new Hashtable();
                                        m_uniqueKeys.put(ifProperty.getUniqueKey(), table);
                                    }
                                    // dataType is null when the component has no data type for
                                    // this property, which is always the case for generic
                                    // components.
                                    table.put(ifProperty, new UniquePropertyData(netlist, rootID, ifProperty, dataType));
                                }
                            }
                        }
                        
                        // search for the implementation of the component
                        Implementation impl = comp.getImplementation();
                        // Only implementations with a netlist adapter are followed. Each
                        // referenced netlist is searched with the same root, and netlists that
                        // fail to load are skipped.
                        if (impl != null) {
                            ImplementationAdapter adapter = 
                                impl.getImplementationAdapterByDomain("netlist");
                            if (adapter != null) {
                                NetlistImplementationContent implContent = (NetlistImplementationContent)adapter.getContent();
                                List netlistRefList = implContent.getNetlistRef();
                                String netlistSource;
                                for (Iterator iterator = netlistRefList.iterator(); iterator.hasNext();) {
                                    netlistSource = (String)iterator.next();
                                    // check the unique properties in the netlist from the implementation
                                    // recursion!
                                    Netlist nl = getNetlistBySource(netlistSource);
                                    if (nl != null) {
                                        checkUniquePropertiesInNetlist(nl, rootID, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
    }

    /**
     * Groups input and output instances by name across all added netlists, then files each name
     * under no connection, double output or no output. Unique properties are also collected per
     * unique key.
     */
    public void verifyConnectors() {
        boolean connIgnored        = false; // connector has more than 1 output
         
        // Cleared at the start of each run so results from an earlier run do not mix in. The list
        // of added netlists is kept.
        this.reset();
        
        Netlist netlist;        
        for (Iterator iterator1=m_netlists.iterator(); iterator1.hasNext();) {
            netlist = (Netlist)iterator1.next();
            
            Hashtable item;
            
            // group the connectors by name
            if (netlist.hasItemList()) {
                ItemInstance itemI;
                for (Iterator it = netlist.getItemList().iterator(); it.hasNext();) {
                    itemI = (ItemInstance)it.next();
                    // fill m_connectors with all connectors of the project
                    // and their netlists
                    if (itemI.isInput() || itemI.isOutput()) {
                        item = (Hashtable)m_connectors.get(itemI.getName());
                        if (item == null) {
                            // create a new entry in hashtable
                            item = new Hashtable();
                            // Hashtable rejects null keys, so an input or output without a name
                            // throws NullPointerException here.
                            m_connectors.put(itemI.getName(), item);
                        }
                        // save the nets belonging to given connectorName
                        item.put(itemI, netlist);
                    }
                }
            }
            
            checkUniquePropertiesInNetlist(netlist);
        }
        
        Set connectors = m_connectors.keySet(); //conName
        String conName;
        Hashtable entries;
        Set entrySet;
        for (Iterator connectorIter=connectors.iterator(); connectorIter.hasNext();) {
            conName = (String)connectorIter.next();
            // check if the connector is connected (other connectors with the same name exist)
            //open the sub-hashtable containing the key value pair item<->netlist
            entries = (Hashtable)m_connectors.get(conName);
            entrySet = entries.keySet();
            // A name found on only one instance across all netlists connects to nothing.
            if (entrySet.size() == 1) {
                Hashtable entry = new Hashtable();
                ItemInstance item1 = (ItemInstance)entrySet.iterator().next();
                entry.put(item1, entries.get(item1));
                m_noConnections.put(conName, entry);
            } else {
                // the size is > 1 i.e. >= 2
                // check if the conn. only has one output
                boolean foundOutput = false;
                connIgnored = false;
                ItemInstance fromItem = null;
                for (Iterator entryIter=entrySet.iterator(); entryIter.hasNext();) {
                    // look for net.isInput() or net.isOutput()
                    ItemInstance item1 = (ItemInstance)entryIter.next();
                    if (item1.isOutput() || item1.isInput()) {
                        Netlist fromNetlist = (Netlist)entries.get(item1);
                        if (item1.isOutput()) {
                            // check if the conn. only has 1 output
                            if (foundOutput) {
                                Hashtable entry = new Hashtable();
                                entry.put(fromItem, entries.get(fromItem));
                                entry.put(item1, fromNetlist);
                                m_doubleOutputs.put(conName, entry);
                                // register the problem
                                connIgnored = true;
                                break;
                            } else {
                                fromItem = item1;
                                foundOutput = true;
                            }
                        }
                        // the data type is determined but not compared
                        IDataType ioType = NetlistDataTypeManager.getDataType(m_project, fromNetlist, item1);
                    }
                }
                // When none of the instances with this name is an output, all of them are
                // recorded.
                if (!connIgnored && !foundOutput) {
                    // the connector DOES NOT have an output
                    Hashtable entry = new Hashtable();
                    for (Iterator iterEntry=entrySet.iterator(); iterEntry.hasNext();) {
                        ItemInstance item1 = (ItemInstance)iterEntry.next();
                        if (item1.isOutput() || item1.isInput()) {
                            entry.put(item1, entries.get(item1));
                        }
                    }
                    m_noOutputs.put(conName, entry);
                }
            }
        }        
        
        // collect the unique properties of each unique key
        List incompatibleProperties;
        Set uniqueKeys = m_uniqueKeys.keySet();
        String uniqueKey;
        Hashtable table;
        for (Iterator uniqueIterator = uniqueKeys.iterator(); uniqueIterator.hasNext();) {
            uniqueKey = (String)uniqueIterator.next();
            incompatibleProperties = new ArrayList();
            table = (Hashtable)m_uniqueKeys.get(uniqueKey);
            Set propertyKeys = table.keySet();
            IfProperty ifProperty;
            UniquePropertyData uniqueData;
            for (Iterator propertyIterator = propertyKeys.iterator(); propertyIterator.hasNext();) {
                ifProperty = (IfProperty)propertyIterator.next();
                uniqueData = (UniquePropertyData)table.get(ifProperty);
                
                boolean incompFound = false;
                // no data type comparison is done here
                for (Object existingPropUK : incompatibleProperties) {
                }
                incompatibleProperties.add(uniqueData);
            }
        }
        
    }
}
