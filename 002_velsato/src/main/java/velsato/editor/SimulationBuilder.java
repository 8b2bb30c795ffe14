/*
 * Builds a simulation from a configuration: it loads the named platform environment and its
 * libraries, creates a component for each device of the environment's netlist, then builds a line
 * drawer for each net. The constructor's order matters. loadDevices fills createdIds, components
 * and instances, and computeOrigin reads each device's size from components. positionDevices and
 * resolveConnector then shift positions by origin. The public maps components and nets hold the
 * results by instance id.
 */
package velsato.editor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.ise.framework.application.Application;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.Connector;
import velsato.ise.framework.net.SimpleNet;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.session.Session;
import velsato.util.component.ItemInstance;
import velsato.util.domain.netlist.Connection;
import velsato.util.domain.netlist.Net;
import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.simulation.LibraryDescription;
import velsato.util.drawing.Drawing;
import velsato.util.drawing.FloatRectangle;
import velsato.util.drawing.OutboundVisitor;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.library.PlatformLibrary;
import velsato.util.project.Project;
import velsato.util.project.ProjectException;
import velsato.util.properties.IProperties;
import velsato.util.simulation.SimulationEnvironment;
import velsato.util.simulation.configuration.SimulationConfiguration;
import velsato.util.simulation.configuration.VmComponentConfiguration;

import org.eclipse.swt.graphics.Point;

