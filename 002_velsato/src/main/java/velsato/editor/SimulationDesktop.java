/*
 * Builds the simulation desktop view: a drawing canvas and its component collection in the left
 * pane and, unless only the editor is wanted, a detachable tab folder with project and event tabs
 * in the bottom pane. Pane weights and visibility are read from the session properties at
 * construction and written back whenever the left pane is resized. The start and stop menu actions
 * call startSimulation and stopSimulation. Starting brings up a connection manager and a
 * SimulationServerThread that polls it, then prepares the components; stopping tears all of this
 * down again. The simulationRunning flag guards the stop path, so teardown runs only after a start
 * has fully succeeded, and setElapsedTime shows the running clock in the status bar.
 */
package velsato.editor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.framework.view.AbstractView;
import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.Separator;
import velsato.framework.view.action.ViewMenu;
import velsato.framework.view.editors.FileMenu;
import velsato.framework.view.editors.IFileMenuMethods;
import velsato.framework.view.editors.action.AnimationActionItem;
import velsato.framework.widgets.AnimatedImage;
import velsato.ise.core.startup.SimulatorAdapter;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.session.Session;
import velsato.ise.framework.signal.SignalSoapRegistry;
import velsato.ise.framework.soap.NetPort;
import velsato.ise.framework.tabfolder.DetachableTabFolder;
import velsato.ise.framework.time.ElapsedTimeUpdater;
import velsato.ise.framework.time.IElapsedTimeUpdateReceiver;
import velsato.ise.framework.time.StopWatch;
import velsato.util.plugin.simulator.SimulatorEvent;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.project.Project;
import velsato.util.project.ProjectException;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The desktop is the IElapsedTimeUpdateReceiver handed to every ElapsedTimeUpdater, so timer ticks
 * arrive in setElapsedTime.
 */
