package velsato.editor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.ise.framework.component.remote.RemoteComponent;
import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.entity.model.IModelEntity;
import velsato.ise.framework.entity.view.GenericViewEntity;
import velsato.ise.framework.entity.view.IViewEntity;
import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.session.Session;
import velsato.ise.framework.viewer.zoom.IKeyboard;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.values.ValueList;
import velsato.util.domain.simulation.Instance;
import velsato.util.domain.simulation.InstanceProperty;
import velsato.util.domain.simulation.JavaEntity;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Builds simulation entities from the instances of a JavaEntity. Each loader throws
 * ComponentException at the first instance without a class reference, so a non-channel, non-model
 * instance must always name a class.
 */
public final class SimulationEntityLoader {
	
	private static ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.ise.util.component");


	/**
	 * Creates one entity per instance through the session's class loader and returns them keyed by
	 * instance ID. Both view and model entities end up in the map.
	 */
	public static Map /* Instance ID -> IEntity */ createEntities(
		JavaEntity javaEntity,
		ViewHost host,
		InternalNet internalNet,
		ValueList variableDefinitions
	) throws ComponentException {
		Session session = host.getSession();
		Map /* Instance ID -> IEntity */ entityMap = new Hashtable(); 

		// create entity objects
		List instanceList = javaEntity.getInstanceList();
		
		for (Iterator instanceIter = instanceList.iterator(); instanceIter.hasNext();) {
			Instance instance = (Instance) instanceIter.next();

			// only instantiate entities with class attribute set
			if (!instance.hasClassRef()) {
				String message = resources.getString("no.class.defined") + "!";
				throw new ComponentException(message);
			}
				
			String className = instance.getClassRef();
			String instanceID = instance.getId();

			IEntity entity = instantiateEntityInSession(className, session);
			if (entity == null) {
				String message = resources.getString("class") + " '" + className + "' is neither an entity nor a graphics container!";
				throw new ComponentException(message);
			}
			entity.setId(instanceID); 
			// With duplicate instance IDs the later entity replaces the earlier one in the map,
			// but both are still added to the net.
			entityMap.put(instanceID, entity);
			
			// apply properties of the instance
			if (instance.hasProperties()) {
				// Here properties are applied before location and contents are set up.
				// loadChildEntities applies them after getContents.
				applyProperties(entity, instance.getProperties(), variableDefinitions);
			}
			
			if (entity instanceof IViewEntity) {
				IViewEntity viewEntity = (IViewEntity) entity;

				viewEntity.setSimulationContext(host.getPanel().simulationContext);
				// Location is the stored point plus the parsed location. For example, point
				// (100,50) and location (10,20) give (110,70). With neither, the entity sits at
				// (0,0).
				int x = 0;
				int y = 0;

				// use the point stored for this instance as origin, if there is one
				Point point = host.findPoint(instanceID);

				if (point != null) {
					x += point.x;
					y += point.y;
				} 

				// If the instance was parsed with a location, add it to the entity's location
				if (instance.hasLocation()) { 
					x += instance.getLocation().x;
					y += instance.getLocation().y;
				} 
				
				viewEntity.setLocation(x, y);						
						
				// The returned control is used only to clear its tooltip and may be null.
				Control control = viewEntity.getContents(host.getPanel().contentComposite);
						
				// clear the tooltip of the contents
				if (control != null) {
					control.setToolTipText(""); //$NON-NLS-1$
				}
				
				// Notify the simulator panel that the entity is the keyboard
				if (entity instanceof IKeyboard) {
					// If several instances implement IKeyboard, the last one processed becomes the
					// panel's keyboard.
					host.getPanel().keyboard = (IKeyboard)entity;
				}
			}
			
			// Add the entity to the network to establish interconnections
			if (internalNet != null) {
				internalNet.addNode(entity);
			}
		}
		
		return entityMap;
	}
	
