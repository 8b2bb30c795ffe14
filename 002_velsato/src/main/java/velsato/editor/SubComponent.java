package velsato.editor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import velsato.ise.framework.net.INode;
import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.session.Session;
import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.IfProperty;
import velsato.util.component.Implementation;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.Interface;
import velsato.util.component.ItemInstance;
import velsato.util.component.SimulationImplementationContent;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.DataValueSerializer;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.values.ValueList;
import velsato.util.domain.netlist.Connection;
import velsato.util.domain.netlist.Net;
import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.simulation.JavaEntity;
import velsato.util.domain.simulation.SimulationImplementation;
import velsato.util.properties.IProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.graphics.Point;

/**
 * Instance of a component. Reads the interface of the component and builds
 * its simulation implementation, either from java entities or from a netlist
 * containing further subcomponents.
 */

public class SubComponent implements ViewHost {

    private static Log log = LogFactory.getLog(SubComponent.class);
    private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.util.component");

    //
    // public attributes:
    //
    /**
     * the local component
     */
    public Component component;
    /**
     * ID of this subcomponent
     */
    public String instanceId;
    /**
     * the name of the component
     */
    public String name;
    /**
     * the Endpoints of this component
     */
    public Map nodes;
    /**
     * the attribute-values of this SubComponent
     */
    public ValueList values = new ValueList();
    /**
     * the IDs of all connectors
     * is null, if there is no interface
     */
    public List connectorIds = null;
    /**
     * relationaship between connectors an their nets
     */
    public Map connectorNets;
    /**
     * Implementation description
     */
    public Implementation implementation;
    /**
     * optional properties, that are set for this component
     * (e.g. constant value etc.)
     */
    public IProperties properties;
    /** the viewhost of this subcomponent */
    public ViewHost parent;
    /** the name of the input-objectinstance */
    public String inputInstId;
    /** the session-object */
    public Session session;
    /** the simulation implementation */
    public SimulationImplementation simulationImpl;

    /** all subcomponents */
    public Map subComponents;
    
    public SubComponent() {

    }
    
    /**
    * used to construct an Instance of a component (SubComponent)
    * @param component		The component
    * @param id        	The id of the component
    * @param parent        The viewhost of the new component
    * @param properties	the properties that were set for this component
    * @throws ComponentException
    */
    public SubComponent(Component component,
                        String id,
                        ViewHost parent,
                        IProperties properties)
	    throws ComponentException {
        this.instanceId = id;
        this.name = component.getName();
        this.component = component;
        this.parent = parent;
        this.properties = properties;
        // The parent must not be null: the session comes from it and is needed later to load
        // netlists and subcomponents.
        this.session = this.parent.getSession();
        
        // get the implementation
        this.implementation = component.getImplementation();

        // create the collection for the connector nets
        this.connectorNets = new Hashtable();

        // nodes of this component and of all its subcomponents
        this.nodes = new Hashtable();
        this.subComponents = new Hashtable();
        // All maps must exist before init(), because init() and the nested subcomponents it builds
        // fill them straight away.
        init();
    }
    
    /**
     * reads interface and simulation implementation of the component
     */
    public void init() throws ComponentException {
        log.debug("create SubComponent " + this.name  + " (" + this.instanceId + ") for " + this.parent);

        // read high-level information from interface
        if (component.hasInterface()) {
            // The interface is read before the implementation because it fills values, which
            // addJavaEntity hands to the entity loader.
            readInterface(component.getInterface());
        }

        // read low-level information from implementation
        if (implementation.hasImplementationAdapter("simulation")) {
            ImplementationAdapter implementationAdapter = implementation.getImplementationAdapterByDomain("simulation");
            // The simulation adapter's content is expected to be a
            // SimulationImplementationContent; any other content type fails this cast.
            SimulationImplementationContent implementationContent = (SimulationImplementationContent)implementationAdapter.getContent();
            this.simulationImpl = implementationContent.getSimulationImplementation();

            //test if we have a reference with an netlist
            if (this.simulationImpl.hasNetlistSource()) {
                log.debug("\t" + this.name + " has netlist ref!");

                loadNetlist();
                
            //test if we have java entities inside simulation implementation
            } else if (this.simulationImpl.hasJavaEntityList()) {
                List entities = this.simulationImpl.getJavaEntityList();

                log.debug("\t" + this.name + " has " + entities.size() + " java entities!");
                
                Iterator iterator = entities.iterator();
                while (iterator.hasNext()) {
                    JavaEntity entity = (JavaEntity) iterator.next();
                    addJavaEntity(entity);
                }
            } 
        }
    }

