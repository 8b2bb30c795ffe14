/*
 * Builds the simulation-time signal graph of one component from the implementation adapter
 * registered under "simulation". A netlist source goes through loadNetlist: input and output items
 * become connector ids, other non-vertex items become SubView instances via addComponent, and each
 * net becomes an InternalNet via addNet, with attachNodes following dotted references into nested
 * sub views. Without a netlist source, each JavaEntity becomes an InternalNet through
 * SimulationEntityLoader. Every RemoteSignalChannel and SubView built here shares one
 * signalAdapter, which setSoapNetPort later points at a SOAP net port. load must run before
 * setSoapNetPort or dispose, because the adapter is created in load.
 */
package velsato.editor;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import velsato.ise.framework.entity.view.IViewEntity;
import velsato.ise.framework.net.Connector;
import velsato.ise.framework.net.INode;
import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.net.remote.RemoteSignalAdapter;
import velsato.ise.framework.net.remote.RemoteSignalChannel;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.soap.NetPort;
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
import velsato.util.properties.IProperties;

/**
 * Netlist loader used during the simulation.
 */
public final class SimulationNetlistLoader extends NetlistLoader {

    /**
     * Shared by all instances; supplies the localized text fragments that every error message here
     * is built from.
     */
    private static ResourceBundle resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.ise.util.component");

    /**
     * Replaced on each call to load; every remote channel and sub view created during that load
     * holds this same instance.
     */
    private   RemoteSignalAdapter signalAdapter;
    
    /**
     * Copied from the edit part at construction and may be null, which setSoapNetPort checks
     * before writing the port.
     */
    private VmComponent soapPortHolder;

    public SimulationNetlistLoader(final ComponentEditPart editPart,
            final Implementation impl, 
            final ValueList parameters) 
    		throws ComponentException {
        super(editPart, impl, parameters);
        
        soapPortHolder=editPart.simulation;
    }

    @Override
    public final void load() throws ComponentException {

        // Created first because addComponent, addNet and addJavaEntity all hand it to the objects
        // they build; a second load replaces it, and channels from the earlier load keep the
        // previous adapter.
        signalAdapter = new RemoteSignalAdapter();

        // Built once and used to wrap any failure below; for a circuit labelled Adder the message
        // ends in " 'Adder'!".
        final String errorMessage = resourceBundle
                .getString("component.load.error")
                + " '"
                + circuit.label
                + "'!";

        // Without a simulation adapter, load returns without building anything and without an
        // error.
        if (implementation.hasImplementationAdapter("simulation")) {

            ImplementationAdapter implAdapter = 
                implementation.getImplementationAdapterByDomain("simulation");

            SimulationImplementationContent content = 
                (SimulationImplementationContent) implAdapter.getContent();
            SimulationImplementation simImpl = content.getSimulationImplementation();

            // load the implementation by parsing the netlist
            if (simImpl.hasNetlistSource()) {

                // A netlist source takes precedence: the return below skips the java entity list
                // even when one is also present.
                try {
                    loadNetlist(simImpl.getNetlistSource());
                }
                catch (ComponentException e) {
                    throw new ComponentException(errorMessage, e);
                }
                return;
            }

            // load the implementation as a special java entity that manages
            // additional information
            if (simImpl.hasJavaEntityList()) {

                // The first failing entity aborts the loop, but entities added before it stay in
                // instances.
                Iterator it = simImpl.getJavaEntityList().iterator();
                while (it.hasNext()) {
                    try {
                        addJavaEntity((JavaEntity) it.next());
                    }
                    catch (ComponentException e) {
                        throw new ComponentException(errorMessage, e);
                    }
                }
            }
        }
    }