	/**
	 * Instantiates every instance with Class.forName, not the session loader. View entities are
	 * discarded and only reported through the return value. Model entities are added to the
	 * caller's entityMap. Entities that are neither are created and dropped.
	 */
	public static boolean loadModelEntities(
		JavaEntity javaEntity, 
		RemoteComponentHolder rcHolder, 
		InternalNet internalNet,
		ValueList variableDefinitions, Map /* Instance ID -> IEntity */ entityMap) throws ComponentException {

		boolean viewableContentExists = false;

		// create entity objects
		List instanceList = javaEntity.getInstanceList();
		
		for (Iterator instanceIter = instanceList.iterator(); instanceIter.hasNext();) {
			Instance instance = (Instance) instanceIter.next();

			// only instantiate entities with class attribute set
			if (!instance.hasClassRef()) {
				String message = resources.getString("no.class.defined") + "!";
				throw new ComponentException(message);
			}
				
			String className = instance.getClassRef();
			String instanceID = instance.getId();

			IEntity entity = instantiateEntity(className);
			
			// view entities, and any instance the simulator's VM runs beside them (not typed
			// "model" or "channel", see loadChildEntities), are only recorded here
			if (entity instanceof IViewEntity || !(instance.getType().equals("model") || instance.getType().equals("channel"))) {
				viewableContentExists = true;
				// This instance is not kept; createEntities builds the view entities itself.
				continue;
			}
			
			// add model entities to the map and the net
			if (!(entity instanceof IModelEntity)) {
				continue;
			}
			
			IModelEntity modelEntity = (IModelEntity) entity;

			modelEntity.setId(instanceID);
			modelEntity.setRemoteSimulationContext(rcHolder.getRemoteComponent().getRemoteSimulationContext());

			entityMap.put(instanceID, modelEntity);
				
			if (internalNet != null) {
				internalNet.addNode(modelEntity);
			}
				
			// register the API classes of the instance with the remote VM
			if (instance.hasApiClasses()  && (rcHolder instanceof RemoteComponent)) {
				RemoteComponent remoteComponent = (RemoteComponent) rcHolder;

				for (Iterator apiClasses = instance.getApiClasses().iterator(); apiClasses.hasNext();) {
					String className2 = (String) apiClasses.next();                    

					remoteComponent.getRemoteComponentVM().addApiMapping(className2, modelEntity);
				}
			}
			
			// apply properties of the instance
			if (instance.hasProperties()) {
				applyProperties(entity, instance.getProperties(), variableDefinitions);
			}
		}
		
		return viewableContentExists;
	}
	
	
	/**
	 * Loads the instances of a nested JavaEntity under a parent. Child IDs are prefixed, so parent
	 * "p1" and child "led" give "p1.led". Returns true if any child is a channel, a model or a
	 * model entity. Children typed "channel" or "model" run in the board's VM and are not created
	 * here; a model entity of another type joins entityMap and the net like the views.
	 */
	public static boolean loadChildEntities(
			JavaEntity javaEntity, 
			String parentInstanceID, 
			ViewHost host,
			InternalNet internalNet,
			ValueList variableDefinitions, Map /* String -> IEntity */ entityMap
	) throws ComponentException {

			boolean elementExists = false;

			// create entity objects
			List instanceList = javaEntity.getInstanceList();
			
			for (Iterator instanceIter = instanceList.iterator(); instanceIter.hasNext();) {
				Instance instance = (Instance) instanceIter.next();
				// prefix the instance ID with the parent instance ID
				String childInstanceID = parentInstanceID + "." + instance.getId();

				// getType() must not return null here.
				String type = instance.getType();
				// do not create simulation component representations for channels and models
				if (type.equals("channel") || type.equals("model")) {
					// This check comes before the class-reference check, so channels and models
					// need no class attribute.
					elementExists = true;

					continue;
				}
					
				// only instantiate entities with class attribute set
				if (!instance.hasClassRef()) {
					String message = resources.getString("no.class.defined") + "!";
					throw new ComponentException(message);
				}
					
				String className = instance.getClassRef();

				IEntity entity = instantiateEntityInSession(className, host.getSession());
				
				boolean isViewElement = entity instanceof IViewEntity;
				
				// add the entity to the lists
				if (isViewElement) {
					IViewEntity viewEntity = (IViewEntity) entity; 
				
					viewEntity.setId(childInstanceID);
					viewEntity.setSimulationContext(host.getPanel().simulationContext);
					entityMap.put(childInstanceID, entity);

					// Add the entity to the network to establish interconnections
					if (internalNet != null) {
						internalNet.addNode(entity);
					}				
					
					int x = 0;
					int y = 0;	
					// use the point stored for the parent instance as origin, if there is one
					Point point = host.findPoint(parentInstanceID);

					if (point != null) {
						x += point.x;
						y += point.y;
					} 
				
					// If the instance was parsed with a location, add it to the entity's location
					if (instance.hasLocation()) { 
						x += instance.getLocation().x;
						y += instance.getLocation().y;
					} 						

					viewEntity.setLocation(x, y);					

					// Contents are created before the properties are applied, the reverse of
					// createEntities.
					viewEntity.getContents(host.getPanel().contentComposite);
				}
					
				if (isViewElement) {
					// apply properties of the instance
					IViewEntity viewEntity = (IViewEntity) entity; 
					
					if (instance.hasProperties()) {
						applyProperties(viewEntity, instance.getProperties(), variableDefinitions);
					}
	
					// Notify the simulator panel that the entity is the keyboard
					if (viewEntity instanceof IKeyboard) {
						host.getPanel().keyboard = (IKeyboard)entity;
					}
				} else if (entity instanceof IModelEntity) {
					// a model beside the views (e.g. the sender of a console): joins the net and is
					// found by its id like the views
					elementExists  = true;
					entity.setId(childInstanceID);
					entityMap.put(childInstanceID, entity);
					if (internalNet != null) {
						internalNet.addNode(entity);
					}
				} 
			}
			
			return elementExists;
		}


