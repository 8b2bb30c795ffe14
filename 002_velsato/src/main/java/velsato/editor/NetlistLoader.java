/*
 * Builds the simulation contents of one circuit from its implementation, either from a netlist
 * file or from a list of Java entities. For a netlist, loadNetlist first walks the items,
 * recording input and output ids in connectorIds and turning every other non-vertex item into a
 * SubComponent in componentsById. Only then are nets wired, because addNet resolves each
 * connection end against those two collections. Created entities gather in instances and nets in
 * netsById, which getEntity and getNet read. Callers run load before initInstances, and dispose
 * tears the entities down afterwards.
 */
package velsato.editor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.Connector;
import velsato.ise.framework.net.INode;
import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.session.Session;
import velsato.util.component.Component;
import velsato.util.component.Implementation;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.ItemInstance;
import velsato.util.component.SimulationImplementationContent;
import velsato.util.datatype.values.ValueList;
import velsato.util.domain.netlist.Connection;
import velsato.util.domain.netlist.Net;
import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.simulation.JavaEntity;
import velsato.util.domain.simulation.SimulationImplementation;
import velsato.util.library.Library;
import velsato.util.properties.IProperties;

public class NetlistLoader {
    /**
     * Shared by all loaders; every error text is fetched from this bundle by key.
     */
    private static ResourceBundle messages = ResourceBundleFactory.getResourceBundle("velsato.ise.util.component");

    public ComponentEditPart circuit;
    /**
     * Instance id to SubComponent, including the nested subcomponents each child brings along.
     */
    public Map componentsById;
    /**
     * Net id to net object, filled by addNet and addJavaEntity.
     */
    public Map netsById;
    public ValueList parameters;
    /**
     * Id to IEntity for every simulation entity created; read by initInstances, getEntity and
     * dispose.
     */
    public Map instances;
    public Session session;
    /**
     * Instance ids of the netlist's input and output items; a connection end naming one of them is
     * wired to the circuit's own connector rather than to a subcomponent.
     */
    public List connectorIds;
    public Implementation implementation;
    public NetlistLoader(ComponentEditPart circuit, Implementation implementation, ValueList parameters) {
        
        this.connectorIds = new ArrayList();
        this.circuit = circuit;
        // The session supplies the libraries against which component and netlist paths are checked
        // and loaded.
        this.session = circuit.session;
        this.implementation = implementation;
        this.parameters = parameters;
        componentsById = new Hashtable();
        this.instances = new Hashtable();
        netsById = new Hashtable();
    }

    /**
     * Verifies that the library part of a path is known; that part is everything before the last
     * '/', or before the last platform separator when no '/' occurs. Paths with no separator, with
     * one only at index 0, or with nothing after it pass without a check. Example: "gates/and2"
     * looks up "gates" and "a/b/c" looks up "a/b"; a missing library throws a load error whose
     * cause names the library.
     */
    public static void checkComponentLibrary(String path, Hashtable libraries) throws ComponentException {
        int slash = path.lastIndexOf("/");
        if (slash == -1) {
            slash = path.lastIndexOf(File.separator);
        }
        if (slash <= 0) {
            return;
        }
        if (path.length() <= slash + 1) {
            return;
        }
        String libraryName = path.substring(0, slash);
        Library library;
        library = (Library) libraries.get(libraryName);
        if (library != null) {
            return;
        }
        String message = messages.getString("component.load.error") + " '" + path + "'!";
        String detail = messages.getString("library") + " '" + libraryName + "' " +
            messages.getString("library.not.found") + "!";
        throw new ComponentException(message, new ComponentException(detail));
    }

    /**
     * Same check as checkComponentLibrary, differing only in the netlist load error text used as
     * the outer message.
     */
    public static void checkNetlistLibrary(String path, Hashtable libraries) throws ComponentException {
        int slash = path.lastIndexOf("/");
        if (slash == -1) {
            slash = path.lastIndexOf(File.separator);
        }
        if (slash <= 0) {
            return;
        }
        if (path.length() <= slash + 1) {
            return;
        }
        String libraryName = path.substring(0, slash);
        Library library;
        library = (Library) libraries.get(libraryName);
        if (library != null) {
            return;
        }
        String message = messages.getString("netlist.load.error") + " '" + path + "'!";
        String detail = messages.getString("library") + " '" + libraryName + "' " +
            messages.getString("library.not.found") + "!";
        throw new ComponentException(message, new ComponentException(detail));
    }

