/*
 * Wraps one loaded component as a placeable desktop widget that draws its image, exposes its
 * interface connectors and can run a simulation. A static create resolves a library-qualified
 * reference into a Component, and the private constructor reads the interface size and image,
 * loads any simulation libraries into the session and builds a VmComponent when a simulation VM is
 * described. Calls must follow the order place, then initRuntime, then startSimulation, then
 * stopSimulation. place builds the connector manager and listeners, initRuntime builds the netlist
 * loader from that manager's values, and the start and stop methods drive the loader and the VM
 * through the shared active flag.
 */
package velsato.editor;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.Connector;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.session.Session;
import velsato.ise.framework.soap.NetPort;
import velsato.ise.framework.viewer.zoom.IKeyboard;
import velsato.util.component.Component;
import velsato.util.component.Implementation;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.Interface;
import velsato.util.component.SimulationImplementationContent;
import velsato.util.domain.simulation.LibraryDescription;
import velsato.util.domain.simulation.SimulationImplementation;
import velsato.util.domain.simulation.VmDescription;
import velsato.util.drawing.shapes.AbstractShape;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.properties.IProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.views.properties.IPropertySource;

public class ComponentEditPart extends AbstractDesktopComponent implements
                                                       ViewHost,
                                                       IAdaptable {

  private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise");
  private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.util.component");
  private static Log log = LogFactory.getLog(ComponentEditPart.class);
  private static Logger logger = LoggerFactory.createLogger("Components");

  // public variables
  public Component component;
  
  private Implementation                  implementation;
  /**
   * Netlist loader built in initRuntime; it stays null until then, and also when a simulation
   * exists but has no application.
   */
  private NetlistLoader                   figure;
  /**
   * Created in place; getConnector, getChild, getChildren and initRuntime all read it, so they
   * need place to have run first.
   */
  private ComponentInterface              connectionManager;

  /**
   * Non-null only when the implementation has a simulation adapter whose content describes a VM.
   */
  public VmComponent                      simulation;
  public ComponentCollection              parentPart;
  public Menu                             contextMenu;
  private Image                           image;
  private String                          imageHref;
  private int                             width;
  private int                             height;
  public Properties                       properties;
  public IProperties                      iProperties;
  public Session                          session;
  public IKeyboard                        keyboard;
  public SimulationContext                simulationContext;
  /**
   * Set by startSimulation and cleared by stopSimulation, so stopping twice does its teardown only
   * once.
   */
  private boolean                         active = false;
  /**
   * Overlay created in attachListeners only when a simulation exists; it is shown while stopped
   * and hidden while running.
   */
  private DebugOptionsCanvas              valueLabel;

  /**
   * Create a new entity of a specified type
   */
  private ComponentEditPart(Component component, String name, String type, Session session, ComponentCollection parentPart) {
    super(component.getName(), parentPart.getHostComposite());

    log.info("create " + name + " (" + type + ")");

    this.component = component;
    // The name field receives the type and label receives the instance name, so toString prints
    // them as label 'type'. Properties are also looked up by type.
    this.name = type;
    label = name;
    this.session = session;
    this.parentPart = parentPart;
    properties = this.session.getProperties().getProperties(type);

    // Size and image href are read before any widget work, because place centres on width and
    // height and attachListeners loads imageHref.
    readInterfaceSize();
    readDrawingHref();

    if (component.hasImplementation()) {

      implementation = component.getImplementation();

      // check for simulator related content
      if (implementation.hasImplementationAdapter("simulation")) {

        ImplementationAdapter adapter = implementation.getImplementationAdapterByDomain("simulation");
        SimulationImplementationContent content = (SimulationImplementationContent)adapter.getContent();
        SimulationImplementation simImpl = content.getSimulationImplementation();
        if (simImpl.hasVm()) {
          VmDescription vm = simImpl.getVm();

          // Libraries go into the session before the VmComponent is created, so the VM's classes
          // can be found on the simulation class loader path.
          Iterator i = loadLibraries(vm.getLibraries()).iterator();
          while (i.hasNext()) {
            session.addLibrary((Library)i.next());
          }

          simulation = new VmComponent(this, vm);
        }
      }
    }

    // Always created, whether or not a simulation exists.
    simulationContext = new SimulationContext(this);
  }

  /**
   * Builds each library file from the configured directory for the descriptor's location, its
   * subdirectory and its name, then loads it and adds its canonical path to the simulation class
   * loader. If resolving the canonical path fails, that entry is skipped. A missing file is logged
   * as fatal, and a failing load is printed, and neither stops the loop. Results are keyed by
   * descriptor name, so a later duplicate name replaces the earlier Library in the returned
   * values.
   */
  private Collection loadLibraries(List librariesDescription) {
    HashMap libraries = new HashMap();

    String absolutePath = "";
    File f;
    for (Iterator i = librariesDescription.iterator(); i.hasNext(); ) {

      LibraryDescription descr = (LibraryDescription)i.next();

      f = new File(DirectoryConfig.getDirectory(descr.getLocation())
          + File.separator
          + descr.getDirectory(), descr.getName());

      try {
        absolutePath = f.getCanonicalPath();
      }
      catch (IOException ex) {
        ex.printStackTrace();
        continue;
      }

      if (f.exists()) {
        try {
          Library lib = new Library();
          lib.load(absolutePath);
          libraries.put(descr.getName(), lib);
          session.getSimClassLoader().addPath(absolutePath);
        }
        catch (LibraryException ex) {
          ex.printStackTrace();
        }
      }
      else
        logger.fatal("Library \'" + absolutePath + "\' does not exist");
    }
    return libraries.values();
  }

  /**
   * Load an entity from the disk
   */
  public static ComponentEditPart create(String name, String type, String libRef, Session session, ComponentCollection parentPart) throws ComponentException {
    Component c = null;
    String lib = "";
    boolean isFullPath = false;

    // The reference is split at its last separator into a library part and a component part. Both
    // must be non-empty. For example, with "/" as separator, "std/and" gives index 3 and lib
    // "std". "and" or "std/" fails and reports the library as not found.
    libRef = libRef.replace("/", File.separator);
    int index;
    if ((index = libRef.lastIndexOf(File.separator)) > 0 &&
        libRef.length() > index + 1) {
      lib = libRef.substring(0, index);
      // Only a library already registered in the session counts. Otherwise the library-not-found
      // error is thrown, even though the path was well formed.
      if (session.getLibraries().get(lib) != null) {
        isFullPath = true;
      }
    }

    if (isFullPath) {
      try {
        // A null result from Component.load and an IOException both surface as the same
        // component-load error. The IOException is kept as the cause.
        if ((c = Component.load(libRef, session.getLibraries(), false)) != null)
          return new ComponentEditPart(c, name, type, session, parentPart);
        else {
          String errmsg = resourceBundle.getString("component.load.error") +
              " \'" + libRef + "\'!";
          throw new ComponentException(errmsg);
        }
      }
      catch (IOException ex) {
        String errmsg = resourceBundle.getString("component.load.error") +
            " \'" + libRef + "\'!";
        throw new ComponentException(errmsg,ex);
      }
    }
    else {
      String errmsg = resourceBundle.getString("library") +
          " \'" + lib + "\' " +
          resourceBundle.getString("library.not.found") + "!";
      throw new ComponentException(errmsg);
    }
  }

  /**
   * Create a menu item in the context menu
   */
  public final void addMenuItem(String label, int type, Image image, Listener listener) {
    // contextMenu is created in createMenu, called from initRuntime, so items can only be added
    // after initRuntime.
    MenuItem item = new MenuItem(contextMenu, type);
    item.setText(label);
    item.addListener(SWT.Selection, listener);

    if (image != null)
      item.setImage(image);
  }

  /**
   * Attach listeners
   */
  public final void attachListeners() {

    // The image is drawn at the content composite's origin on each paint, and only when the href
    // resolved to an image.
    image = imageLoader.getImage(imageHref);

    if (image != null) {
      contentComposite.addPaintListener(new PaintListener() {
        public final void paintControl(PaintEvent e) {
          e.gc.drawImage(image, 0, 0);
        }
      });
    }

    contentComposite.addDisposeListener(new DisposeListener() {
      public final void widgetDisposed(DisposeEvent e) {
        // Disposing the widget closes a running VM, so removing the component also ends its
        // simulation.
        if (simulation != null)
          simulation.close();
      }
    });

    contentComposite.addMouseListener(new MouseAdapter() {
      public final void mouseDown(MouseEvent e) {
        if (keyboard != null)
          keyboard.setFocus();
      }
    });

    if (simulation != null) {
      // The overlay is parented two levels above the content composite, so it can sit over the
      // frame. The flag tells it whether the simulation exposes ports.
      valueLabel = new DebugOptionsCanvas(contentComposite.getParent().getParent(),
                                          simulation,
                                          simulation.getPorts() != null);
    }
  }

  private void createMenu() {
    contextMenu = new Menu(contentComposite.getShell(), SWT.POP_UP);
    contentComposite.setMenu(contextMenu);
  }
  
  @Override
  public final Connector getConnector(String address) {
    return connectionManager.getConnector(address);
  }

  @Override
  public final ConnectorDrawer getChild(String name) {
    return connectionManager.getConnectorItem(name);
  }

  @Override
  public final Collection getChildren() {
    return connectionManager.getConnectorItems();
  }

  public final IEntity getEntity(String address) {
    return figure.getEntity(address);
  }

  public final Point findPoint(String address) {
    // Expects the implementation to carry a simulation adapter. The location comes from that
    // simulation description, not from the widget's position.
    ImplementationAdapter adapter = implementation.getImplementationAdapterByDomain("simulation");
    SimulationImplementationContent content = (SimulationImplementationContent) adapter.getContent();
    return content.getSimulationImplementation().getLocation(address);
  }

  public final AbstractNet getNet(String address) {
    return figure.getNet(address);
  }

  public final Session getSession() {
    return session;
  }

  public final ComponentEditPart getPanel() {
    return this;
  }

  @Override
  public final Point getSize() {
    return new Point(width, height);
  }

  /**
   * Ready when there is no simulation, or once the VM's application is set. initRuntime only
   * builds a netlist loader in those same cases.
   */
  public final boolean isReady() {
    if (simulation == null)
      return true;
    else if (simulation.application != null)
      return true;
    return false;
  }

  /**
   * Read the interface size from component description
   */
  private void readInterfaceSize() {
    if (component.hasInterface()) {
      Interface iface = component.getInterface();
      width = iface.getWidth();
      height = iface.getHeight();
    }
  }

  private void readDrawingHref() {
    // read image location; the last image shape wins
    if (component.hasDrawing() && component.getDrawing().hasShapeList()) {
      List shapeList = component.getDrawing().getShapeList();
      Iterator i = shapeList.iterator();
      while (i.hasNext()) {
        AbstractShape shape = (AbstractShape)i.next();
        if (shape instanceof velsato.util.drawing.shapes.Image) {
          AbstractShape image = (AbstractShape)shape;
          imageHref = ((velsato.util.drawing.shapes.Image)image).href;
          imageHref = imageHref.replace("\\", "/");
        }
      }
    }
  }

  public final void bindPort(NetPort netPort) {
    if (figure instanceof SimulationNetlistLoader)
      ((SimulationNetlistLoader)figure).setSoapNetPort(netPort);
  }

  public final void place(int x, int y) throws ComponentException {
    // The given point becomes the component's centre. For example, (100, 50) with a 40 by 20
    // interface puts the top-left at (80, 40).
    location = new Point(x - width / 2, y - height / 2);

    // Listeners must be attached before the overlay is positioned below, because attachListeners
    // creates valueLabel.
    attachListeners();

    frameComposite.setBackground(foregroundColor);
    frameComposite.setLocation(location);

    try {
      connectionManager =
          new ComponentInterface(this,
                                 component.getInterface(),
                                 iProperties);
    }
    catch (ComponentException ex) {
      String errmsg = resourceBundle.getString("component.load.error") +
          " \'" + label + "\'!";
      throw new ComponentException(errmsg,ex);
    }

    contentComposite.setLocation(borderWidth, borderWidth);
    setSize(new Point(width, height));

    if (valueLabel != null) {
      // Centres the overlay on the component. With location (80, 40), size 40 by 20 and a 30 by 10
      // overlay, it lands at (85, 45).
      int x1 = location.x + width/2 - valueLabel.getSize().x/2;
      int y1 = location.y + height/2 - valueLabel.getSize().y/2;
      valueLabel.setLocation(x1, y1);
      valueLabel.moveAbove(frameComposite);
    }
  }



  public final void startSimulation() throws ComponentException {
    // Instances are initialised before the VM launches, so the netlist is in place when the
    // simulation starts.
    figure.initInstances();
    if (simulation != null) {
      simulation.createLauncher();
      simulation.start();
    }
    active = true;
  }

  public final void initRuntime() throws ComponentException {
    if (valueLabel != null)
      valueLabel.setVisible(false);

    createMenu();

    if (simulation == null) {
      // Both loader kinds take the connector values from place. A simulated component whose
      // application is not yet set gets no loader here.
      figure = new NetlistLoader(this, implementation, connectionManager.values);
      figure.load();
    }
    else {
      if (simulation.application != null) {
        figure = new SimulationNetlistLoader(this, implementation, connectionManager.values);
        figure.load();
      }
    }
  }

  public final void stopSimulation() {
    // The guard makes repeated stops, or a stop with no prior start, return without any teardown.
    if (active == false)
      return;
    active = false;

    if (figure != null)
      figure.dispose();

    Collection c = getChildren();
    if (c != null) {
      Iterator i = c.iterator();
      ConnectorDrawer item;
      while (i.hasNext()) {
        // Each connector drawer is reset so no state from the finished run stays visible.
        item = (ConnectorDrawer)i.next();
        item.reset();
      }
    }

    if (simulation != null) {
      simulation.close();
      if (valueLabel != null)
        valueLabel.setVisible(true);
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
   */
  public Object getAdapter(Class adapter) {
    // A new property source wrapping this widget is returned on each request. Any other adapter
    // type gets null.
    if (adapter == IPropertySource.class)
      return new ItemPropertySource(this);

    return null;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return label + " '" + name + "'";
  }
}
