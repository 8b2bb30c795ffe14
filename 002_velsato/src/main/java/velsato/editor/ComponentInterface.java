package velsato.editor;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import velsato.ise.framework.net.Connector;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.util.component.IfConnector;
import velsato.util.component.IfProperty;
import velsato.util.component.Interface;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.DataValueSerializer;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.values.ValueList;
import velsato.util.properties.IProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * this class stores the connectors, connector-items and values
 * of a component's interface
 */
public class ComponentInterface {

	/**
	 * the logger of this class
	 */
	private static Log log = LogFactory.getLog(ComponentInterface.class);

	/**
	 * use this to lookup method- and error-texts
	 */
	private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.util.component");
	
	/**
	 * the component this interface belongs to. it is passed while creation
	 */
	private ComponentEditPart component;

	/**
	 * hashtable storing the connectoritems. key is the connector-id
	 */
	private Hashtable connectorItems;
	
	/**
	 * hashtable storing the connectors. key is the connector-id
	 */
	private Hashtable connectors;
	
	/**
	 * the values of this interface, created from the IfProperty objects 
	 * of the interface that have a data type
	 */
	public ValueList values;

	/**
	 * Kept for the values created in the constructor, which receive these properties through
	 * DataValueSerializer.
	 */
	private IProperties properties;

	/**
	 * Class Constructor.
	 * creates a new component interface object, passing component-object and 
	 * the interface-description - by a call of connector-creation-method and 
	 * value-creation
	 * 
	 * @param component
	 *            the corresponding component object
	 * @param iface
	 *            the interface-description of the component
	 * @param properties
	 *            the properties list used for value-creation
	 * @throws ComponentException
	 *             if connectors cannot be constructed this exception is thrown
	 */
	public ComponentInterface(ComponentEditPart component, Interface iface, IProperties properties) throws ComponentException {
		log.info("create interface for " + component + ":");
		this.component = component;
		connectorItems = new Hashtable();
		connectors = new Hashtable();
		values = new ValueList();
		this.properties = properties;

		// A null interface description gives an object with no connectors and no values, not an
		// error.
		if (iface != null) {
			if (iface.hasConnectorList()) {
				Iterator itr = iface.getConnectorList().iterator();
				IfConnector connector;
				while (itr.hasNext()) {
					connector = (IfConnector) itr.next();
					// A duplicate connector id throws ComponentException and aborts the constructor,
					// so property values are never created for that interface.
					createConnector(connector);
				}
			}

			if (iface.hasPropertyList()) {
				Iterator itr = iface.getPropertyList().iterator();
				while(itr.hasNext()){
					IfProperty prop = (IfProperty) itr.next();
					IDataType type = prop.getDataType();
					// Properties without a data type produce no value, so values can hold fewer
					// entries than the property list.
					if(type != null){
						// The data type object itself is modified: its ID becomes the property id
						// before createValue runs.
						type.setID(prop.getId());
						AbstractValue value = type.createValue();
						//set properties for interaction
						DataValueSerializer.setProperties(value,this.properties);
						//add the value to the values list
						values.add(value);
					}
				}
			}

		}

	}

	/**
	 * constructs a new connector and adds it to the connectorItems and
	 * connectors hashtables
	 * 
	 * @param connectorClass
	 *            the <connector>-xml-element
	 * @throws ComponentException
	 *             if a connector with the same id already exists
	 */
	private void createConnector(IfConnector connectorClass) throws ComponentException {

		//get the connector attributes
		int connectorDrawerType = 0;
		// Align is mapped to a drawer type: 0 gives 2, 1 gives 1, 2 gives 3, 3 gives 0. Any other
		// align keeps the default 0, the same as align 3.
		int connectorDrawerPos = connectorClass.getPos();
		String connectorID = connectorClass.getId();
		//get the connectorType from align
		switch (connectorClass.getAlign()) {
			case 0 :
				connectorDrawerType = 2;
				break;
			case 1 :
				connectorDrawerType = 1;
				break;
			case 2 :
				connectorDrawerType = 3;
				break;
			case 3 :
				connectorDrawerType = 0;
				break;
			default :
				break;
		}
		//create the connector
		Connector connector = new Connector(connectorID, component);
		// The connector and its drawer are built before the duplicate check. On a duplicate id
		// both are simply dropped.
		ConnectorDrawer connectorItem = new ConnectorDrawer(connector, component, connectorDrawerType, connectorDrawerPos, component.parentPart);

		// Both tables are only written together under the same id, so they always hold the same
		// key set.
		if (connectors.containsKey(connectorID) == false) {
			//add the connectors to the hashtable
			connectors.put(connectorID, connector);
			//add the connector-items to the hashtable
			connectorItems.put(connectorID, connectorItem);
			log.debug("\tconnector '" + connectorID + "'");
		} else {
			//ComponentException
			String err = resourceBundle.getString("connectorid")+" '" + connectorID + "' "+resourceBundle.getString("connectorid.error.alreadyused")+"!";
			throw new ComponentException(err);
		}
	}

	/**
	 * Gets the connector object referenced by the given id
	 * 
	 * @param connectorID
	 *            the id (value of the id attribute of the <connector>-xml-element)
	 * @return the connector-object if it can be found or null if not.
	 * 	       Note that a warnings is written into the log if the connectorID
	 *         cannot be found
	 */
	public final Connector getConnector(String connectorID) {
		// A null id makes Hashtable.get throw NullPointerException rather than return null.
		Connector connector = (Connector) connectors.get(connectorID);
		if (connector == null)
			log.warn("There is no connector with the id " + connectorID);

		return connector;
	}

	/**
	 * Gets the connector-item referenced by the given id
	 * The method searches in the connectorItem hashtable to find the requested item
	 * 
	 * @param connectorID
	 *            the id (value of the id attribute of the <connector>-xml-element)
	 * @return the connector-item-object if it can be found or null if not.
	 *         Note that a warnings is written into the log if the connectorID
	 *         cannot be found 
	 */
	public final ConnectorDrawer getConnectorItem(String connectorID) {
		ConnectorDrawer connectorItem = (ConnectorDrawer) connectorItems.get(connectorID);
		if (connectorItem == null)
			log.warn("There is no connector with the id " + connectorID);

		return connectorItem;
	}

	/**
	 * returns all connector-items of this interface. 
	 *  
	 * @return a collection containing the connector-items 
	 */
	public final Collection getConnectorItems() {
		// Hashtable.values() is a live view, so later changes to the table show through the
		// returned collection.
		return connectorItems.values();
	}
}