    public void load() throws ComponentException {
        // The outer message names the circuit's label, so any nested failure is reported against
        // this circuit.
        String message = messages.getString("component.load.error") + " '" +
            circuit.label + "'!";

        // Without a "simulation" adapter nothing is loaded and no error is raised.
        if (implementation.hasImplementationAdapter("simulation")) {
            ImplementationAdapter adapter =
                implementation.getImplementationAdapterByDomain("simulation");
            SimulationImplementationContent content;
            content = (SimulationImplementationContent) adapter.getContent();
            SimulationImplementation impl = content.getSimulationImplementation();
            // A netlist source takes precedence; the Java entity list is used only when there is
            // none.
            if (impl.hasNetlistSource()) {
                try {
                    loadNetlist(impl.getNetlistSource());
                    return;
                } catch (ComponentException ex) {
                    throw new ComponentException(message, ex);
                }
            } else if (impl.hasJavaEntityList()) {
                List entityList = impl.getJavaEntityList();
                Iterator list = entityList.iterator();
                // Entities are added in list order, and the first failure stops the loop, leaving
                // those already added in place.
                while (list.hasNext()) {
                    JavaEntity entity = (JavaEntity) list.next();
                    try {
                        addJavaEntity(entity);
                    } catch (ComponentException ex2) {
                        throw new ComponentException(message, ex2);
                    }
                }
            }
        }
    }

    /**
     * Gives each Java entity its own net, optionally tied to a circuit connector, and merges the
     * entities created for it into instances, where an id already present is overwritten.
     */
    private void addJavaEntity(JavaEntity javaEntity) throws ComponentException {
        InternalNet net = new InternalNet(javaEntity.getName());
        // Keyed by the net's getId() with no duplicate check, so a later entity yielding the same
        // id replaces the earlier net.
        netsById.put(net.getId(), net);
        if (javaEntity.hasConnectorId()) {
            String connectorID = javaEntity.getConnectorId();
            Connector connector = circuit.getConnector(connectorID);
            // A connector id the circuit cannot resolve aborts with a message naming both the
            // connector and the entity.
            if (connector == null) {
                String message = messages.getString("conncetorid.error.connector") + " '" +
                    connectorID + "' " + messages.getString("connectorid.error.entity") + " '" +
                    javaEntity.getName() + "' " + messages.getString("connectorid.error.doesntexist");
                throw new ComponentException(message);
            } else {
                net.addNode(connector.getInternalConnector());
            }
        }
        Map children = SimulationEntityLoader.createEntities(javaEntity, circuit, net, parameters);
        instances.putAll(children);
    }