	/**
	 * Needs a class with a no-argument constructor. Returns null when the object is neither an
	 * IEntity nor an IGraphicsContainer. A graphics container is wrapped in a GenericViewEntity. A
	 * missing class gets a localized message, and any other failure is wrapped in ComponentException.
	 */
	private static IEntity instantiateEntity(String className) throws ComponentException {
		IEntity entity = null;

		try {
			Class clazz = Class.forName(className);
			Object obj = clazz.newInstance();
				
			if (obj instanceof IEntity) {
				entity = (IEntity) obj;
			} else if (obj instanceof IGraphicsContainer) {
				IGraphicsContainer container = (IGraphicsContainer) obj;
				entity = new GenericViewEntity(container);
			}
		} catch (ClassNotFoundException cnfEx) {
			String message = resources.getString("class") + " '" + className + "' " + resources.getString("class.not.found") + "!";
			throw new ComponentException(message);
		} catch (Exception ex) {
			throw new ComponentException(ex);
		}

		return entity;
	}
	

	/**
	 * Same as instantiateEntity, but resolves the class through the session's simulation class
	 * loader.
	 */
	private static IEntity instantiateEntityInSession(String className, Session session) throws ComponentException {
		IEntity entity = null;

		try {
			Class clazz = session.getSimClassLoader().loadClass(className);
			Object obj = clazz.newInstance();
				
			if (obj instanceof IEntity) {
				entity = (IEntity) obj;
			} else if (obj instanceof IGraphicsContainer) {
				IGraphicsContainer container = (IGraphicsContainer) obj;
				entity = new GenericViewEntity(container);
			}
		} catch (ClassNotFoundException cnfEx) {
			String message = resources.getString("class") + " '" + className + "' " + resources.getString("class.not.found") + "!";
			throw new ComponentException(message);
		} catch (Exception ex) {
			throw new ComponentException(ex);
		}

		return entity;
	}	

	
	/**
	 * A key with a value is set literally. A key with a map resolves the map as a variable ID and
	 * sets the variable's toString(). When both exist, the value wins. Unresolvable or null
	 * variables and keyless properties are skipped silently. variableDefinitions is only
	 * dereferenced for map properties.
	 */
	private static void applyProperties(IEntity entity, List properties, ValueList variableDefinitions) {

		for (Iterator propertyIterator = properties.iterator(); propertyIterator.hasNext();) {
			InstanceProperty property = (InstanceProperty) propertyIterator.next();
			String key, value;

			if (property.hasKey() && property.hasValue()) {
				key = property.getKey();
				value = property.getValue();
				entity.setProperty(key, value);
			} else if (property.hasKey() && property.hasMap()) {
				key = property.getKey();
				String map = property.getMap(); 

				AbstractValue mValue = null;
				try {
					mValue = variableDefinitions.getValueByID(map);
				} catch (DataTypeException e) {
					continue;
				}

				if (mValue != null) {
					entity.setProperty(key, mValue.toString());
				}
			}
		}
	}
}