    /**
     * load the implementation out of the netlist
     * @throws ComponentException
     */
    private void loadNetlist() throws ComponentException {
        log.debug("create implementation for " + name + " (" + instanceId + ")");

        String reference = simulationImpl.getNetlistSource();
        Netlist netlist;
        try {
            // load the netlist
            netlist = Netlist.load(reference, session.getLibraries(), false);
            if (netlist == null) {
                // A null load result is reported as a ComponentException with no message.
                throw new ComponentException();
            }

            //now get the information from the netlist!

            /** get all subcomponents */
            if (netlist.hasItemList()) {
                // Items are read before nets because addNet looks up endpoint components in
                // subComponents.
                List components = netlist.getItemList();
                Iterator iter = components.iterator();
                while (iter.hasNext()) {
                    ItemInstance subcomp = (ItemInstance) iter.next();

                    // vertices are skipped
                    if (!subcomp.isVertex()) {
                        // if we have a node, then we remember its name
                        if (subcomp.isInput() || subcomp.isOutput()) {
                            // Each input or output item overwrites inputInstId, so only the last
                            // one seen counts as the outer side in addNet.
                            inputInstId = subcomp.getInstID();

                        // else we will add the (sub)component to the list of components
                        } else {
                            //resolve information!
                            addSubComponent(subcomp);
                        }
                    }
                }
            }

            /** get all nets */
            if (netlist.hasNetList()) {
                List nets = netlist.getNetList();

                Iterator iter = nets.iterator();
                while (iter.hasNext()) {
                    addNet((Net) iter.next());
                }
            }
        } catch (IOException e) {
            throw new ComponentException(e);
        }
    }
    
    
    /**
     * reads the interface for (1) connectors and (2) properties
     * 
     * @param i a velsato.util.component.Interface
     */
    private void readInterface(Interface i) {
        
        // get the connectors
        connectorIds = new Vector();
        if (i.hasConnectorList()) {
            List ifcons = i.getConnectorList();
            Iterator iter = ifcons.iterator();
            while (iter.hasNext()) {
                IfConnector ifC = (IfConnector) iter.next();
                connectorIds.add(ifC.getId());
            }
        }

        // get the properties
        if (i.hasPropertyList()) {
            List ifprops = i.getPropertyList();
            Iterator iter = ifprops.iterator();
            while (iter.hasNext()) {
                IfProperty prop = (IfProperty) iter.next();
                IDataType dt = prop.getDataType();
                // Properties without a data type get no entry in values.
                if (dt != null) {
                    dt.setID(prop.getId());
                    AbstractValue value = dt.createValue();
                    DataValueSerializer.setProperties(value, properties);
                    values.add(value);
                }
            }
        }
    }
    
    /**
     * add a JavaEntity into this SubComponent
     */
    private void addJavaEntity (JavaEntity entity) throws ComponentException {
        if (entity.hasConnectorId()) {
            // The entity's nodes become the net of its connector, so a parent netlist can reach
            // them through getConnectorNodes.
            Map nodes = SimulationEntityLoader.createEntities(entity, this.parent, null, this.values);
            this.connectorNets.put(
                  entity.getConnectorId(),
                  nodes.values());
            this.nodes.putAll(nodes);
        } else {
            // An entity without a connector gets its own internal net named after the entity.
            Map nodes = SimulationEntityLoader.createEntities(entity, this.parent, new InternalNet(entity.getName()), this.values);
            this.nodes.putAll(nodes);
        }
    }
    
    /**
     * adds a net to the local net-handling
     * @param net
     */
    private void addNet(Net net) throws ComponentException {
        
        // the base-information: name of the net (instance) and error-message for case of emergency!
        String id = net.getInstID();
        // This message is built up front and used only when an endpoint names an unknown
        // subcomponent.
        String err = resourceBundle.getString("net") + " '" + id + "' " + resourceBundle.getString("net.error.create") + "!";

        // check if we have any connections
        if (net.hasConnectionList()) {
            List connections = net.getConnectionList();

            // create a list
            List endpoints = new ArrayList();

            // add the connections to a list (don't forget to filter Input/Output)
            Iterator iterConn = connections.iterator();
            // Both ends of every connection are checked. An end on the input/output item maps that
            // outer connector to this net's endpoints list itself, so endpoints added later show
            // up there too. For example, "in.a"–"U1.x" maps connector a to the list and adds
            // "U1.x".
            while (iterConn.hasNext()) {
        
                // get the connections for analysation
                Connection con = (Connection) iterConn.next();
                String comp1 = con.m_componentID1;
                String conn1 = con.m_connectorID1;
                String comp2 = con.m_componentID2;
                String conn2 = con.m_connectorID2;

                // first component and connector
                if (comp1.equals(inputInstId)) {

                    // enhance the input/output-connectorlist
                    this.connectorNets.put(conn1, endpoints);

                // every other should be noted in endpoints
                } else {
                    // Endpoints are stored as "component.connector".
                    endpoints.add(comp1 + "." + conn1);
                }

                // second component and connector
                if (comp2.equals(inputInstId)) {

                    // enhance the input/output-connectorlist
                    this.connectorNets.put(conn2, endpoints);

                // every other should be noted in endpoints
                } else {
                    endpoints.add(comp2 + "." + conn2);
                }
            }

            // now were done - but have we already an endpoint with this number?
            if (! this.connectorNets.containsValue(net)) {
                // create the internal net
                InternalNet internNet = new InternalNet(id);

                // we have endpoints - now we have to resolve the information!
                Iterator iterEP = endpoints.iterator();
                while (iterEP.hasNext()) {
                    String endpoint = (String) iterEP.next();

                    // add this endpoint to the internal net
                    if (endpoint.indexOf(".") > -1) {
                        int index = endpoint.indexOf(".");
                        String compname = endpoint.substring(0, index);
                        String subconnid = endpoint.substring(index + 1);

                        // find component for this endpoint
                        SubComponent component = (SubComponent)this.subComponents.get(compname);
                        if (component == null) {
                            String errorend = resourceBundle.getString("component.error.doesntexist") + " '" + compname + "'!";
                            // The missing component is wrapped as the cause of the net error.
                            throw new ComponentException(err, new ComponentException(errorend));
                        }

                        // get the nodes for the subcomponent
                        java.util.Collection nodes = component.getConnectorNodes(subconnid);

                        if (nodes != null) {
                            Iterator iterNodes = nodes.iterator();
                            while (iterNodes.hasNext()) {
                                Object obj = iterNodes.next();
                                // Only INode entries are taken. A subcomponent built from a
                                // netlist stores endpoint strings for its connectors, and those
                                // are skipped here.
                                if (obj instanceof INode) {
                                    internNet.addNode((INode) obj);
                                }
                            }
                        }
                    }
                }

                log.debug("complete net:\n   " + internNet);
            }
        }
    }
    