public final class SimulationDesktop extends AbstractView implements
    IFileMenuMethods, IElapsedTimeUpdateReceiver
{

  private static Logger        logger;


  /**
   * These parent composites come from the view frame: the tab folder is built in the bottom one
   * and the drawing canvas in the left one.
   */
  private Composite            bottomComposite;
  private Composite            leftComposite;
  private DetachableTabFolder  tabFolder;

  /**
   * This event tab is registered with ListenerRegistry, the registry that receives the start and
   * stop LogEvents; it stays null when the desktop is built editor-only.
   */
  private EventTab             tabContent;

  /** Session */
  private Session              session;

  /**
   * Disabled by default; startSimulation returns at once while this action is disabled, so its
   * enabled state doubles as the start guard.
   */
  private ActionItem           startAction;

  /**
   * Enabled only after a successful start, and disabled again in stopSimulation.
   */
  private ActionItem           stopAction;

  /**
   * Toggle action whose selected state shows or hides the bottom console pane.
   */
  private ActionItem           consoleAction;

  /**
   * The four weights mirror the frame's splits; the resize listener refreshes them and stores them
   * in the session properties under weightLeft, weightRight, weightTop and weightBottom.
   */
  private int                  leftWeight;

  private int                  rightWeight;

  private int                  topWeight;

  private int                  bottomWeight;

  /**
   * The session's own properties, where the layout keys are kept; this is a different object from
   * desktopProperties.
   */
  private Properties           sessionProperties;

  /**
   * Last known console visibility, persisted under the bottomVisible key.
   */
  private boolean              bottomVisible;

  /** Flag indicating whether the right pane is visible */
  private boolean              rightVisible        = false;

  /**
   * Set only at the very end of a successful startSimulation and cleared in stopSimulation;
   * stopServer and stopSimulation do nothing while it is false.
   */
  private boolean              simulationRunning   = false;

  /**
   * The server thread looks components up here by the external ID of each newly reported port.
   */
  public ComponentCollection   simulationControl;

  public DrawingCanvas         editorArea;

  /**
   * Supplies the editor menu, and starts, refreshes, restores and disposes the probes as the
   * desktop changes mode.
   */
  private ProbeManager         menuController;

  /**
   * May be null; every use is null-checked before start, stop and pressed events are fired on it.
   */
  private SimulatorAdapter     simulatorAdapter;

  /**
   * Each startServer call creates a new manager here, and the server thread polls it for newly
   * reported nodes.
   */
  private SoapConnectionManager        connectionManager;

  /**
   * Thread that binds incoming ports to components; it is stopped through requestStop, never
   * interrupted.
   */
  private SimulationServerThread        serverThread;

  /**
   * Stays null when the animated logo resource is missing, so every use checks for null first.
   */
  private AnimationActionItem  logoAction;

  private AnimatedImage        logoImage;

  /**
   * Built from the properties passed to the constructor and shared with the probe manager and both
   * tabs; it also holds the open.projects list.
   */
  private Properties           desktopProperties;

  /**
   * Field initializers run after the super constructor, which is why m_resourceBundle is already
   * available here; a bundle value "Time" yields the prefix "Time: ".
   */
  private final String         timeLabel           = m_resourceBundle
                                                                     .getString("simulation.time")
                                                                   + ": ";

  /** Updater for the displayed elapsed simulation time */
  private ElapsedTimeUpdater   elapsedTimeUpdater;

  /**
   * Creates the class logger once, before any constructor logs the start banner.
   */
  static
  {
    logger = LoggerFactory.createLogger("Desktop");
  }


  /**
   * Creates the desktop with its sub-frames.
   */
  public SimulationDesktop(IViewFrame frame, IProperties sessionProperties,
      Session session, SimulatorAdapter simulatorAdapter,
      boolean editorOnly)
  {
    super(frame, sessionProperties);

    desktopProperties = new Properties(sessionProperties);

    this.simulatorAdapter = simulatorAdapter;
    // The server thread later builds replacement updaters from this one's receiver and interval.
    elapsedTimeUpdater = new ElapsedTimeUpdater(this);

    this.session = session;
    // Layout keys go to the session's properties, not to the sessionProperties argument that the
    // desktop properties are built from.
    this.sessionProperties = session.getProperties();

    bottomComposite = (Composite) m_frame.getBottom();
    leftComposite = (Composite) m_frame.getLeft();
    leftComposite.addControlListener(new ControlAdapter()
    {

      public final void controlResized(ControlEvent e)
      {
        // Reads the current splits back from the frame: index 0 is the first pane and index 1 the
        // second, so a 70/30 split stores weightLeft 70 and weightRight 30.
        int[] horizontalWeights = getLeftFrame(SimulationDesktop.this)
          .getHorizontalWeights();
        leftWeight = horizontalWeights[0];
        rightWeight = horizontalWeights[1];

        int[] verticalWeights = getRightFrame(
          SimulationDesktop.this).getVerticalWeights();
        topWeight = verticalWeights[0];
        bottomWeight = verticalWeights[1];

        getSessionProperties(SimulationDesktop.this).putInt("weightLeft",
          getLeftWeight(SimulationDesktop.this));
        getSessionProperties(SimulationDesktop.this).putInt("weightRight",
          getRightWeight(SimulationDesktop.this));

        getSessionProperties(SimulationDesktop.this).putInt("weightTop",
          getTopWeight(SimulationDesktop.this));
        getSessionProperties(SimulationDesktop.this).putInt("weightBottom",
          getBottomWeight(SimulationDesktop.this));

        // Visibility is read back from the frame together with the weights, so the next start
        // restores the panes as the user left them.
        bottomVisible = getBottomFrame(SimulationDesktop.this)
          .isBottomVisible();
        rightVisible = getRightPaneFrame(SimulationDesktop.this)
          .isRightVisible();

        getSessionProperties(SimulationDesktop.this).putBoolean("bottomVisible",
          isBottomVisible(SimulationDesktop.this));
        getSessionProperties(SimulationDesktop.this).putBoolean("rightVisible",
          isRightVisible(SimulationDesktop.this));
      }
    });

    // Restores the stored weights, falling back to an 80/20 split when the session has none.
    leftWeight = this.sessionProperties.getInt("weightLeft", 80);
    rightWeight = this.sessionProperties.getInt("weightRight", 20);

    topWeight = this.sessionProperties.getInt("weightTop", 80);
    bottomWeight = this.sessionProperties.getInt("weightBottom", 20);

    // Only the top/bottom split is applied to the frame here.
    m_frame.setVerticalWeights(topWeight, bottomWeight);

    bottomVisible = this.sessionProperties.getBoolean("bottomVisible", true);
    // restore the stored console visibility
    m_frame.setBottomVisible(bottomVisible);
    // Keeps the console toggle's checked state in step with the restored visibility.
    consoleAction.setSelected(bottomVisible);

    // the right pane is hidden by default
    m_frame.setRightVisible(false);

    // The canvas is built first because the component collection and the probe manager both take
    // it as their base.
    editorArea = new DrawingCanvas(this, leftComposite);

    simulationControl = new ComponentCollection(editorArea);

    menuController = new ProbeManager(editorArea, simulationControl, desktopProperties);
    // The canvas receives both handlers before the probe menu is added to the editor menus.
    editorArea.setHandlers(simulationControl, menuController);
    addEditorMenu(menuController.createMenu());

    // Editor-only mode builds no tabs and hides the bottom pane, overriding the visibility
    // restored above; tabFolder and tabContent then stay null.
    if (!editorOnly)
    {
      createTabs();
    }
    else
    {
      m_frame.setBottomVisible(false);
    }

    logger.info("VelsaTo/ISE");
    logger.info("");
  }

  private void createTabs()
  {

    tabFolder = new DetachableTabFolder(this, bottomComposite);
    // The folder is registered with the session as well as kept in a field.
    session.setTabFolder(tabFolder);

    ProjectTab projectTab = new ProjectTab(tabFolder, desktopProperties);
    projectTab.open();

    tabContent = new EventTab(tabFolder, desktopProperties);

    // Registers the event tab with the same global registry that startSimulation and
    // stopSimulation post their LogEvents to.
    ListenerRegistry.getInstance().addListener(tabContent);

    tabContent.open();

    // The project tab is selected even though the event tab was opened after it.
    tabFolder.select(projectTab);
  }


  /** Returns the image loader for the desktop images */
  private static ImageLoader desktopImageLoader()
  {
    return ImageLoaderFactory
      .getImageLoader("velsato.ise.core.desktop");
  }


  /** Creates the menu and the actions */
  public final void createMenu()
  {
    // get file menu
    ViewMenu fileMenu = (ViewMenu) findActionItem("menu.file");

    // remove menu items concerning file operations
    fileMenu.removeAction("menu.close");
    // Together with the close entry removed above, this drops new, open, save and print from the
    // inherited file menu.
    fileMenu.removeAction("menu.new");
    fileMenu.removeAction("menu.open");
    fileMenu.removeAction("menu.save");
    fileMenu.removeAction("menu.print");

    ViewMenu startMenu = new ViewMenu("start.menu");
    addEditorMenu(startMenu);

    // create start menu
    // the start action is disabled by default

    startAction = new ActionItem("menu.start", null, "sim_start.gif")
    {
      // Fires the start-pressed event first, then starts only while the frame is still undisposed;
      // startSimulation itself returns at once unless this action is enabled.
      public final void run()
      {
        if (getSimulatorAdapter(SimulationDesktop.this) != null)
        {
          getSimulatorAdapter(SimulationDesktop.this).fireSimulatorEvent(
            SimulatorEvent.Type.SIMULATION_START_PRESSED);
        }

        if (!getDesktopFrame(SimulationDesktop.this).isDisposed())
        {
          startSimulation();
        }
      }
    };

    startAction.setActivatedIcon("sim_start_highlight.gif");
    startAction.addLocation(4);
    // Stays disabled until setStartEnabled(true) is called, so pressing start does nothing before
    // then.
    startAction.setEnabled(false);
    startMenu.addAction(startAction);

    // create stop menu
    stopAction = new ActionItem("menu.stop", null, "sim_stop.gif")
    {
      // Fires the stop-pressed event, then stops; stopSimulation does nothing when no simulation
      // is running.
      public final void run()
      {

        if (getSimulatorAdapter(SimulationDesktop.this) != null)
        {
          getSimulatorAdapter(SimulationDesktop.this).fireSimulatorEvent(
            SimulatorEvent.Type.SIMULATION_STOP_PRESSED);
        }

        stopSimulation();
      }
    };

    stopAction.setActivatedIcon("sim_stop_highlight.gif");
    stopAction.addLocation(4);
    // Becomes enabled only once a start has succeeded.
    stopAction.setEnabled(false);
    startMenu.addAction(stopAction);

    startMenu.addAction(new Separator(4));

    // create show console
    consoleAction = new ActionItem("menu.consolepanel", 2,
      "icon_console.gif")
    {
      // Reads the toggle's new selected state and shows or hides the bottom pane to match.
      public final void run()
      {
        getTopFrame(SimulationDesktop.this).setBottomVisible(
          getConsoleAction(SimulationDesktop.this).isSelected());
      }
    };
    consoleAction.addLocation(4);
    startMenu.addAction(consoleAction);

    // A missing resource yields null, and the logo action is then simply never created.
    InputStream animin = m_imageLoader.getInputStream("velsato_logo_anim.gif");
    if (animin != null)
    {
      logoImage = new AnimatedImage(Display.getDefault(), animin);
      // The logo stays still until a simulation starts.
      logoImage.stop();

      logoAction = new AnimationActionItem("")
      {

        // Opens the project web page in a browser chosen from the os.name property; any failure on
        // any platform is discarded in the catch below.
        public final void run()
        {
          String os = System.getProperty("os.name");
          try
          {
            String url = "www.simulator-home.example";
            if (os.startsWith("Mac OS"))
            {
              Class fileMgr = Class.forName("com.apple.eio.FileManager");
              // Looks up the static openURL(String) method and invokes it with a null target,
              // which works because the method is static.
              Method openURL = fileMgr.getDeclaredMethod("openURL",
                new Class[] { String.class });
              openURL.invoke(null, new Object[] { url });
            }
            else if (os.startsWith("Windows"))
            {
              // Passes the address to the system's URL protocol handler.
              Runtime.getRuntime().exec(
                "rundll32 url.dll,FileProtocolHandler " + url);
            }
            else
            { // assume Unix or Linux
              String[] browsers = { "firefox", "opera", "konqueror",
                  "epiphany", "mozilla", "netscape" };
              String browser = null;
              // Stops at the first browser for which `which` exits with status 0; with only opera
              // installed, firefox fails the check and opera is used.
              for (int count = 0; (count < browsers.length)
                  && (browser == null); count++)
                if (Runtime.getRuntime().exec(
                  new String[] { "which", browsers[count] }).waitFor() == 0)
                  browser = browsers[count];
              // When no browser is found, the exception is swallowed by the catch below, so the
              // click has no effect.
              if (browser == null)
                throw new Exception("Could not find web browser");
              else
                Runtime.getRuntime().exec(new String[] { browser, url });
            }
          }
          catch (Exception e)
          {
            // the browser could not be started
          }
        }
      };
      logoAction.setToolTipText("www.simulator-home.example");
      logoAction.addLocation(8);
      logoAction.setAnimatedImage(logoImage);
      logoAction.setBackgroundColor(Display.getDefault().getSystemColor(
        SWT.COLOR_WIDGET_BACKGROUND));
      startMenu.addAction(logoAction);
    }
  }


  @Override
  public final void createMenuInternal()
  {
    // Builds the inherited menus first, then inserts a FileMenu bound to this view at position 0.
    super.createMenuInternal();
    insertEditorMenu(new FileMenu(this), 0);
  }


  public final ResourceBundle createResourceBundle()
  {
    return ResourceBundleFactory.getResourceBundle("velsato.ise")
      .getRealResourceBundle();
  }


  /**
   * Stops any running simulation before disposing the frame, and always reports that exit may go
   * ahead.
   */
  public final boolean exit()
  {
    stopSimulation();
    if ((m_frame != null) && (!m_frame.isDisposed()))
    {
      m_frame.dispose();
    }
    return true;
  }


  /**
   * Rebuilds projects from the XML paths stored under open.projects. Returns null when no list is
   * stored, and an empty list when every path fails to load.
   */
  public final List loadOpenProjects()
  {

    // recover projects from the desktop properties
    List openProjectPaths = desktopProperties.getList("open.projects", null);
    if (openProjectPaths != null)
    {
      List openProjects = new ArrayList();

      for (Iterator it = openProjectPaths.iterator(); it.hasNext();)
      {
        String xmlFilePath = (String) it.next();
        Project project;

        // A path that cannot be loaded is printed with its stack trace and skipped, so the
        // remaining projects still load.
        try
        {
          project = new Project();
          project.loadFromXmlFile(xmlFilePath);
          openProjects.add(project);
        }
        catch (FileNotFoundException e)
        {
          e.printStackTrace();
        }
        catch (ProjectException e)
        {
          e.printStackTrace();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }

      return openProjects;
    }

    return null;
  }


  public final boolean save()
  {
    return false;
  }


  public final void switchToEditing()
  {
    stopSimulation();
    menuController.refreshProbes();
  }


  public final void showSimulation()
  {
    menuController.startProbes();
  }


  /**
   * Sets the vertical split to 0/100 without touching topWeight and bottomWeight, so restoreLayout
   * can reapply the stored split.
   */
  public final void maximizeEditor()
  {
    m_frame.setRightVisible(false);
    m_frame.setVerticalWeights(0, 100);
    menuController.refreshProbes();
  }


  public final void restoreLayout()
  {
    m_frame.setVerticalWeights(topWeight, bottomWeight);
    menuController.startProbes();
  }


  public final void onViewEvent(ViewEvent e)
  {}


  public final void setStartEnabled(boolean isEnabled)
  {
    startAction.setEnabled(isEnabled);
  }


  /**
   * Performs the steps and checks needed to start a new simulation, e.g. starting the server and
   * initializing the components for the simulation.
   */
  public final void startSimulation()
  {

    // Returns silently while the start action is disabled, which covers both a running simulation
    // and a start that was never enabled.
    if (!startAction.isEnabled())
    {
      return;
    }

    if (simulatorAdapter != null)
    {
      simulatorAdapter.fireSimulatorEvent(SimulatorEvent.Type.SIMULATION_START);
    }

    logger.info(m_resourceBundle.getString("simulation.start") + "...");

    // Nothing else is prepared if the port cannot be bound; the actions and the running flag stay
    // as they were.
    boolean successful = startServer();
    if (!successful)
    {
      return;
    }

    // success so far, try to configure system
    try
    {
      // Components are prepared and probes restored only after the server thread is already
      // polling for new nodes.
      editorArea.focusAndRefresh();
      simulationControl.prepareAndStart();
      menuController.restoreProbes();
    }
    catch (ComponentException e)
    {
    	// Logs the failure and then one indented "caused by" line per nested cause; an exception
    	// wrapping two causes gives three fatal lines.
    	Throwable current = e;
      logger.fatal(current.getMessage());
      while (null != current.getCause())
      {
        current = current.getCause();
        logger.fatal("\t" + m_resourceBundle.getString("caused.by") + ": "
          + current.getMessage());
      }

      // The server is torn down by hand here, because stopServer would skip it while
      // simulationRunning is still false.
      if (serverThread != null)
      {
        serverThread.requestStop();
      }

      if (connectionManager != null)
      {
        try
        {
          connectionManager.closeAll();
        }
        catch (ConfigException e1)
        {
          e1.printStackTrace();
        }
      }
      return;
    }

    stopAction.setEnabled(true);
    startAction.setEnabled(false);

    // The start event is logged with elapsed time 0; the stop event carries the StopWatch time.
    ListenerRegistry.getInstance().add(
      new LogEvent("Start", "", Severity.START, 0, m_resourceBundle
        .getString("event.start")));

    simulationRunning = true;

    // start animation logo
    if (logoAction != null)
    {
      logoAction.start();
    }
  }


  /**
   * Takes the next free port at or after the session's current one, stores it back in the session,
   * opens a manager with DIME attachments on it, and only then starts the polling thread. A
   * ConfigException logs three port error lines and yields false.
   */
  private boolean startServer()
  {
    // try and start http server
    try
    {
      session.setServerPort(session.getNextFreePort(session.getServerPort()));
      logger.info("  " + m_resourceBundle.getString("simulation.port") + ": "
        + session.getServerPort());

      // initialize and start server
      connectionManager = new ContextComponent(NetPort.class,
          session.getServerPort(), SignalSoapRegistry.soapFactory);
      connectionManager.attachmentFormat = AttachmentFormat.DIME;

      serverThread = new SimulationServerThread(this);
      serverThread.start();
    }
    catch (ConfigException e)
    {
      logger.fatal(m_resourceBundle.getString("simulation.port.error1"));
      logger.fatal(m_resourceBundle.getString("simulation.port.error2")
        + " " + session.getServerPort());
      logger.fatal(m_resourceBundle.getString("simulation.port.error3"));
      return false;
    }

    return true;
  }


  private void stopServer()
  {
    // Only acts after a completed start; the failure path in startSimulation does its own
    // teardown.
    if (simulationRunning)
    {
      if (serverThread != null)
      {
        serverThread.requestStop();
      }

      if (connectionManager != null)
      {
        try
        {
          connectionManager.closeAll();
        }
        catch (ConfigException e)
        {
          e.printStackTrace();
        }
      }
    }
  }


  public final void stopSimulation()
  {

    // Teardown order: fire the stop event, swap the action states, dispose the components, reset
    // the canvas and probes, stop the server and timer, then log the stop.
    if (simulationRunning)
    {
      if (simulatorAdapter != null)
      {
        simulatorAdapter.fireSimulatorEvent(SimulatorEvent.Type.SIMULATION_STOP);
      }

      editorArea.canvas.setFocus();

      startAction.setEnabled(true);
      stopAction.setEnabled(false);

      logger.info(m_resourceBundle.getString("simulation.stop") + "...");

      simulationControl.disposeAll();

      editorArea.resetItems();
      menuController.disposeProbes();

      stopServer();

      // Pauses the clock display; the server thread starts a new updater on the next bind.
      elapsedTimeUpdater.hold();

      simulationRunning = false;
      ListenerRegistry.getInstance().add(
        new LogEvent("Stop", "", Severity.STOP, StopWatch.getElapsedTime(),
          m_resourceBundle.getString("event.stop")));

      // stop animated logo
      if (logoAction != null)
      {
        logoAction.stop();
      }
    }
  }


  /**
   * Shows the time label followed by the StopWatch-formatted time in the status bar.
   */
  public final void setElapsedTime(long currentTime)
  {
    showStatusMessage(timeLabel + StopWatch.nanosecsToTimeString(currentTime));
  }


  public final void createStatusBar()
  {
  }


  public final String toString()
  {
    return "SimulationDesktop";
  }


  public final boolean update()
  {
    return true;
  }


  public final void print()
  {
  }


  public final velsato.util.resource.ImageLoader createImageLoader()
  {
    return desktopImageLoader();
  }


  public final void cleanup()
  {}


  /** Accessor methods for inner classes of this class */
  public static IViewFrame getLeftFrame(SimulationDesktop sd)
  {
    // Every frame accessor in this class returns the same m_frame; the names only tell which pane
    // the caller means.
    return sd.m_frame;
  }


  public static int setLeftWeight(SimulationDesktop sd, int i)
  {
    // Each setter returns the value it assigns.
    return sd.leftWeight = i;
  }


  public static int setRightWeight(SimulationDesktop sd, int i)
  {
    return sd.rightWeight = i;
  }


  public static IViewFrame getRightFrame(SimulationDesktop sd)
  {
    return sd.m_frame;
  }


  public static int setTopWeight(SimulationDesktop sd, int i)
  {
    return sd.topWeight = i;
  }


  public static int setBottomWeight(SimulationDesktop sd, int i)
  {
    return sd.bottomWeight = i;
  }


  public static int getLeftWeight(SimulationDesktop sd)
  {
    return sd.leftWeight;
  }


  public static Properties getSessionProperties(SimulationDesktop sd)
  {
    return sd.sessionProperties;
  }


  public static int getRightWeight(SimulationDesktop sd)
  {
    return sd.rightWeight;
  }


  public static int getTopWeight(SimulationDesktop sd)
  {
    return sd.topWeight;
  }


  public static int getBottomWeight(SimulationDesktop sd)
  {
    return sd.bottomWeight;
  }


  public static boolean setBottomVisible(SimulationDesktop sd, boolean b)
  {
    return sd.bottomVisible = b;
  }


  public static IViewFrame getBottomFrame(SimulationDesktop sd)
  {
    return sd.m_frame;
  }


  public static boolean setRightVisible(SimulationDesktop sd, boolean b)
  {
    return sd.rightVisible = b;
  }


  public static IViewFrame getRightPaneFrame(SimulationDesktop sd)
  {
    return sd.m_frame;
  }


  public static boolean isBottomVisible(SimulationDesktop sd)
  {
    return sd.bottomVisible;
  }


  public static boolean isRightVisible(SimulationDesktop sd)
  {
    return sd.rightVisible;
  }


  public static SimulatorAdapter getSimulatorAdapter(SimulationDesktop sd)
  {
    return sd.simulatorAdapter;
  }


  public static IViewFrame getDesktopFrame(SimulationDesktop sd)
  {
    return sd.m_frame;
  }


  public static ActionItem getConsoleAction(SimulationDesktop sd)
  {
    return sd.consoleAction;
  }


  public static IViewFrame getTopFrame(SimulationDesktop sd)
  {
    return sd.m_frame;
  }


  public static SoapConnectionManager getConnectionManager(SimulationDesktop sd)
  {
    // Returns the manager created by the latest startServer call; the server thread reads it on
    // every poll.
    return sd.connectionManager;
  }


  public static ComponentCollection getSimulationControl(SimulationDesktop sd)
  {
    return sd.simulationControl;
  }


  public static ElapsedTimeUpdater getElapsedTimeUpdater(SimulationDesktop sd)
  {
    return sd.elapsedTimeUpdater;
  }


  public static ElapsedTimeUpdater setElapsedTimeUpdater(SimulationDesktop sd,
      ElapsedTimeUpdater ru)
  {
    // The server thread swaps in a fresh updater here each time a component binds, right after
    // StopWatch.start.
    return sd.elapsedTimeUpdater = ru;
  }
}
