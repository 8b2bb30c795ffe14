/*
 * Builds a simulation sub-view of a component inside a ViewHost. The constructor copies the
 * component, its implementation and the parent's session into inherited fields, creates empty
 * tables and calls init. init reads the component's interface into connector ids and property
 * values. When the simulation implementation is given as Java entities, it loads each entity
 * through SimulationEntityLoader. Entities bound to a connector store their outputs under that
 * connector in connectorNets; unbound ones get their own InternalNet joined to a
 * RemoteSignalChannel through the shared signal adapter. hasConnector later reports which
 * connector-bound entities loaded successfully.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.net.remote.RemoteSignalAdapter;
import velsato.ise.framework.net.remote.RemoteSignalChannel;
import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.IfProperty;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.Interface;
import velsato.util.component.SimulationImplementationContent;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.DataValueSerializer;
import velsato.util.datatype.IDataType;
import velsato.util.domain.simulation.JavaEntity;
import velsato.util.properties.IProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubView extends SubComponent {

	private static Log LOG = LogFactory.getLog(SubView.class);

	
	/**
	 * The signal adapter handed to the remote signal channels.
	 */
	private RemoteSignalAdapter signalAdapter;
	

	/**
	 * Connector ids whose entity loaded successfully; distinct from the inherited connectorIds,
	 * which holds every interface connector.
	 */
	private List connectorIds2 = new ArrayList();
	
	/**
	 * @throws ComponentException if creation fails
	 */
	public SubView(Component component, String instanceId,
			ViewHost parent, IProperties properties, RemoteSignalAdapter signalAdapter) throws ComponentException {
		// All fields are set before init(), which reads component, implementation, properties and
		// signalAdapter and fills connectorNets and nodes; parent must be non-null because its
		// session is read here.
		this.instanceId = instanceId;
		this.name = component.getName();
		this.parent = parent;
		this.session = this.parent.getSession();
		this.properties = properties;
		this.component = component;
		this.signalAdapter = signalAdapter;
		this.implementation = component.getImplementation();
		// Hashtable rejects null keys and values, so connector ids and output maps stored later
		// must be non-null.
		this.connectorNets = new Hashtable();
		this.nodes = new Hashtable();
		this.subComponents = new Hashtable();
		init();
	}


	/**
	 * Initializes the subview. Used by the constructor.
	 * @throws ComponentException if creation fails
	 */
	@Override
	public final void init() throws ComponentException {
		LOG.debug("create SubView "+name+" ("+instanceId+") for "+parent);
		// The interface is read first so values already holds the property values when the
		// entities are loaded with them.
		if (component.hasInterface()) {
			Interface iface = component.getInterface();
			readInterface(iface);
		}

		if (implementation.hasImplementationAdapter("simulation")) {
			ImplementationAdapter adapter = implementation.getImplementationAdapterByDomain("simulation");
			// we got a simulation adapter, content must be SimulationImplementationContent
			SimulationImplementationContent simContent = (SimulationImplementationContent) adapter.getContent();
			simulationImpl = simContent.getSimulationImplementation();
			// A netlist source is only logged; the Java entity list is used only when no netlist
			// source exists.
			if (simulationImpl.hasNetlistSource()) {
				LOG.debug("\t"+name+" has netlist ref");
			}
			else if (simulationImpl.hasJavaEntityList()) {
				List javaRefs = simulationImpl.getJavaEntityList();
				LOG.debug("\t"+name+" has "+javaRefs.size()+" java entities!");
				Iterator iter = javaRefs.iterator();
				JavaEntity ref;
				while (iter.hasNext()) {
					ref = (JavaEntity)iter.next();
					addJavaEntity(ref);
				}
			}
		}
	}

	
	/**
	 * Reads the interface content of a component.
	 * @param iface the component interface
	 */
	private void readInterface(Interface iface) {
		LOG.debug("create interface for "+this+":");
		// Replaced on every call, so ids from an earlier read are discarded.
		connectorIds = new Vector();
		if (iface.hasConnectorList()) {
			List connectors = iface.getConnectorList();
			IfConnector connector;
			Iterator iter = connectors.iterator();
			while (iter.hasNext()) {
				connector = (IfConnector)iter.next();
				connectorIds.add(connector.getId());
				LOG.debug("\tconnector '"+connector.getId()+"'");
			}
		}
		if (iface.hasPropertyList()) {
			List properties = iface.getPropertyList();
			IfProperty property;
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				property = (IfProperty)iter.next();
				IDataType dataType = property.getDataType();
				// Properties without a data type are skipped. The type's ID is set to the property
				// id before createValue, and the value is then filled from this view's properties.
				if (dataType !=null) {
					dataType.setID(property.getId());
					AbstractValue value = dataType.createValue();
					DataValueSerializer.setProperties(value,this.properties);
					values.add(value);
				}
			}
		}
	}
	
	
	private void addJavaEntity(JavaEntity ref) throws ComponentException {
		Map outputs = new Hashtable(); 
		// Connector-bound entity, loaded without a net. Its outputs are stored under the connector
		// id even when loading fails, but only a successful load adds the connector to
		// connectorIds2.
		if (ref.hasConnectorId()) {
			if (SimulationEntityLoader.loadChildEntities(ref,instanceId,parent,null,values,outputs)) {
				connectorIds2.add(ref.getConnectorId());
			}
			connectorNets.put(ref.getConnectorId(),outputs.values());
		}
		else {
			// Unbound entity: it gets its own net named after the entity, and only a successful
			// load adds a RemoteSignalChannel using the constructor's signalAdapter.
			InternalNet net = new InternalNet(ref.getName());
			if (SimulationEntityLoader.loadChildEntities(ref,instanceId,parent,net,values,outputs)) {
				RemoteSignalChannel remoteChannel = new RemoteSignalChannel(ref.getName(), signalAdapter);
				net.addNode(remoteChannel);
			}
		}
		// Outputs from either branch join nodes; a repeated key overwrites the earlier entry.
		nodes.putAll(outputs);
	}

	/**
	 * Tests whether a {@link JavaEntity} bound to the connector
	 * <code>connectorId</code> was loaded successfully.
	 * 
	 * @param connectorId
	 *            the id of the connector to check
	 * @return whether an entity uses this connector
	 */
	public final boolean hasConnector(final String connectorId) {
		// Returns false for connectors whose entity failed to load, even though connectorNets
		// holds an entry for them.
		return connectorIds2.contains(connectorId);
	}
}