    /**
     * Adds the internal net of the given java entity.
     * The content of the given java entity is used to parse sub java entities.
     * 
     * @param javaEntity
     *            the java entity
     * @throws ComponentException
     *             if the creation fails
     */
    private void addJavaEntity(final JavaEntity javaEntity) throws ComponentException {
        
        // Children are collected here and merged into instances only after loadChildEntities
        // returns, so a failing entity adds none of its children.
        Hashtable tmpInstances = new Hashtable();
        
        InternalNet signal = new InternalNet(javaEntity.getName());

        // connect this signal with the connector of the parent view
        // controller
        if (javaEntity.hasConnectorId()) {

            // Binds this net to the parent circuit's connector with the same id, so the entity's
            // signal reaches the outside of the component.
            signal.addNode(circuit.getConnector(
                    javaEntity.getConnectorId()).getInternalConnector());
        }

        // parse the given java entity to create contained sub java entities
        boolean isConnectedWithNetPort = SimulationEntityLoader
                .loadChildEntities(javaEntity, circuit.name, circuit,
                        signal, parameters, tmpInstances);
        
        // The channel takes the entity's name as its key on the shared adapter.
        if (isConnectedWithNetPort) {
            signal.addNode(new RemoteSignalChannel(javaEntity.getName(), signalAdapter));
        }

        instances.putAll(tmpInstances);
    }

    /**
     * Creates the internal net for the given net and connects its nodes.
     * 
     * @param net
     *            the net
     * @throws ComponentException
     *             if the net cannot be created
     */
    private void addNet(final Net net) throws ComponentException {

        String netId = net.getInstID();

        String errorMessage = resourceBundle.getString("net") + " '" + netId
                + "' " + resourceBundle.getString("net.error.create") + "!";

        // Duplicate net ids are rejected before anything is registered for the net.
        if (netsById.containsKey(netId)) {

            final String es = resourceBundle.getString("net.error.id")
                    + " '" + netId + "' "
                    + resourceBundle.getString("net.error.id.alreadyused") + "!";

            throw new ComponentException(errorMessage, new ComponentException(es));
        }

        // Accumulated over both ends of every connection; a single true gives the whole net a
        // remote channel.
        boolean containsTransistorSwitchController = false;

        // A net without connections is neither registered in netsById nor reported as an error.
        if (net.hasConnectionList()) {

            InternalNet signal = new InternalNet(netId);
            // Registered before its connections are resolved, so if a later connection fails the
            // id stays in netsById.
            netsById.put(netId, signal);

            Iterator it = net.getConnectionList().iterator();

            while (it.hasNext()) {

                Connection c = (Connection) it.next();
                String srcId = c.m_componentID1;
                String srcConnectorId = c.m_connectorID1;
                String dstId = c.m_componentID2;
                String dstConnectorId = c.m_connectorID2;

                // The source end is resolved in this order: a circuit connector id, then a
                // registered sub view, otherwise an unresolved reference error.
                if (connectorIds.contains(srcId)) {

                    Connector con = circuit.getConnector(srcId);

                    if (con == null) {
                        final String es = resourceBundle.getString("component")
                                + " '" + srcId + "' "
                                + resourceBundle.getString("component.error.no.connector")
                                + " '" + srcConnectorId + "'!";
                        throw new ComponentException(errorMessage, new ComponentException(es));
                    }

                    signal.addNode(con.getInternalConnector());
                }
                else if (componentsById.get(srcId) != null) {

                    SubView cc = (SubView) componentsById.get(srcId);
                    
                    // The non-short-circuit | evaluates hasConnector on every connection even
                    // after the flag is already true.
                    containsTransistorSwitchController = containsTransistorSwitchController
                            | cc.hasConnector(srcConnectorId);

                    try {

                        // The returned collection may mix view entities and dotted "sub.connector"
                        // strings; attachNodes handles both kinds.
                        Collection src = cc.getConnectorNodes(srcConnectorId);
                        attachNodes(src, cc, signal);
                    }
                    catch (ComponentException e) {

                        throw new ComponentException(errorMessage, e);
                    }
                }
                else {
                    String esr = resourceBundle.getString("attribute.idref")
                            + " '" + srcId + "' "
                            + resourceBundle.getString("could.not.resolved")
                            + "!";

                    throw new ComponentException(errorMessage, new ComponentException(esr));
                }

                // The destination end follows the same resolution order as the source end.
                if (connectorIds.contains(dstId)) {

                    Connector con = circuit.getConnector(dstId);

                    if (con == null) {
                        final String es = resourceBundle.getString("component")
                                + " '" + dstId + "' "
                                + resourceBundle.getString("component.error.no.connector")
                                + " '" + dstConnectorId + "'!";
                        throw new ComponentException(errorMessage, new ComponentException(es));
                    }

                    signal.addNode(con.getInternalConnector());
                }
                else if (componentsById.get(dstId) != null) {

                    SubView cc = (SubView) componentsById.get(dstId);
                    
                    containsTransistorSwitchController = containsTransistorSwitchController
                            | cc.hasConnector(dstConnectorId);

                    try {

                        Collection dst = cc.getConnectorNodes(dstConnectorId);
                        attachNodes(dst, cc, signal);
                    }
                    catch (ComponentException e) {

                        throw new ComponentException(errorMessage, e);
                    }
                }
                else {
                    String esr = resourceBundle.getString("attribute.idref")
                            + " '" + dstId + "' "
                            + resourceBundle.getString("could.not.resolved")
                            + "!";

                    throw new ComponentException(errorMessage, new ComponentException(esr));
                }
            }

            // attach a remote signal channel if any connected sub view
            // reported the connector
            if (containsTransistorSwitchController) {

                // Named after the net id, so the adapter can tell this net's remote traffic apart
                // from other nets.
                signal.addNode(new RemoteSignalChannel(netId, signalAdapter));
            }
        }
    }

