/*
 * Runs a component in a process of its own and links it to its parent over a local SOAP
 * connection. The constructor does the steps in order: it loads the libraries, loads the component
 * against them, opens the NetPort and wraps it in a RemoteSignalAdapter. Then, if the component
 * has an implementation, it builds the SubModel, initialises every entity, and optionally prepares
 * and starts a VM launcher. Any failure in loading, connecting or model building ends the process
 * with -1, and a disconnect from the parent ends it with 0. The getters expose this shared state,
 * and the two path getters return null unless the path is an existing directory.
 */
package velsato.ise.framework.component.remote;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import velsato.editor.AttachmentFormat;
import velsato.editor.ConfigException;
import velsato.editor.DataListener;
import velsato.editor.DisconnectedListener;
import velsato.editor.NetConnection;
import velsato.editor.ComponentException;
import velsato.editor.RemoteComponentHolder;
import velsato.editor.ServiceBinding;
import velsato.editor.StartControl;
import velsato.editor.SubModel;
import velsato.editor.VmApplicationStarter;
import velsato.ise.framework.application.Application;
import velsato.ise.framework.entity.model.IModelEntity;
import velsato.ise.framework.entity.model.RemoteSimulationContext;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.net.remote.RemoteSignalAdapter;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.SignalSoapRegistry;
import velsato.ise.framework.soap.NetPort;
import velsato.ise.framework.soap.signals.AbstractControl;
import velsato.ise.framework.time.StopWatch;
import velsato.util.component.Component;
import velsato.util.component.IfProperty;
import velsato.util.component.Implementation;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.SimulationImplementationContent;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.DataValueSerializer;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.values.ValueList;
import velsato.util.domain.simulation.SimulationImplementation;
import velsato.util.domain.simulation.VmDescription;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.properties.IProperties;

public class RemoteComponent implements RemoteComponentHolder {

	private static Logger logger = LoggerFactory.createLogger("VM");

	/** Resource reader for internationalization
	 *
	 */
	private static final ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise");

	private String id;
	private Implementation implementation;
	private Component component;
	private SubModel simulation;
	private VmApplicationStarter remoteVm;
	private RemoteSignalAdapter remoteSignalAdapter;
	private RemoteSimulationContext remoteSimulationContext;
	/**
	 * Library table keyed by library name, as filled by loadLibraries; a later library with the
	 * same name replaces an earlier one.
	 */
	private Hashtable libraries;
	private String projectPath;
	private String storagePath;
	private IProperties properties;
	private NetPort netPort;
	private boolean debugMode;