public final class SimulationBuilder {

/*	FIELDS   ************************************************************************************/

private static final ResourceBundle messages = 
	ResourceBundleFactory.getResourceBundle("velsato.ise.core.environment");

private static Logger log = LoggerFactory.createLogger("Desktop");

/**
 * Device instance ids in the order loadDevices handled them; used to reject a repeated device id
 * and to tell resolveConnector whether an id names a device or a vertex. An id is added even when
 * loadDevice only logged that no component was created.
 */
private List createdIds = new ArrayList();

/**
 * Every netlist item, devices and vertices alike; walked by loadDevices, computeOrigin and
 * positionDevices.
 */
private List items;
/**
 * May be null, in which case loadNets draws nothing.
 */
private List netList;

private Session session;

/**
 * Device instance id to its ComponentEditPart; a failed creation leaves no entry.
 */
public Map components = new Hashtable();
/**
 * Net instance id to the NetDrawer built for it, not to the SimpleNet.
 */
public Map nets = new Hashtable();
/**
 * Vertex instance id to its netlist item, so nets can end at a bare point; a repeated vertex id
 * keeps the last item.
 */
private Map instances = new Hashtable();

/*	PUBLIC FIELDS    ****************************************************************************/

/** additional static environment components and nets, which are not implemented as a device */
public Drawing additionalDrawing;

/** the platforms origin may be different from (0,0) in drawing-coordinates */
public Point origin;

/*	CONSTRUCTORS     ****************************************************************************/

/**
 * @param conf
 * @param surface
 * @param canvas
 * @param session
 * @throws ComponentException
 */
public SimulationBuilder(final SimulationConfiguration conf, ComponentCollection surface, 
	DrawingCanvas canvas, Session session) throws ComponentException
	{
	this.session = session;

	// load platform
	SimulationEnvironment env = loadEnvironment(conf.getSimulationEnvironmentLibraryName(), 
		conf.getSimulationEnvironmentName());
	Netlist netlist = env.getNetlist();
	if (netlist == null)
		{
		String error = messages.getString("netlist.load.error") + " '" + netlist + "'!";
		throw new ComponentException (error);
		}

	// extract devices and nets
	this.items = netlist.getItemList();
	this.netList = netlist.getNetList();
	additionalDrawing = env.getAdditionalDrawing();

	// Libraries are added to the session before any device is created; ones that failed to load
	// were only logged and are absent here.
	Collection libs = loadLibraries(env.getLibraryDescriptions());
	for(Iterator iter=libs.iterator(); iter.hasNext();)
		{
		session.addLibrary((Library)iter.next());
		}
	
	loadDevices (conf, surface);
	
	// Must follow loadDevices, which fills the components whose sizes computeOrigin reads; origin
	// must exist before devices are placed and nets resolved.
	origin = computeOrigin();
	positionDevices();
	loadNets(canvas);
	}

/*  PRIVATE METHODS    *************************************************************************/

/**
 *	@param surface
 */
private void loadDevices (final SimulationConfiguration conf, final ComponentCollection surface)
										throws ComponentException {
	log.info("");
	log.info(messages.getString("devices.load") + " ...");
		
	for (Iterator iter = items.iterator(); iter.hasNext();)
	{
		ItemInstance item = (ItemInstance)iter.next();
		if (!item.isVertex()) // devices only ...	
		{
			String name = item.getName();
			String instId = item.getInstID();
			String source = item.getSource();
			
			String err = messages.getString("device.error.create") + " '" +
						 name + "' (" + source + ")!";
			// The duplicate check runs before creation, so a second device with the same id fails
			// the whole build with the create error wrapping the already-used message.
			if (createdIds.contains(instId))
			{
				String doubleId = messages.getString("component.id") + " '" +
								  instId + "' " + messages.getString("component.id.alreadyused") + "!";
				throw new ComponentException (err, new ComponentException (doubleId));			
			}

			try
			{
				// Any failure, checked or not, is rethrown wrapped in this device's create error.
				loadDevice (name, instId, source, item.getInstProperties(), conf, surface);
			}
			catch (Exception e) { throw new ComponentException (err, e); }
			
			createdIds.add(instId);
		}
		else
		{
			String id = item.getInstID();
			// Vertices get no component; they only serve as net endpoints and as bounds for the
			// origin.
			instances.put(id,item);
		}
	}	
}

/**
 * @param name
 * @param id
 * @param source
 * @param instProps
 * @param conf
 * @param surface
 * @throws ComponentException
 * @throws FileNotFoundException
 * @throws ProjectException
 * @throws IOException
 */
private void loadDevice (String name, 
						   String id, 
						   String source,
						   IProperties instProps,
						   SimulationConfiguration conf,
						   ComponentCollection surface
						  ) throws ComponentException, FileNotFoundException, ProjectException, IOException{
	log.info("\t" + messages.getString("device.load") + " '" + name + "' (" + id + ")");

	// A VM application is attached only when the component has a VM and the configuration has
	// settings for this id.
	ComponentEditPart component = ComponentEditPart.create (name, id, 
		source, session, surface);
	VmComponent vm = component.simulation;
	
	VmComponentConfiguration vm_conf = conf.getVmComponentConfiguration(id);

	if (vm != null && vm_conf != null)
		{		
			String path = "";
			File file;
			// A project location names a configured directory that the project dir is relative to;
			// without one the project dir is used as is, resolved against the working directory
			// when relative.
			if (vm_conf.getProjectFileLocation() != null)
				{
				file = new File(DirectoryConfig.getDirectory(vm_conf.getProjectFileLocation())
					+ File.separator + vm_conf.getProjectFileDir());
				}
			else
				{
				file = new File(vm_conf.getProjectFileDir());
				}
			path = file.getCanonicalPath();
		
		if (!path.equals("")) // if an application is available
			{
			Project vm_project = new Project();

			// The project file sits directly in the resolved directory; the application's classes
			// are taken from its bin subdirectory.
			vm_project.loadFromXmlFile(path+File.separator+
				vm_conf.getProjectFileName());					
			
			path = path + File.separator + "bin";

			String mainname = vm_project.getMainClassName();
			Application application = new Application (path, mainname);
			application.setProfile(vm_project.getProfile());
			
			if (path == null || mainname == null)
				{
				throw new ComponentException (messages.getString("no.application") +
					" '" + name + "' (" + id + ")!");
				}
			
			// Set to false for every VM that gets an application here; VmComponent itself defaults
			// it to true.
			vm.startOnLaunch = false;
			vm.setApplication(application);
			
			// apply the configured debug settings
			vm.setDebugSharedMemory(vm_conf.getDebugMode());
			vm.setDebugPort(vm_conf.getDebugPort());
			vm.setDebugMemory(vm_conf.getDebugMemory());
				
			log.info("\t\t" + messages.getString("device.application") + ":\t" + 
				path + "/" + mainname);	
						
			// add all libraries needed by the application to the classpath			
			Collection libs = vm_project.getAllLibraries().values();
			
			// Each project library is listed in the configuration's project library descriptions,
			// added to the session's simulation class loader and put on the application's class
			// path.
			for(Iterator iter=libs.iterator(); iter.hasNext();)
				{
				Library l = (Library)iter.next();
				LibraryDescription d = new LibraryDescription(l.getPath());
				
				conf.getProjectLibraryDescriptions().add(d);

				session.getSimClassLoader().addPath(l.getPath());
				application.addClassPath(l.getPath());
				}
			}
		}
	// Instance properties and the map entry are set whether or not a VM was configured; a null
	// component is only logged, so the build continues without it.
	if (component != null)
		{
		component.iProperties = instProps;

		components.put(id, component);
		}
	else
		{
		log.fatal("Simulation component " + name + "(" + id +
			") could not be created.");
		}
	}

/**
 *		@param canvas
 */
private void loadNets(DrawingCanvas canvas) throws ComponentException {
	if (netList != null)
		{
		for (Iterator iter = netList.iterator(); iter.hasNext();)
			{
			Net netInstance = (Net)iter.next();
			loadNet (netInstance, canvas);
			}
		}
	}

/**
 * @param netInstance
 * @param canvas
 */
private void loadNet (Net netInstance, DrawingCanvas canvas)
																		throws ComponentException {
	
	String instId = netInstance.getInstID();

	String err = messages.getString("net.error.create") + " '" +
				 instId + "'!";	
	
	// Net ids must be unique; a second net with the same id aborts the build.
	if (nets.containsKey(instId))
		{
		String doubleId = messages.getString("net.id") + " '" +
						  instId + "' " + messages.getString("net.id.alreadyused") + "!";
		throw new ComponentException (err, new ComponentException (doubleId));
		}
	
	// The SimpleNet collects connectors and their drawers as nodes through resolveConnector, while
	// the NetDrawer gets one line per connection whose two ends both resolved to points.
	SimpleNet net = new SimpleNet (instId);
	NetDrawer drawer = new NetDrawer (net, canvas);	
	for (Iterator iter = netInstance.getConnectionList().iterator(); iter.hasNext();)
		{
		Connection connection = (Connection)iter.next();

		Point location1 = null;
		String cId1 = connection.m_componentID1;
		String coId1 = connection.m_connectorID1;
		
		try
			{
			location1 = resolveConnector (cId1, coId1, net);
			}
		catch (ComponentException e) { throw new ComponentException (err, e); }

		Point location2 = null;
		String cId2 = connection.m_componentID2;
		String coId2 = connection.m_connectorID2;
		
		try
			{
			location2 = resolveConnector (cId2, coId2, net);
			}
		catch (ComponentException e) { throw new ComponentException (err, e); }
		
		// resolveConnector returns null when the device entry is not a AbstractDesktopComponent; no line is
		// drawn for that connection.
		if (location1 != null && location2 != null)
			drawer.addLine (location1, location2);
		}

	// Stored only after every connection resolved, so a failing net leaves no entry.
	nets.put (instId, drawer);
	}

/**
 * @param library
 * @param envName
 * @return
 */
private static SimulationEnvironment loadEnvironment (final String library, final String envName) 
																		throws ComponentException {

	SimulationEnvironment env = null;
	String envPath = "";
	String PlatformsPath = "";
	String envFile = "";
	
	// Platform libraries live under the plugin directory in ISE/platforms/<library>; the
	// environment is then picked by name from that library.
	String pluginPath = DirectoryConfig.getDirectory("plugin");

	PlatformsPath = pluginPath + "/ISE";
	envPath = PlatformsPath + "/" + "platforms" + "/" + library + "/" + envName;
	// envFile is only the path shown in log and error messages; the environment is looked up by
	// name, not loaded from this path.
	envFile = envPath;
	
	log.info(messages.getString("environment.load") + ": '" + 
		 envFile + "'");
	
	PlatformLibrary l = new PlatformLibrary ();
	// A load failure is only logged; the lookup below then decides, and a missing environment
	// throws.
	try {
		l.load(PlatformsPath + "/" + "platforms" + "/" + library);
	} catch (LibraryException e) {
		log.fatal("Error loading simulation platform library '" + 
				PlatformsPath + "/" + "platforms" + "/" + library +
				"'");
		e.printStackTrace();
	}
	
    Map environments = l.getSimulationEnvironments();
    env = (SimulationEnvironment) environments.get(envName);
	
	if (env == null)
		{
		String error = 	messages.getString("environment") + " '" +
						envFile + "' " +
						messages.getString("environment.error.doesnotexist") + "!";

		log.fatal (error);		
		
		throw new ComponentException (error);
		}
		
	return env;
	}

/*	 returns all loaded libraries    *******************************************************/
private Collection loadLibraries(List libs)
	{
	// Keyed by description name, so two descriptions with the same name leave only the later
	// library; values come back in no defined order.
	HashMap entries = new HashMap();
	String libPath = "";
	
	for(Iterator iter=libs.iterator(); iter.hasNext();)
	     {
	     LibraryDescription description = (LibraryDescription)iter.next();
	     // The path is location directory, then description directory, then name; a path that
	     // cannot be canonicalized is skipped after printing the stack trace.
	     File file = new File(DirectoryConfig.getDirectory(
	    		    description.getLocation())
			    	+ File.separator + description.getDirectory(),
				    description.getName());
	     try
		    {
		     libPath = file.getCanonicalPath();
		    }
	     catch(IOException e){e.printStackTrace(); continue;}
	     if (file.exists())
	     	{
			// Any name containing _platform.jar, not only ending with it, is loaded as a
			// PlatformLibrary; everything else as a plain Library.
			if (description.getName().contains("_platform.jar")) 
				{
				PlatformLibrary library = new PlatformLibrary();
				try
				    {
				    library.load (libPath);
				    entries.put(description.getName(),library); 
					// The class loader gets the path only after a successful load; failed and
					// missing libraries are logged and left out of the result.
					session.getSimClassLoader().addPath(libPath);
				    }	     		
				catch (LibraryException e)
				    {
					log.fatal("Error loading library: " + libPath);
					log.fatal(e.toString());
				    }
				}
			else
				{			
			    Library library = new Library();
			    try
				    {
				    library.load (libPath);
				    entries.put(description.getName(),library); 
					session.getSimClassLoader().addPath(libPath);
				    }
			     catch (LibraryException e)
				    {
					log.fatal("Error loading library: " + libPath);
					log.fatal(e.toString());
				    }
				}
	     	}
	     else
	     	{
			log.fatal("Library path not found: " + libPath);

	     	}
	     }
	
     return entries.values();    
    }

/**
 * @param componentId
 * @param connectorId
 * @param net
 * @return
 * @throws ComponentException
 */
private Point resolveConnector (String componentId, String connectorId, AbstractNet net) 
																	throws ComponentException {
	// Ids recorded as devices take priority, so a vertex sharing a device's id is never reached
	// here.
	if (createdIds.contains(componentId))
		{								
		Object o = components.get (componentId);
		// A device whose component was not created falls through to the null return as well.
		if (o instanceof AbstractDesktopComponent)
			{
			AbstractDesktopComponent fig = (AbstractDesktopComponent)o;
			
			Connector connector = fig.getConnector (connectorId);
			ConnectorDrawer cDrawer = fig.getChild(connectorId);
			
			// The model connector and its drawn child must both exist under the same connector id.
			if (connector == null || cDrawer == null)
				{
				String no_conn = messages.getString("component") + " '" +
						 componentId + "' " + messages.getString("component.error.no.connector") + " '" +
						 connectorId + "'!";
				throw new ComponentException (no_conn);
				}	
			// Links both ways: the net lists connector and drawer, and the connector points back
			// at the net.
			net.addNode (connector);
			net.addNode (cDrawer);
			connector.setNet (net);
			return cDrawer.outerPoint;
			}
		}	
	else
		{
		ItemInstance dev = (ItemInstance)instances.get(componentId); // search for a vertex
		if (dev != null)
			{
			// Vertices are shifted by origin like devices; e.g. a vertex at (60,70) with origin
			// (40,20) yields (20,50).
			return new Point ((int)dev.getPosition().x - origin.x,
							  (int)dev.getPosition().y - origin.y);			
			}						
		else
			{
			String no_dev = messages.getString("net.error.device.doesntexist") + " '" +
								 componentId + "'!";
			throw new ComponentException (no_dev);
			}
		}	
	
	return null;
	}

/**
 *	@return
 */
private Point computeOrigin () {
	
	// With no items and no additional drawing the result is (Integer.MAX_VALUE - 20,
	// Integer.MAX_VALUE - 20).
	int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
	
	for (Iterator iter = items.iterator(); iter.hasNext();) {
		ItemInstance itemInstance = (ItemInstance)iter.next();
		 if (!itemInstance.isVertex()) //devices only
			{ 
			ComponentEditPart component = 
				(ComponentEditPart)components.get(itemInstance.getInstID());
			
			// The position is treated as the device's center; e.g. center (100,50) with size
			// (40,20) gives corner (80,40).
			int x = (int)itemInstance.getPosition().x - (component.getSize().x / 2);
			int y = (int)itemInstance.getPosition().y - (component.getSize().y / 2);
			
			minX = Math.min (x, minX);
			minY = Math.min (y, minY);
			}
		 else			
			{			
			int x = (int)itemInstance.getPosition().x;
			int y = (int)itemInstance.getPosition().y;

			minX = Math.min (x, minX);
			minY = Math.min (y, minY);
	        	        	        
			}
	}

	if (additionalDrawing != null) {
		OutboundVisitor visitor = new OutboundVisitor();
		visitor.acceptDrawing (additionalDrawing);		
		FloatRectangle rectangle = visitor.getRectangle();
		// Float bounds are rounded to the nearest int before comparing.
		minX = Math.min (Math.round (rectangle.x), minX);
		minY = Math.min (Math.round (rectangle.y), minY);
	}		
		
	// With a corner at (80,40) and a vertex at (60,70) the minima are (60,40), so origin is
	// (40,20) and the leftmost and topmost content lands at 20.
	return new Point (minX - 20, minY - 20); // the origin is offset by 20 px
}

/**
 * Places every device relative to the origin.
 */
private void positionDevices () throws ComponentException{
	// Each device is placed at its netlist position minus origin; e.g. (100,50) with origin
	// (40,20) is placed at (60,30). Every device id must have an entry in components.
	for (Iterator iter = items.iterator(); iter.hasNext();) {
		ItemInstance	item = (ItemInstance)iter.next();
		if (!item.isVertex()) { // devices only
			String id = item.getInstID();
			int x = (int)item.getPosition().x - origin.x;
			int y = (int)item.getPosition().y - origin.y;
			
			ComponentEditPart component = (ComponentEditPart)components.get(id);
			component.place (x, y);
		}
	}
}

}