    /** add a subcomponent to our list of components and add its nodes to ours
     * 
     * @param comp the component to add
     * @return the SubComponent 
     * @throws ComponentException
     */
    private SubComponent addSubComponent(ItemInstance comp) throws ComponentException {

        // constructor paramaters
        SubComponent subComponent = null;
        Component _comp = null;
        IProperties instProperties = null;

        // base-information
        String id = comp.getInstID();
        String ref = comp.getSource();

        // now let's make the component
        try {
            // The component is loaded by its source reference from the session's libraries, and an
            // IOException is reported together with that reference.
            _comp = Component.load(ref, session.getLibraries(), false);
        } catch (IOException e) {
            String errorString = resourceBundle.getString("component.load.error") + " '" + ref + "'!";
            throw new ComponentException(errorString, e);
        }

        // did we get the component?
        if (_comp != null) {

            // create component, then register it and take over its nodes
            if (comp.hasInstProperties()) {
                instProperties = comp.getInstProperties();
            }
            
            // The nested subcomponent gets this.parent, not this one, so every level shares the
            // same top view host.
            subComponent = new SubComponent(_comp, id, this.parent, instProperties);
            // The map is keyed by instance id, so a duplicate id replaces the earlier
            // subcomponent.
            this.subComponents.put(id, subComponent);
            // The nodes are merged upward, so nodes ends up holding the nodes of the whole
            // subtree; on equal keys the later node wins.
            this.nodes.putAll(subComponent.nodes);

            // otherwise ... EXCEPTION it is
        } else {
            String errorString = resourceBundle.getString("component.load.error") + " '" + ref + "'!";
            throw new ComponentException(errorString);
        }
        
        return subComponent;
    }
    
    /**
     * returns the position of the element specified by id
     * @param id
     * @return the location from the simulation implementation
     */
    public final Point findPoint(String id) {
        // This only works after init() found a simulation implementation; simulationImpl is null
        // otherwise.
        return this.simulationImpl.getLocation(id);
    }
    
    /**
     * returns the nodes belonging to this connectorId
     * @param connectorId
     * @return the nodes of the connector
     * @throws ComponentException if there is no such connector
     */
    public final java.util.Collection getConnectorNodes(String connectorId) throws ComponentException {
        // do we have this connectorId?
        if (! connectorNets.containsKey(connectorId)) {
            // An unknown connector is an error rather than a null result.
            String err = resourceBundle.getString("component") + " '" + instanceId + "' " +
                         resourceBundle.getString("component.error.no.connector") + " '" + connectorId + "'!";
            throw new ComponentException(err);
        }

        // filter collection of nets
        java.util.Collection netEndPoints = (java.util.Collection) connectorNets.get(connectorId);

        // return this list
        return netEndPoints;
    }
    
    /**
     * returns the session of this subcomponent
     * @return the session
     */
    public final Session getSession() {
        return this.session;
    }
    
    /**
     * returns parent editpart
     * @return the topmost parent
     */
    public final ComponentEditPart getPanel() {

        // proceed until we're at the top
        ViewHost obj = this.parent;
        // Every host below the top is taken to be a SubComponent; any other ViewHost type fails
        // the cast.
        while (!(obj instanceof ComponentEditPart)) {
            obj = ((SubComponent) obj).parent;
        }

        // the final one
        return (ComponentEditPart) obj;
    }
    
    // for debugging
    @Override
    public String toString() {
        return "SubComponent " + this.name + " (" + this.instanceId + ")";
    }
}