    /**
     * Registers one netlist net and attaches both ends of every connection to it, wrapping every
     * detail thrown here in a message naming the net. A net id already in netsById throws before
     * anything changes. A net without a connection list is not registered at all.
     */
    private void addNet(Net net) throws ComponentException {
        String netID = net.getInstID();
        String message;
        message = messages.getString("net") + " '" + netID + "' " +
            messages.getString("net.error.create") + "!";
        if (netsById.containsKey(netID)) {
            String detail = messages.getString("net.error.id") + " '" + netID + "' " +
                messages.getString("net.error.id.alreadyused") + "!";
            throw new ComponentException(message, new ComponentException(detail));
        }
        if (net.hasConnectionList()) {
            InternalNet internalNet = new InternalNet(netID);
            // The net is registered before its connections are resolved, so if a later end fails
            // the net stays in netsById.
            netsById.put(netID, internalNet);
            List connections = net.getConnectionList();
            Iterator iter = connections.listIterator();
            while (iter.hasNext()) {
                Connection connection = (Connection) iter.next();
                // Get first part and connect with net
                String componentID = connection.m_componentID1;
                String connectorID = connection.m_connectorID1;
                String componentID2 = connection.m_componentID2;
                String connectorID2 = connection.m_connectorID2;
                // For a boundary end the component id itself names the circuit connector, and the
                // connector id only appears in the error text.
                if (connectorIds.contains(componentID)) {
                    Connector connector = circuit.getConnector(componentID);
                    if (connector == null) {
                        String detail = messages.getString("component") + " '" + componentID + "' " +
                            messages.getString("component.error.no.connector") + " '" + connectorID + "'!";
                        throw new ComponentException(message, new ComponentException(detail));
                    } else {
                        internalNet.addNode(connector.getInternalConnector());
                    }
                } else {
                    // Otherwise the id must name a loaded subcomponent, whose connector nodes may
                    // still hold dotted references that connectCollection resolves.
                    SubComponent child = (SubComponent) componentsById.get(componentID);
                    if (child != null) {
                        try {
                            Collection connectorObjects = child.getConnectorNodes(connectorID);
                            connectCollection(connectorObjects, child, internalNet);
                        } catch (ComponentException ex) {
                            throw new ComponentException(message, ex);
                        }
                    } else {
                        String detail = messages.getString("attribute.idref") + " '" + componentID +
                            "' " + messages.getString("in.net") + " '" + netID + "' " +
                            messages.getString("could.not.resolved") + "!";
                        throw new ComponentException(message,  new ComponentException(detail));
                    }
                }
                // Get last part and connect with net
                if (connectorIds.contains(componentID2)) {
                    Connector connector = circuit.getConnector(componentID2);
                    if (connector == null) {
                        String detail = messages.getString("component") + " '" + componentID2 + "' " +
                            messages.getString("component.error.no.connector") + " '" + connectorID2 + "'!";
                        throw new ComponentException(message,  new ComponentException(detail));
                    } else {
                        internalNet.addNode(connector.getInternalConnector());
                    }
                } else {
                    SubComponent child = (SubComponent) componentsById.get(componentID2);
                    if (child != null) {
                        try {
                            Collection connectorObjects = child.getConnectorNodes(connectorID2);
                            connectCollection(connectorObjects, child, internalNet);
                        } catch (ComponentException ex1) {
                            throw new ComponentException(message, ex1);
                        }
                    } else {
                        String detail = messages.getString("attribute.idref") + " '" + componentID2 +
                            "' " + messages.getString("in.net") + " '" + netID + "' " +
                            messages.getString("could.not.resolved") + "!";
                        throw new ComponentException(message, new ComponentException(detail));
                    }
                }
            }
        }
    }

    /**
     * Loads one netlist item as a SubComponent and registers it with what it contains. A duplicate
     * instance id throws before the library check and load, so nothing changes. A missing library,
     * an IOException or a null result from Component.load each end in a load error naming the
     * source path.
     */
    private SubComponent addComponent(ItemInstance subComp) throws ComponentException {

        Component component = null;
        SubComponent child = null;
        String source = null;
        String instID = null;
        IProperties props = null;

        instID = subComp.getInstID();
        if(componentsById.containsKey(instID)) {
            String message = messages.getString("component.error.id") + " '" + instID + "' " +
                messages.getString("component.error.id.alreadyused") + "!";
            throw new ComponentException(message);
        }
        source = subComp.getSource();

        checkComponentLibrary(source, session.getLibraries());
        try {
            component = Component.load(source, session.getLibraries(), false);
        } catch (IOException ex) {
            String message = messages.getString("component.load.error") + " '" + source + "'!";
            throw new ComponentException(message, ex);
        }
        if (component == null) {
            String message = messages.getString("component.load.error") + " '" + source + "'!";
            throw new ComponentException(message);
        }

        // Without instance properties the SubComponent gets null props.
        if (subComp.hasInstProperties()) {
            props = subComp.getInstProperties();
        }

        child = new SubComponent(component, instID, circuit, props);
        componentsById.put(instID, child);
        // The child's nested subcomponents and entity nodes are merged into the loader's own maps,
        // so lookups and initInstances reach them too; keys already present are overwritten.
        componentsById.putAll(child.subComponents);
        instances.putAll(child.nodes);
        return child;
    }