    /**
     * Searches for all IViewEntities and adds them to the signal,
     * following "component.connector" references into sub views.
     * 
     * @param nodes the connector nodes
     * @param cc the sub view owning the nodes
     * @param signal the signal
     */
    private void attachNodes(final Collection nodes, final SubView cc,
            final InternalNet signal) throws ComponentException {

        // A connector with no nodes adds nothing to the signal.
        if (nodes == null) {
            return;
        }

        Iterator it = nodes.iterator();

        while (it.hasNext()) {

            Object object = it.next();

            // View entities are added directly as nodes of the signal.
            if (object instanceof IViewEntity) {

                signal.addNode((INode) object);
            }
            else if (object instanceof String) {

                String s = (String) object;

                // A reference such as "alu.a" splits into "alu", looked up in cc.subComponents,
                // and connector "a"; the recursion follows chains of such references. Strings
                // without a dot and objects of other types are skipped.
                if (s.indexOf(".") > -1) {

                    int pos = s.indexOf(".");
                    String src = s.substring(0, pos);
                    String dst = s.substring(pos + 1);

                    SubView componentController = (SubView) cc.subComponents
                            .get(src);

                    Collection nodes2 = componentController
                            .getConnectorNodes(dst);

                    attachNodes(nodes2, componentController, signal);
                }
            }
        }
    }