	public RemoteComponent(String cId, String componentPath, String projectPath, String storagePath,
						   String mainClassName, String path, String libraryPaths, int port, boolean debugMode) {

		this.id = cId;
		this.projectPath = projectPath;
		this.storagePath = storagePath;
		this.debugMode = debugMode;

		// loading libraries

		try {
			libraries = loadLibraries(libraryPaths);
		} catch (LibraryException e) {
			e.printStackTrace();
			System.exit(-1);
		}

		// loading component file

		try {
			// The component is resolved against the library table, so this must run after
			// loadLibraries has succeeded.
			component = Component.load(componentPath, libraries, false);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}

		// estabilishing connection

		try {
			// Binds to the parent's port on localhost, using the component id to identify this
			// side of the connection.
			NetConnection serviceBinding = new ServiceBinding(NetPort.class,
					"localhost", port, cId, SignalSoapRegistry.soapFactory);

			serviceBinding.encoding = AttachmentFormat.DIME;

			netPort = (NetPort)serviceBinding.session;

			// The child process never outlives its parent: losing the connection exits the process
			// with status 0.
			netPort.addDisconnectedListener(new DisconnectedListener() {
				public void disconnected() {
					System.exit(0);
				}
			});
			remoteSignalAdapter = new RemoteSignalAdapter(netPort);

			// If configuration fails, the process exits with -1 and nothing is printed, unlike the
			// two loading steps above.
			netPort.sendExternalID();
		} catch (ConfigException e) {
			System.exit(-1);
		}

		remoteSimulationContext = new RemoteSimulationContext(this);

		// checking implementation

		if (component.hasImplementation()) {

			implementation = component.getImplementation();
			ImplementationAdapter implementationAdapter;
			SimulationImplementationContent implementationContent;
			SimulationImplementation simulationImplementation;

			// Only an adapter for the "simulation" domain is used, and its content is cast to
			// SimulationImplementationContent.
			if (implementation.hasImplementationAdapter("simulation")) {
				implementationAdapter = implementation.getImplementationAdapterByDomain("simulation");
				implementationContent = (SimulationImplementationContent)implementationAdapter.getContent();
				simulationImplementation = implementationContent.getSimulationImplementation();

				// remoteVm is only created when the simulation implementation describes a VM;
				// otherwise it stays null and the initLauncher and startLauncher calls below are
				// skipped.
				if(simulationImplementation.hasVm()){
					Application application = new Application(path, mainClassName);

					// Every loaded library's path is put on the application classpath, in the
					// order the Hashtable yields them.
					Iterator librariesIt = libraries.values().iterator();
					while (librariesIt.hasNext()) {
						Library library = (Library) librariesIt.next();
						application.addClassPath(library.getPath());
					}

					VmDescription vmdef = simulationImplementation.getVm();

					remoteVm = new VmApplicationStarter(this, vmdef);
					remoteVm.application = application;
					remoteVm.netPort = netPort;
				}

			}

			// Getting the properties

			ValueList propertyValues = new ValueList();
			// One value is created per interface property, and its data type is given the
			// property's id first; properties without a data type are skipped.
			if (component.hasInterface() && component.getInterface().hasPropertyList()) {
				List propertyList = component.getInterface().getPropertyList();
				for (Iterator i = propertyList.iterator(); i.hasNext();) {
					IfProperty ifProperty = (IfProperty)i.next();
					IDataType dataType = ifProperty.getDataType();
					if (dataType != null) {
						dataType.setID(ifProperty.getId());
						AbstractValue dataValue = dataType.createValue();
						DataValueSerializer.setProperties(dataValue, properties);
						propertyValues.add(dataValue);
					}
				}
			}

			try {
				// getEntities reads the SubModel's nets, so the SubModel must exist before the
				// entities are initialised.
				simulation = new SubModel(component, id, this, properties, remoteSignalAdapter);
				for (Iterator entities = getEntities().iterator(); entities.hasNext();) {
					((IModelEntity) entities.next()).init();
				}
				// The launcher is initialised only after all entities are initialised.
				if (remoteVm != null) {
					remoteVm.initLauncher();
				}

			} catch (ComponentException componentException) {
				// A component error is fatal. It is logged with its cause, the parent connection is
				// closed, and the process exits with -1.
				logger.fatal(componentException.getMessage());
				// The cause's message is logged on a second, tab-indented line when a cause
				// exists.
				if (componentException.getCause() != null) {
					logger.fatal("\t" + resourceBundle.getString("caused.by") + ": " + componentException.getCause().getMessage());
				}
				// The parent is disconnected before exiting, so the exit status is -1 and not the
				// 0 that the disconnect listener would give.
				netPort.disconnect();
				System.exit(-1);
			}

			// On each new-data event, every queued StartControl sets the StopWatch start time and
			// is then removed from the control queue; other controls stay queued.
			netPort.addNewDataListener(new DataListener() {
				public void newDataIncoming() {
					List controls = getNetPort(RemoteComponent.this).getControls();
					Iterator iterator = controls.iterator();
					while (iterator.hasNext()) {
						AbstractControl control = (AbstractControl)iterator.next();
						if (control instanceof StartControl) {
							StartControl startControl = (StartControl)control;
							StopWatch.setStartTime(startControl.value);
							getNetPort(RemoteComponent.this).removeControlFromQueue(control);
						}
					}
				}
			});
			// Called after the listener is registered, so that the new listener is among those
			// triggered before the launcher starts.
			netPort.triggerListeners();
			if (remoteVm != null) {
				remoteVm.startLauncher();
			}
		}
	}

	/**
	 * Splits the list on ';' with empty tokens dropped, so "a;b" gives two libraries and an empty
	 * string gives an empty table. Each token is made absolute before loading, and the first
	 * LibraryException stops the whole load.
	 */
	private static Hashtable loadLibraries(String libDirs) throws LibraryException {
		Hashtable libs = new Hashtable();
		StringTokenizer tokenizer = new StringTokenizer (libDirs, ";");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			Library library = new Library();
			library.load(new File(token).getAbsolutePath());
			libs.put(library.getName(), library);
		}
		return libs;
	}

	public Collection getEntities() {
		// Only valid once the constructor has built the SubModel; before that, simulation is null.
		return simulation.nets.values();
	}

	public IModelEntity getEntity(String id) {
		return (IModelEntity) simulation.nets.get(id);
	}

	public Hashtable getLibraries() {
		return libraries;
	}

	public String getName() {
		return component.getName();
	}

	public String getProjectPath() {
		// Gives null rather than the path when the project directory is missing or is a plain
		// file.
		File f = new File(projectPath);
		if (f.exists() && f.isDirectory()) {
			return projectPath;
		} else {
			return null;
		}
	}

	public String getStoragePath(){
		File f = new File(this.storagePath);
		if (f.exists() && f.isDirectory()) {
			return this.storagePath;
		} else {
			return null;
		}
	}

	public RemoteComponent getRemoteComponent() {
		return this;
	}

	public VmApplicationStarter getRemoteComponentVM() {
		return remoteVm;
	}

	public RemoteSignalAdapter getRemoteSignalAdapter() {
		return remoteSignalAdapter;
	}

	public RemoteSimulationContext getRemoteSimulationContext() {
		return remoteSimulationContext;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean isInDebugMode() {
		return debugMode;
	}

	/**
	 * Static accessor, used by the anonymous data listener to reach the port of its enclosing
	 * instance.
	 */
	public static NetPort getNetPort(RemoteComponent remoteComponent) {
		return remoteComponent.netPort;
	}
}
