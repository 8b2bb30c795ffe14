/*
 * Builds the simulation-side view of one component instance. The constructor records the component
 * and its context, then initialize reads the component's interface into connector ids and property
 * values and loads each Java entity of its simulation implementation. Each entity's model nodes
 * are wired into an InternalNet together with a RemoteSignalChannel on the shared signal adapter,
 * and every loaded node is merged into nets. Parents form a chain of holders that
 * getRemoteComponent climbs to reach the enclosing RemoteComponent. The interface is read before
 * entities load, so the property values already exist when they are passed to each loader.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.ise.framework.component.remote.RemoteComponent;
import velsato.ise.framework.net.INode;
import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.net.remote.RemoteSignalAdapter;
import velsato.ise.framework.net.remote.RemoteSignalChannel;
import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.IfProperty;
import velsato.util.component.Implementation;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.Interface;
import velsato.util.component.SimulationImplementationContent;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.DataValueSerializer;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.values.ValueList;
import velsato.util.domain.simulation.JavaEntity;
import velsato.util.domain.simulation.SimulationImplementation;
import velsato.util.properties.IProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubModel implements RemoteComponentHolder
{

	private static Log log = LogFactory.getLog(SubModel.class);

	private Component component;
	private String label,name;
	/**
	 * Nodes merged from every loaded entity; a key reused by a later entity replaces the earlier
	 * node.
	 */
	public Map nets;
	/**
	 * One value per typed interface property, in interface order, filled from properties and
	 * passed to every entity loader.
	 */
	private ValueList values = new ValueList();
	private Collection connectorIds = null;
	/**
	 * Maps a connector id to the collection of nodes its entity loaded.
	 */
	private Map connectorOutputs;
	private Implementation implementation;
	private IProperties properties;
	public RemoteComponentHolder parent;
	private SimulationImplementation simulation;
	public Map entities;
	private RemoteSignalAdapter signalAdapter;
	/**
	 * Connector ids whose entity loaded successfully; backs hasConnector.
	 */
	private List connectedIds = new ArrayList();

	public SubModel(Component component, String label,
			RemoteComponentHolder parent, IProperties properties,
			RemoteSignalAdapter signalAdapter) throws ComponentException
	{
		this.label = label;
		this.name=component.getName();
		this.parent = parent;
		this.properties = properties;
		this.component = component;
		this.signalAdapter = signalAdapter;
		this.implementation = component.getImplementation();
		// These maps must exist before initialize runs, because addEntity writes into them.
		this.connectorOutputs = new Hashtable();
		this.nets = new Hashtable();
		this.entities = new Hashtable();
		this.initialize();
	}

	public final void initialize() throws ComponentException
	{
		log.debug("create SubModel " + this.name + " (" + this.label + ") for "
				+ this.parent);
		if (this.component.hasInterface())
			this.createInterface(this.component.getInterface());
		// Only the simulation adapter is used. A netlist source is only logged, and Java entities
		// are loaded only when there is no netlist source.
		if (this.implementation.hasImplementationAdapter("simulation"))
		{
			ImplementationAdapter adapter = this.implementation
					.getImplementationAdapterByDomain("simulation");
			SimulationImplementationContent content = (SimulationImplementationContent) adapter
					.getContent();
			this.simulation = content.getSimulationImplementation();

			if (this.simulation.hasNetlistSource())
			{
				log.debug("\t" + this.name + " has netlist ref");
			}
			else if (this.simulation.hasJavaEntityList())
			{
				List entities = this.simulation.getJavaEntityList();
				log.debug("\t" + this.name + " has " + entities.size()
						+ " java entities!");

				Iterator it = entities.iterator();
				while (it.hasNext())
				{
					JavaEntity entity = (JavaEntity) it.next();
					this.addEntity(entity);
				}
			}
		}
	}

	private void createInterface(Interface i)
	{
		log.debug("create interface for " + this + ":");
		// Set even when the interface has no connector list, so it is never null once an interface
		// was read.
		this.connectorIds = new ArrayList();
		if (i.hasConnectorList())
		{
			List connectors = i.getConnectorList();
			Iterator it = connectors.iterator();
			while (it.hasNext())
			{
				IfConnector connector = (IfConnector) it.next();
				this.connectorIds.add(connector.getId());
				log.debug("\tconnector '" + connector.getId() + "'");
			}
		}

		if (i.hasPropertyList())
		{
			List properties = i.getPropertyList();
			Iterator it = properties.iterator();
			while (it.hasNext())
			{
				IfProperty property = (IfProperty) it.next();
				IDataType dataType = property.getDataType();
				if (dataType != null)
				{
					// The data type takes the property id before createValue is called; properties
					// without a data type yield no value.
					dataType.setID(property.getId());
					AbstractValue value = dataType.createValue();
					DataValueSerializer.setProperties(value, this.properties);
					this.values.add(value);
				}
			}
		}
	}

	/**
	 * load the model entities of a java entity
	 */
	private void addEntity(JavaEntity entity) throws ComponentException
	{
		Map nodes = new Hashtable();
		if (entity.hasConnectorId())
		{
			/* bound to a connector of the component */
			if (SimulationEntityLoader.loadModelEntities(entity, this.parent,
					null, this.values, nodes))
			{
				this.connectedIds.add(entity.getConnectorId());
			}
			// nodes.values() is a live view of the Hashtable, so it shows the nodes the loader put
			// in above.
			this.connectorOutputs.put(entity.getConnectorId(), nodes.values());
			// The simulator joins the connector's net with the remote channel named after the
			// entity (SimulationNetlistLoader.addJavaEntity); the connector's nodes meet it here.
			InternalNet net = new InternalNet(entity.getName());
			for (Iterator it = this.getConnectorOutputs(entity.getConnectorId()).iterator(); it.hasNext();)
			{
				net.addNode((INode) it.next());
			}
			net.addNode(new RemoteSignalChannel(entity.getName(), this.signalAdapter));
		}
		else
		{
			/* no connector: the entity gets its own internal net */
			InternalNet net = new InternalNet(entity.getName());
			// Without a connector the loader gets the new net, and the remote channel joins it
			// only when loading succeeds.
			if (SimulationEntityLoader.loadModelEntities(entity, this.parent,
					net, this.values, nodes))
			{
				RemoteSignalChannel channel = new RemoteSignalChannel(entity
						.getName(), this.signalAdapter);
				net.addNode(channel);
			}
		}
		// Runs for both branches, so nodes of connector-bound entities also end up in nets.
		this.nets.putAll(nodes);
	}

	/**
	 * get nodes belonging to 'connectorId'.
	 */
	public final Collection getConnectorOutputs(String connectorId)
	{
		// Returns null for a connector id no entity was bound to.
		return (Collection) this.connectorOutputs.get(connectorId);
	}

	public RemoteComponent getRemoteComponent()
	{
		RemoteComponentHolder holder = this.parent;
		// Every holder below the RemoteComponent must be a SubModel, otherwise the cast throws
		// ClassCastException; a null parent on the way ends in a NullPointerException.
		while (!(holder instanceof RemoteComponent))
		{
			SubModel parentSubModel = (SubModel) holder;
			holder = parentSubModel.parent;
		}
		return (RemoteComponent) holder;
	}

	public final boolean hasConnector(String connectorId)
	{
		// False for interface connectors that have no entity or whose entity failed to load.
		return this.connectedIds.contains(connectorId);
	}

	public String toString () {
		return "SubModel "+this.name+" ("+this.label+")";
	}
}