    /**
     * Loads the component of the given item instance and registers it as
     * a sub view.
     * 
     * @param item
     *            the item instance for the sub component controller
     * @throws ComponentException
     *             if the operation fails
     */
    private SubView addComponent(final ItemInstance item) throws ComponentException {

        Component comp = null;
        String source = null;
        IProperties props = null;

        String instanceId = item.getInstID();

        // Sub component ids merged in earlier also live in componentsById, so an item id can
        // collide with one of them too.
        if (componentsById.containsKey(instanceId)) {

            final String es = resourceBundle
                    .getString("component.error.id")
                    + " '"
                    + instanceId
                    + "' "
                    + resourceBundle.getString("component.error.id.alreadyused")
                    + "!";
            throw new ComponentException(es);
        }

        source = item.getSource();

        // Checks the source against the session libraries before the component is loaded.
        checkComponentLibrary(source, session.getLibraries());

        try {

            comp = Component.load(source, session.getLibraries(), false);
        }
        catch (IOException e) {

            final String es = resourceBundle.getString("component.load.error")
                    + " '" + source + "'!";
            throw new ComponentException(es, e);
        }

        // A null result is reported with the same message as an I/O failure, but without a cause.
        if (comp == null) {

            final String es = resourceBundle.getString("component.load.error")
                    + " '" + source + "'!";
            throw new ComponentException(es);
        }

        // Props stays null when the item carries no instance properties.
        if (item.hasInstProperties()) {

            props = item.getInstProperties();
        }

        // The sub view receives the current signalAdapter, so load must already have created it.
        SubView controller = new SubView(comp, instanceId, circuit, props, signalAdapter);
        componentsById.put(instanceId, controller);
        // Hashtable.putAll replaces entries with equal keys and does not apply the duplicate check
        // above.
        componentsById.putAll(controller.subComponents);
        // The sub view's nodes become instances of this loader as well.
        instances.putAll(controller.nodes);

        return controller;
    }

    @Override
    public final void dispose() {

        // The base class is disposed first, then the adapter created by load.
        super.dispose();
        
        signalAdapter.dispose();
    }

    /**
     * Loads a netlist
     * @param resource the netlist resource
     * @throws ComponentException if the loading process fails
     */
    private void loadNetlist(final String resource) throws ComponentException {

        // Checks the resource against the session libraries before the netlist is loaded.
        checkNetlistLibrary(resource, session.getLibraries());
        
        String es = resourceBundle.getString("netlist.load.error") + " '"
	            + resource + "'!";

        try {

            Netlist netlist = Netlist.load(resource, session.getLibraries(), false);

            // A null netlist is reported with es and no cause.
            if (netlist == null) {

                throw new ComponentException(es);
            }

            // add all items (=components) of the netlist
            if (netlist.hasItemList()) {

                Iterator it = netlist.getItemList().iterator();

                while (it.hasNext()) {

                    ItemInstance item = (ItemInstance) it.next();

                    // Vertex items take part in neither the component nor the connector
                    // registration.
                    if (item.isVertex()) {

                        continue;
                    }
                    else if (item.isInput() || item.isOutput()) {

                        // the connector id must not be used by another
                        // connector already
                        if (connectorIds.contains(item.getInstID())) {

                            // Duplicate connector ids are rejected; es wraps the detailed message.
                            final String esr = resourceBundle
                                    .getString("connectorid")
                                    + " '"
                                    + item.getInstID()
                                    + "' "
                                    + resourceBundle
                                            .getString("connectorid.error.alreadyused")
                                    + "!";

                            throw new ComponentException(es, new ComponentException(esr));
                        }

                        // Connector ids are only recorded here; addNet later consults them, so
                        // every item must be processed before any net.
                        connectorIds.add(item.getInstID());
                        continue;
                    }

                    try {
                        addComponent(item);
                    }
                    catch (ComponentException e) {
                        throw new ComponentException(es, e);
                    }
                }
            }

            // add all nets (=signals) of the netlist
            if (netlist.hasNetList()) {

                // Runs after the item loop, so every component and connector a net refers to is
                // already registered.
                Iterator it = netlist.getNetList().iterator();
                while (it.hasNext()) {
                    try {
                        addNet((Net) it.next());
                    }
                    catch (ComponentException e) {
                        throw new ComponentException(es, e);
                    }
                }
            }
        }
        catch (IOException e) {

            // An I/O failure is wrapped without the es message.
            throw new ComponentException(e);
        }
    }

    public final void setSoapNetPort(final NetPort soapNetPort) {
        
        // Hands the port to the adapter shared by every remote channel; load must have run, or
        // signalAdapter is still null.
        this.signalAdapter.setSoapNetPort(soapNetPort);
        // Also stores the port on the edit part's simulation component when one exists.
        if (soapPortHolder != null) {
            soapPortHolder.netPort = soapNetPort;
        }
    }
}