    /**
     * Adds a connector's nodes to a net, following string references down into nested
     * subcomponents. A null collection adds nothing. IEntity elements are added directly as INode;
     * strings containing a dot are split at the first dot into a subcomponent id, looked up in
     * this component's subComponents, and a connector id handled recursively. Example: "alu.a"
     * resolves "alu" and connects its connector "a", while "alu.add.a" descends one more level.
     * Strings without a dot and other types are ignored.
     */
    private void connectCollection(Collection connectorObjects, SubComponent component, InternalNet jNet)
        throws ComponentException {
        if (connectorObjects == null) {
            return;
        }
        Iterator iter = connectorObjects.iterator();
        while (iter.hasNext()) {
            Object connectorObject;
            connectorObject =  iter.next();
            if (connectorObject instanceof IEntity) {
                INode entityConnector;
                entityConnector  =(INode) connectorObject;
                jNet.addNode(entityConnector);
            } else if (connectorObject instanceof String) {
                String connectorID = (String) connectorObject;
                if (connectorID.indexOf(".") > -1) {
                    int idx = connectorID.indexOf(".");
                    String newComponentID = connectorID.substring(0, idx);
                    String newConnectorID = connectorID.substring(idx + 1);
                    SubComponent newComponent;
                    newComponent = (SubComponent) component.subComponents.get(newComponentID);
                    Collection newConnectorObjects = newComponent.getConnectorNodes(newConnectorID);
                    connectCollection(newConnectorObjects, newComponent, jNet);
                }
            }
        }
    }

    /**
     * Calls cleanUp then dispose on each entity, then empties componentsById and instances;
     * netsById and connectorIds are left as they are.
     */
    public void dispose() {
        Iterator list =  instances.values().iterator();
        while (list.hasNext()) {
            IEntity entity =  (IEntity) list.next();
            instances.remove(entity);
            entity.cleanUp();
            entity.dispose();
        }
        componentsById.clear();
        instances.clear();
    }

    public final IEntity getEntity(String instId) {
        // Returns null when no entity has that id.
        return (IEntity) instances.get(instId);
    }

    public final AbstractNet getNet(String netId) {
        // Returns null when no net has that id.
        return (AbstractNet) netsById.get(netId);
    }

    /**
     * Calls init on every entity in instances, in Hashtable iteration order rather than creation
     * order, after load has filled the map.
     */
    public final void initInstances() {
        Iterator list = instances.values().iterator();
        while (list.hasNext()) {
            IEntity entitiy;
            entitiy = (IEntity) list.next();
            entitiy.init();
        }
    }

    private void loadNetlist(String netlistFile)
        throws ComponentException {

        // The library is checked before loading, and every nested failure is wrapped with a
        // message naming the netlist file.
        checkNetlistLibrary(netlistFile, session.getLibraries());
        String message = messages.getString("netlist.load.error") + " '" + netlistFile + "'!";
        try {
            Netlist netlist = Netlist.load(netlistFile, session.getLibraries(), false);
            if (netlist == null) {
                throw new ComponentException(message);
            }
            if (netlist.hasItemList()) {
                List items = netlist.getItemList();
                Iterator itemList = items.iterator();
                while (itemList.hasNext()) {
                    ItemInstance item = (ItemInstance) itemList.next();
                    // Vertex items are skipped entirely and become neither connectors nor
                    // components.
                    if (item.isVertex()) {
                        continue;
                    }
                    if (item.isInput() || item.isOutput()) {
                        // An input or output id seen twice throws; each one is only recorded, and
                        // no subcomponent is built for it.
                        if (connectorIds.contains(item.getInstID())) {
                            String detail = messages.getString("connectorid") + " '" + item.getInstID() + "' " +
                                messages.getString("connectorid.error.alreadyused") + "!";
                            throw new ComponentException(message, new ComponentException(detail));
                        }
                        connectorIds.add(item.getInstID());
                        continue;
                    }
                    try {
                        addComponent(item);
                    } catch (ComponentException e) {
                        throw new ComponentException(message, e);
                    }
                }
            }
            // A netlist without a net list leaves its loaded components unconnected.
            if (netlist.hasNetList()) {
                List nets = netlist.getNetList();
                Iterator iter = nets.iterator();
                while (iter.hasNext()) {
                    Net net = (Net) iter.next();
                    try {
                        addNet(net);
                    } catch (ComponentException e) {
                        throw new ComponentException(message, e);
                    }
                }
            }
        } catch (IOException ioEx) {
            // An IOException is wrapped on its own, without the netlist message.
            throw new ComponentException(ioEx);
        }
    }

}
