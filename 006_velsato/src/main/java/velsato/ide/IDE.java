/*
 * Runs the application's main window: main works out the home and library directories from where
 * this class was loaded, then the constructor builds the JFace window, checks key files and
 * required directories, loads projects behind a progress dialog and runs the SWT event loop until
 * the shell is disposed, then ends the process. createContents places three panel owners in two
 * sash forms, with the project and main owners stacked on the left and the editor owner on the
 * right, and each owner shows one TabFolderPanel at a time through a StackLayout. Window position
 * and size, sash weights, cool bar layout and the maximized panel are written to IdeSettings
 * properties by listeners and read back at startup. Status line, warning and working-monitor calls
 * may come from any thread and are moved onto the UI thread.
 */
package velsato.ide;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import velsato.framework.frame.StatusBarItem;
import velsato.framework.widgets.dialogs.GdiMonitor;
import velsato.framework.widgets.dialogs.MultiMessageDialog;
import velsato.util.display.IWorkingMonitor;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.view.IItemChangedListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.ItemChangedEvent;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class IDE extends ApplicationWindow implements IdeFrame, IWorkingMonitor
{

  /**
   * Display strings for the whole window; assigned in the static block so static members and the
   * constructor can read it.
   */
  public static final ResourceBundle resourceBundle;

  /**
   * Assigned in the constructor; reportError and the event loop use it, so they rely on the
   * constructor having reached that point.
   */
  private static Log log;

  /**
   * The actions are built in createActions and placed into menus by createMenuManager, so they
   * must exist before addMenuBar runs.
   */
  private Action helpAction;

  private Action projectAction;

  private Action extrasAction;

  private Action toolsAction;

  private Action exitAction;

  private Action extrasAction2;

  private Action extrasAction3;

  /**
   * Created in the constructor before projects load; confirmExit calls closeWorkspace on it, so
   * requestClose and restart need it set.
   */
  public IdeManager startupManager;

  /**
   * Shown while projects load and registered as the current progress bar; closed once the shell
   * has been laid out.
   */
  private AboutDialog progressDialog;

  /**
   * Receives every message passed to showMessages.
   */
  private MultiMessageDialog messageDialog;

  /**
   * Set in createContents; its handler casts event.widget to TabFolderPanel, so it may be
   * registered only on such panels.
   */
  public Listener activationListener;

  /**
   * Vertical sash holding the project and main panel owners; it is itself the first child of the
   * outer sash.
   */
  private SashForm innerSash;

  /**
   * Horizontal sash holding the inner sash and the editor owner; it also carries the three owners
   * as data under "project", "main" and "editor".
   */
  private SashForm outerSash;

  /**
   * Appended to the title by buildTitle; null gives the bare title.
   */
  private String subtitle;

  /**
   * The status line's progress monitor. JFace ends a task only through the monitor object that
   * began it, so the working monitor is started and stopped through this one.
   */
  private IProgressMonitor statusMonitor;

  /**
   * Area 1 in createPanel, removePanel and setPanelVisible; bit 1 of the activation state.
   */
  private PanelOwner projectPanel;

  /**
   * Area 2 in createPanel, removePanel and setPanelVisible; bit 2 of the activation state.
   */
  private PanelOwner mainPanel;

  /**
   * Area 4 in createPanel, removePanel and setPanelVisible; bit 4 of the activation state; the
   * only owner that sets hideIfEmpty.
   */
  private PanelOwner editorPanel;

  /*-----------------------------------------------------------------------*/
  static
  /*-----------------------------------------------------------------------*/
  {
    resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide");
  }

  /**
   * Must stay above the image fields: static initializers run in textual order, so moving it below
   * them would leave it null when they load.
   */
  private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide");

  /**
   * Shared images, loaded once when the class is initialized.
   */
  public static Image arrowLeft = imageLoader.getImage("arrow_left.gif");

  public static Image arrowLeftHighlight = imageLoader.getImage("arrow_left_highlight.gif");

  public static Image arrowRight = imageLoader.getImage("arrow_right.gif");

  public static Image arrowRightHighlight = imageLoader.getImage("arrow_right_highlight.gif");

  public static Image collapseAll = imageLoader.getImage("collapse_all.gif");

  public static Image expandAll = imageLoader.getImage("expand_all.gif");

  /**
   * Returns true only when the devicelib, profiles, plugin and icon directories all exist; the
   * checks run in that order and stop at the first one missing.
   */
  public static boolean hasRequiredFiles()
  {
    File deviceFile;
    File profileFile;
    File pluginFile;
    File iconFile;
    final String deviceDirectory = Directories.getPath("devicelib");
    deviceFile = new File(deviceDirectory);
    if (deviceFile.exists())
    {
      profileFile = new File(Directories.getPath("profiles"));
      if (profileFile.exists())
      {
        pluginFile = new File(Directories.getPath("plugin"));
        if (pluginFile.exists())
        {
          iconFile = new File(Directories.getPath("icon"));
          if (iconFile.exists()) return true;
        }
      }
    }
    return false;
  }

  /**
   * @param args - command line arguments
   */
  public IDE(final String[] args)
  {
    // No parent shell, so this is a top-level window.
    super(null);

    try
    {
      // With debug logging on the root logger, a Display with resource tracking is created before
      // anything calls Display.getDefault, so it becomes the default display used below, and a
      // GdiMonitor is opened on it. Any failure here is printed and startup goes on.
      final Log l = LogFactory.getLog("");
      if (l.isDebugEnabled())
      {
        DeviceData data = new DeviceData();
        data.tracking = true;
        new Display(data);
        GdiMonitor gm = new GdiMonitor();
        gm.open();
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    // Stays false unless loadProjects reports a loaded workspace; decides whether the welcome
    // dialog appears.
    boolean loadedWorkspace = false;
    Display display = Display.getDefault();
    try
    {
      log = LogFactory.getLog("velsato.ide.IDE");
      if (log instanceof Log4JLogger)
      {
        final Logger newUtilLogger = org.apache.log4j.Logger.getLogger("velsato.util");
        // Events logged under "velsato.util" do not also go to the parent loggers' appenders.
        // This is set only when commons-logging is backed by Log4J.
        newUtilLogger.setAdditivity(false);
      }
      // Order matters: JFace builds the menu manager inside addMenuBar through createMenuManager,
      // which adds these actions. Status line, menu bar and cool bar must all be requested before
      // create(), which builds the shell and calls createContents.
      createActions();
      addStatusLine();
      addMenuBar();
      addCoolBar(SWT.FLAT);
      // The icon name comes from the bundle; the window default image is set only if the loader
      // finds it.
      Image defaultImage = imageLoader.getImage(IDE.resourceBundle.getString("ide.icon"));

      if (defaultImage != null)
      {
        setDefaultImage(defaultImage);
      }
      create();
      // Taken after create() so the status line exists; startWorkingMonitor and stopWorkingMonitor
      // work through it.
      statusMonitor = getStatusLineManager().getProgressMonitor();

      messageDialog = new MultiMessageDialog(getShell());
      // Created before the checks below because the cancel branch calls requestClose, which
      // reaches closeWorkspace on this manager.
      startupManager = new IdeManager();
      startupManager.setProperties(IdeSettings.getProperties());
      startupManager.shell = getShell();
      final CoolBar toolBar = getCoolBarManager().getControl();

      // Additional startup stuff...
      // 1. check for license keys
      checkLicenseKeys();

      // 2. check for critical files
      if (!hasRequiredFiles())
      {
        // On first use (a required directory missing) an information dialog is followed by a
        // PathDialog; if that is not confirmed, requestClose runs and the constructor returns
        // without opening the window or running the event loop.
        MessageDialog.openInformation(this.getShell(), resourceBundle.getString("headline.welcome"),
            resourceBundle.getString("message.first.use"));
        PathDialog pathDialog = new PathDialog(this.getShell());
        if (!pathDialog.showDialog())
        {
          requestClose();
          return;
        }
      }

      // Registered as the current progress bar so progress reported through ProgressBarManager
      // during loading reaches it; this window serves as the working monitor.
      progressDialog = new AboutDialog(getShell(), false);
      progressDialog.open();

      ProgressBarManager.setCurrentProgressBar(progressDialog);
      ProgressBarManager.setCurrentWorkingMonitor(this);

      startupManager.setWorkbench(this);

      // Command-line arguments become the project list; with none it stays null and loadProjects
      // decides what to open.
      List projectList = null;
      if (args != null && args.length > 0)
      {
        projectList = Arrays.asList(args);
      }

      loadedWorkspace = startupManager.loadProjects(progressDialog, projectList);
      // The saved value is one of the outer sash's data keys, so getData returns that panel owner;
      // a missing or unknown key gives null, which unmaximizes and applies the hidden flags.
      final String maximizedPanel = IdeSettings.getProperties().get("ide.maximized", null);
      if (maximizedPanel != null)
      {
        toggleMaximized((Composite) outerSash.getData(maximizedPanel));
      }
      else
      {
        toggleMaximized(null);
      }

      // Cleared so later progress reports no longer go to the dialog, which is closed further
      // down.
      ProgressBarManager.setCurrentProgressBar(null);

      // listener for cool bar layout...
      final ControlListener toolbarLayoutListener = new ControlListener()
      {
        public final void controlResized(ControlEvent e)
        {

        }

        public final void controlMoved(ControlEvent e)
        {
          final int[] order = toolBar.getItemOrder();
          // Save order...
          IdeSettings.getProperties().putList("ide.toolbar.orders", toList(order));
          // Save wrap indices...
          final int[] wraps = toolBar.getWrapIndices();
          IdeSettings.getProperties().putList("ide.toolbar.wraps", toList(wraps));
          // transfer layout
          final Point[] sizes = toolBar.getItemSizes();
          // Each Point is flattened into x then y, with the index advanced twice per pass.
          // Example: sizes (120,24),(80,24) give i=0 adds 120, i=1 adds 24, i=2 adds 80, i=3 adds
          // 24, so [120,24,80,24], which restoreToolbarLayout reads back in pairs.
          List<Integer> l = new ArrayList<Integer>();
          for (int i = 0; i < sizes.length * 2; i++)
          {
            l.add(sizes[i / 2].x);
            i++;
            l.add(sizes[i / 2].y);
          }
          IdeSettings.getProperties().putList("ide.toolbar.sizes", l);
          // Lays the shell out again so the window follows the cool bar's new arrangement.
          getShell().layout();
        }
      };
      toolBar.addControlListener(toolbarLayoutListener);
      // Item controls get the listener too, so moving a single item is also saved.
      final Control[] children = toolBar.getChildren();
      for (int i = 0; i < children.length; i++)
      {
        children[i].addControlListener(toolbarLayoutListener);
      }

      // Applies the layout saved by the listener above from an earlier session.
      restoreToolbarLayout(toolBar);

      // Window.open returns at once unless blockOnOpen is set, which it is not here; the loop
      // below keeps the window alive.
      open();
    }
    catch (Throwable e)
    {
      // Any failure during setup clears the saved project history so the next start does not
      // reopen the same projects, shows the error, disposes the display and ends the process with
      // status 0.
      try
      {
        // Remove possibly defunct projects.
        IdeSettings.getProperties().putList("ide.project.history", null);
      }
      catch (Throwable et)
      {
        // Suppress
      }
      // The failure may come before create(), and the error dialog needs a parent shell.
      if (getShell() == null)
      {
        create();
      }
      final velsato.framework.widgets.dialogs.MessageDialog dialog = new velsato.framework.widgets.dialogs.MessageDialog(
          getShell(), SWT.ICON_ERROR | SWT.OK);
      dialog.setText(resourceBundle.getString("headline.error"));
      dialog.setMessage(resourceBundle.getString("error.on.startup"), e);
      dialog.open();
      try
      {
        display.dispose();
      }
      catch (final Exception ex)
      {
        // Suppress
      }
      System.exit(0);
      return;
    }

    // Listeners are added only after a successful open; the failure path above never reaches here.
    final Shell shell = getShell();
    shell.addShellListener(new ShellAdapter()
    {
      // Recorded on deactivation: true when this window was the display's only shell then.
      // startupManager.setActivated(true) runs on activation only when it is true, so returning
      // focus from one of this display's dialogs does not trigger it, while returning from another
      // application does. It starts false, so the first activation does nothing.
      public boolean soleShell;

      public final void shellActivated(final ShellEvent event)
      {
        if (IDE.this.startupManager != null && soleShell)
        {
          IDE.this.startupManager.setActivated(true);
        }
      }

      public final void shellDeactivated(ShellEvent e)
      {
        soleShell = Display.getDefault().getShells().length == 1;
      }

      // Closing the window goes through requestClose, which may refuse; canHandleShellCloseEvent
      // returns false so JFace does not close the window itself.
      public final void shellClosed(ShellEvent e)
      {
        IDE.this.requestClose();
      }
    });

    // Painting is held off while layout, closing the progress dialog and setting focus happen, so
    // the window repaints once.
    shell.setRedraw(false);
    shell.layout();

    progressDialog.close();
    projectPanel.setFocus();

    // Repaint
    shell.setRedraw(true);

    // No workspace loaded: show the welcome dialog
    if (!loadedWorkspace)
    {
      // Shown only when loadProjects returned false, using the manager's perspective.
      WelcomeDialog welcomeDialog = new WelcomeDialog(shell, startupManager.perspective);
      welcomeDialog.open();
    }

    // Runs until the shell is disposed by requestClose or restart. SWTExceptions are reported only
    // with debug logging on, any other throwable always; in both cases the loop keeps going.
    while (!shell.isDisposed())
    {
      try
      {
        if (!display.readAndDispatch())
        {
          display.sleep();
        }
      }
      catch (SWTException e)
      {
        if (log.isDebugEnabled())
        {
          reportError(e);
        }
      }
      catch (Throwable e)
      {
        reportError(e);
      }
    }
    // After the loop the display is disposed and System.exit ends the process, including any
    // threads still running.
    Display.getCurrent().dispose();
    System.exit(0);
  }

  /**
   * The keys directory is scanned only when the registry starts empty. The filter accepts names
   * ending in ".key" that do not contain "private": "user.key" is accepted, "user_private.key" and
   * "user.key.bak" are not. listFiles returns null on an I/O error, which adds nothing. If the
   * registry is still empty, the registration dialog opens.
   */
  private void checkLicenseKeys()
  {
    final List keyFiles = KeyFileRegistry.getKeyFiles();
    if (keyFiles.isEmpty())
    {
      final File directory = KeyFileRegistry.getKeysDirectory();
      if (directory.exists())
      {
        final File[] files = directory.listFiles(new FileFilter()
        {
          public final boolean accept(File pathname)
          {
            final String name = pathname.getName();
            if (name.endsWith(".key"))
            {
              if (name.indexOf("private") != -1)
              {
                return false;
              }
              return true;
            }
            return false;
          }
        });
        if (files != null)
        {
          for (int i = 0; i < files.length; i++)
          {
            KeyFileRegistry.addKeyFile(files[i]);
          }
        }
      }
    }
    if (KeyFileRegistry.getKeyFiles().isEmpty())
    {
      final KeyRegistrationDialog dlg = new KeyRegistrationDialog(this.getShell());
      dlg.open();
    }
  }

  private void createActions()
  {
    this.projectAction = new ExitAction(this);
    this.helpAction = new AboutAction(this);
    this.extrasAction = new CommAction(this);
    this.toolsAction = new UpdateAction(this);
    this.exitAction = new PreferencesAction(this);
    this.extrasAction2 = new OpenEditorsAction(this);
    this.extrasAction3 = new FileTypesAction(this);
  }

  /**
   * Shows the error to the user first, then logs it under a header with a timestamp, the title and
   * the build version, date and counter ("Not defined" when absent). If logging itself fails, it
   * falls back to stderr.
   */
  private void reportError(Throwable e)
  {
    // Build properties supply version, date and counter for the log header; each falls back to
    // "Not defined".
    final IdeProperties properties = new IdeProperties("build");
    final String title = resourceBundle.getString("error.on.execution");
    final velsato.framework.widgets.dialogs.MessageDialog dialog = new velsato.framework.widgets.dialogs.MessageDialog(
        this.getShell(), SWT.ICON_ERROR | SWT.OK);
    dialog.setText(resourceBundle.getString("headline.error"));
    dialog.setMessage(title, e);
    // The dialog is shown before logging, so the user sees the error even when logging fails.
    dialog.open();
    // No pattern is given, so the timestamp uses the default locale's short date and time format.
    final SimpleDateFormat format = new SimpleDateFormat();
    String header = "----\n" + format.format(new Date(System.currentTimeMillis()));
    header += "\n" + resourceBundle.getString("ide.title");
    header += " " + properties.get("version", "Not defined");
    header += " " + properties.get("date", "Not defined");
    header += " " + properties.get("counter", "Not defined");

    try
    {
      log.error(header + "\nError in main thread:", e);
    }
    catch (Throwable t)
    {
      System.err.println(t.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Boxes each value in order; an empty array gives an empty list.
   */
  private static List<Integer> toList(final int[] values)
  {
    final List<Integer> list = new ArrayList<Integer>();
    for (int i = 0; i < values.length; i++)
    {
      list.add(values[i]);
    }
    return list;
  }

  /**
   * Restore cool bar layout
   */
  private static void restoreToolbarLayout(CoolBar toolBar)
  {
    // Saved entries are cast to String as they come back from the properties. The layout is
    // applied only when the saved order has one entry per current item and the sizes two per item;
    // otherwise, for example after an item was added, the cool bar keeps its default layout.
    final List order = IdeSettings.getProperties().getList("ide.toolbar.orders", new ArrayList());
    final List wraps = IdeSettings.getProperties().getList("ide.toolbar.wraps", new ArrayList());
    final List sizes = IdeSettings.getProperties().getList("ide.toolbar.sizes", new ArrayList());
    final int count = toolBar.getItemCount();
    final CoolItem[] items = toolBar.getItems();
    if (order.size() == count)
    {
      // Half the size count must equal the item count, so six values match three items.
      if (sizes.size() >> 1 == count)
      {
        final int[] layout = new int[order.size()];
        for (int i = 0; i < layout.length; i++)
        {
          layout[i] = Integer.valueOf((String)order.get(i)).intValue();
        }
        // Stays null when no wrap indices were saved, which setItemLayout accepts.
        int wrapLayout[] = null;
        if (wraps.size() > 0)
        {
          wrapLayout = new int[wraps.size()];
          for (int i = 0; i < wrapLayout.length; i++)
          {
            wrapLayout[i] = Integer.valueOf((String)wraps.get(i)).intValue();
          }
        }
        final Point[] szs = new Point[sizes.size() / 2];
        // Pairs are rebuilt by advancing the index inside the loop. For [120,24,80,24]: i=0 reads
        // 120, i=1 reads 24 into szs[0]; i=2 and i=3 give szs[1]=(80,24).
        for (int i = 0; i < sizes.size(); i++)
        {
          final int x = Integer.valueOf((String)sizes.get(i)).intValue();
          i++;
          final int y = Integer.valueOf((String)sizes.get(i)).intValue();
          szs[i / 2] = new Point(x, y);
        }
        toolBar.setItemLayout(layout, wrapLayout, szs);
        // After the layout is set, each item's minimum size becomes its control's preferred size,
        // so the item cannot shrink below its content.
        for (int i = 0; i < items.length; i++)
        {
          final Control c = items[i].getControl();
          c.pack();
          final Point p = c.computeSize(SWT.DEFAULT, SWT.DEFAULT);
          items[i].setMinimumSize(p);
        }
      }
    }
  }

  /**
   * Ends any running task first, then begins one named by the message with total work 0. Off the
   * UI thread both steps are posted with asyncExec, which runs them in posting order, so done
   * precedes beginTask; the call returns before either has run.
   */
  public void startWorkingMonitor(final String message)
  {
    stopWorkingMonitor();
    final IProgressMonitor monitor = statusMonitor;
    if (Thread.currentThread() != Display.getDefault().getThread())
    {
      Display.getDefault().asyncExec(new Runnable()
      {
        public final void run()
        {
          monitor.beginTask(message, 0);
        }
      });
      return;
    }
    monitor.beginTask(message, 0);
  }

  /**
   * On the UI thread done runs directly and a null monitor is ignored; other threads post it with
   * asyncExec and return at once.
   */
  public void stopWorkingMonitor()
  {
    final IProgressMonitor monitor = statusMonitor;
    try
    {
      if (Thread.currentThread() != Display.getDefault().getThread())
      {
        Display.getDefault().asyncExec(new Runnable()
        {
          public final void run()
          {
            monitor.done();
          }
        });
        return;
      }
      monitor.done();
    }
    catch (NullPointerException npe)
    {
      // ignored
    }
  }

  /**
   * MessageDialog.openWarning blocks until the dialog closes; off the UI thread it is posted
   * asynchronously, so the caller does not wait for the user.
   */
  public void showMessage(final String message)
  {
    if (Thread.currentThread() != Display.getDefault().getThread())
    {
      Display.getDefault().asyncExec(new Runnable()
      {
        public final void run()
        {
          MessageDialog.openWarning(IDE.this.getShell(), resourceBundle.getString("headline.warning"), message);
        }
      });
      return;
    }
    MessageDialog.openWarning(this.getShell(), resourceBundle.getString("headline.warning"), message);
  }

  /**
   * Show multiple messages.
   */
  public void showMessages(final String[] messages)
  {
    // Messages are added in array order. In the async case the array is read later on the UI
    // thread, so changing it after this call changes what is shown.
    if (Thread.currentThread() != Display.getDefault().getThread())
    {
      Display.getDefault().asyncExec(new Runnable()
      {
        public final void run()
        {
          for (int i = 0; i < messages.length; i++)
          {
            IDE.this.messageDialog.addMessage(messages[i]);
          }
        }
      });
      return;
    }
    for (int i = 0; i < messages.length; i++)
    {
      this.messageDialog.addMessage(messages[i]);
    }
  }

  /**
   * Request workbench disposition
   */
  public final boolean requestClose()
  {
    // Returns false and leaves the window open when closeWorkspace declines; otherwise the shell
    // is disposed, which ends the constructor's event loop and the process.
    if (!confirmExit()) return false;
    getShell().dispose();
    return true;
  }

  /**
   * The subtitle is kept even before the shell exists; createContents applies it through
   * buildTitle when the shell is built.
   */
  public final void setTitle(String title)
  {
    subtitle = title;
    final Shell shell = getShell();
    if (shell != null && !shell.isDisposed())
    {
      shell.setText(buildTitle());
    }
  }

  /**
   * @see org.eclipse.jface.window.ApplicationWindow#createContents(org.eclipse.swt.widgets.Composite)
   */
  public Control createContents(Composite parent)
  {
    // A one-column grid with no spacing or margins lets the outer sash fill the whole content
    // area.
    final Composite base = new Composite(parent, SWT.NONE);
    final GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 0;
    layout.marginBottom = 0;
    layout.marginHeight = 0;
    layout.marginLeft = 0;
    layout.marginRight = 0;
    layout.marginTop = 0;
    layout.marginWidth = 0;
    base.setLayout(layout);

    // Add size change listener
    final ControlAdapter controlListener = new ControlAdapter()
    {
      // Shared by the shell and by the project and main owners. Moving or resizing the shell saves
      // its location and size; a resize of either owner, as happens when a sash is dragged, saves
      // both sashes' weights.
      public final void controlMoved(ControlEvent e)
      {
        Object source = e.getSource();
        if (source instanceof Shell)
        {
          Shell sh = (Shell)e.getSource();
          final Point p = sh.getLocation();
          IdeSettings.setX(p.x);
          IdeSettings.setY(p.y);
        }
      }

      public final void controlResized(ControlEvent e)
      {
        Object source = e.getSource();
        if (source instanceof Shell)
        {
          Shell sh = (Shell)e.getSource();
          final Point p = sh.getSize();
          IdeSettings.setWidth(p.x);
          IdeSettings.setHeight(p.y);
        }
        else
        {
          // Saved as Integer lists under "ide.main.weights" and "ide.left.weights"; createContents
          // reads them on the next start.
          final int[] outerWeights = outerSash.getWeights();
          final int[] innerWeights = innerSash.getWeights();

          List list1 = new ArrayList();
          List list2 = new ArrayList();
          for (int i = 0; i < outerWeights.length; i++)
          {
            list1.add(new Integer(outerWeights[i]));
          }
          for (int i = 0; i < innerWeights.length; i++)
          {
            list2.add(new Integer(innerWeights[i]));
          }
          IdeSettings.getProperties().putList("ide.main.weights", list1);
          IdeSettings.getProperties().putList("ide.left.weights", list2);
        }
      }
    };

    // activation listener...
    this.activationListener = new Listener()
    {

      // Bits: 1 project, 2 main, 4 editor. Activate assigns a bit rather than adding it, so at
      // most one is set; Deactivate clears that owner's bit. Example: activating a main panel sets
      // 2, so main gets active colours and the other owners inactive; deactivating it gives 0, all
      // inactive.
      public int panelState;

      public final void handleEvent(Event event)
      {
        TabFolderPanel panel = (TabFolderPanel)event.widget;
        Composite parent = panel.getParent();
        switch (event.type)
        {
          case SWT.Activate:
            if (parent == projectPanel)
            {
              panelState = 1;
            }
            else if (parent == mainPanel)
            {
              panelState = 2;
            }
            else if (parent == editorPanel)
            {
              panelState = 4;
            }
            break;
          case SWT.Deactivate:
            if (parent == projectPanel)
            {
              panelState &= ~1;
            }
            else if (parent == mainPanel)
            {
              panelState &= ~2;
            }
            else if (parent == editorPanel)
            {
              panelState &= ~4;
            }
            break;
          default:
            break;
        }
        // Applied after every event, even one of another type or from a panel outside the three
        // owners.
        projectPanel.setActivated((panelState & 1) == 1);
        mainPanel.setActivated((panelState & 2) == 2);
        editorPanel.setActivated((panelState & 4) == 4);
      }
    };

    final Shell shell = getShell();
    // The shell exists by now because create() is what calls this method.
    shell.setText(buildTitle());

    // Restore properties
    int x = IdeSettings.getX();
    int y = IdeSettings.getY();
    int w = IdeSettings.getWidth();
    int h = IdeSettings.getHeight();
    // Position, size and sash weights saved by the listener above in an earlier session.
    final List mainWeights = IdeSettings.getProperties().getList("ide.main.weights", new ArrayList());
    final List leftWeights = IdeSettings.getProperties().getList("ide.left.weights", new ArrayList());

    // Place window
    shell.setSize(w, h);
    // The size is always applied; the location only when both coordinates are zero or more.
    if (x >= 0 && y >= 0) shell.setLocation(x, y);
    shell.addControlListener(controlListener);

    // By default a horizontal sashform...
    this.outerSash = new SashForm(base, SWT.HORIZONTAL);
    // Fills the single grid cell in both directions.
    outerSash.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));
    this.innerSash = new SashForm(outerSash, SWT.VERTICAL);
    // The three owners differ only in that the editor owner sets hideIfEmpty; each shows one
    // TabFolderPanel at a time as its StackLayout top control.
    this.projectPanel = new PanelOwner(innerSash, SWT.NONE)
    {
      {
        setLayout(new StackLayout());
      }

      // Returns early when the panel is already on top. The previous top gets hidden() before
      // being replaced; null clears the top control, which removePanel uses. With hideIfEmpty, the
      // hidden flag follows the new panel's item count, and becoming visible also calls
      // panel.shown(). An SWTException stops the switch where it is and is swallowed.
      public final void toFront(TabFolderPanel panel)
      {
        try
        {
          final StackLayout layout = (StackLayout)getLayout();
          if (layout.topControl == panel) return;
          if (layout.topControl != null)
          {
            ((TabFolderPanel)layout.topControl).hidden();
          }
          layout.topControl = panel;
          layout();
          if (hideIfEmpty && panel != null)
          {
            final int items = panel.getItemCount();
            if (items == 0 && !hidden)
            {
              hide();
            }
            else if (items > 0 && hidden)
            {
              show();
              panel.shown();
            }
          }
        }
        catch (final SWTException e)
        {
          // ignored
        }
      }

      // Passed to every child, each of which must be a TabFolderPanel or the cast fails.
      public final void setMaximized(boolean flag)
      {
        final Control[] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
          ((TabFolderPanel)children[i]).setMaximized(flag);
        }
      }

      // hide and show only change the flag; unmaximize reads it to decide how the sashes are
      // maximized.
      public final void hide()
      {
        hidden = true;
      }

      public final void show()
      {
        hidden = false;
      }

      // Returns at once on a disposed owner. Active tabs get a full-height vertical blend between
      // the two title colours; inactive ones blend white into the inactive title gradient colour.
      public final void setActivated(boolean flag)
      {
        if (isDisposed()) return;
        final Display display = Display.getDefault();
        final Color[] color1 = {
            display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
            display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT)};

        final Color[] color2 = {
            display.getSystemColor(SWT.COLOR_WHITE),
            display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT)};

        final Color activeForeground = display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND);
        final Color inactiveForeground = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        final int[] gradient = {100};
        final Control[] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
          if (flag)
          {
            ((TabFolderPanel)children[i]).setSelectionBackground(color1, gradient, true);
            ((TabFolderPanel)children[i]).setSelectionForeground(activeForeground);
          }
          else
          {
            ((TabFolderPanel)children[i]).setSelectionBackground(color2, gradient, true);
            ((TabFolderPanel)children[i]).setSelectionForeground(inactiveForeground);
          }
        }
      }
    };
    // The key matches the value toggleMaximized stores under "ide.maximized", so the constructor
    // can find this owner again.
    outerSash.setData("project", projectPanel);
    // A resize here saves the sash weights.
    projectPanel.addControlListener(controlListener);
    this.mainPanel = new PanelOwner(innerSash, SWT.NONE)
    {
      {
        setLayout(new StackLayout());
      }

      // Same switching as the project owner; hideIfEmpty is not set in this initializer.
      public final void toFront(TabFolderPanel panel)
      {
        try
        {
          final StackLayout layout = (StackLayout)getLayout();
          if (layout.topControl == panel) return;
          if (layout.topControl != null)
          {
            ((TabFolderPanel)layout.topControl).hidden();
          }
          layout.topControl = panel;
          layout();
          if (hideIfEmpty && panel != null)
          {
            final int items = panel.getItemCount();
            if (items == 0 && !hidden)
            {
              hide();
            }
            else if (items > 0 && hidden)
            {
              show();
              panel.shown();
            }
          }
        }
        catch (final SWTException e)
        {
          // ignored
        }
      }

      // Forwards the maximized state to each child panel.
      public final void setMaximized(boolean flag)
      {
        final Control[] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
          ((TabFolderPanel)children[i]).setMaximized(flag);
        }
      }

      public final void hide()
      {
        hidden = true;
      }

      public final void show()
      {
        hidden = false;
      }

      // Same colours as the project owner; called by the activation listener with bit 2.
      public final void setActivated(boolean flag)
      {
        if (isDisposed()) return;
        final Display display = Display.getDefault();
        final Color[] color1 = {
            display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
            display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT)};

        final Color[] color2 = {
            display.getSystemColor(SWT.COLOR_WHITE),
            display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT)};

        final Color activeForeground = display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND);
        final Color inactiveForeground = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        final int[] gradient = {100};
        final Control[] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
          if (flag)
          {
            ((TabFolderPanel)children[i]).setSelectionBackground(color1, gradient, true);
            ((TabFolderPanel)children[i]).setSelectionForeground(activeForeground);
          }
          else
          {
            ((TabFolderPanel)children[i]).setSelectionBackground(color2, gradient, true);
            ((TabFolderPanel)children[i]).setSelectionForeground(inactiveForeground);
          }
        }
      }
    };
    // Data key for the main owner, read back through "ide.maximized".
    outerSash.setData("main", mainPanel);
    mainPanel.addControlListener(controlListener);
    // Unlike the other two owners, this one is a direct child of the outer sash and gets no
    // weight-saving listener.
    this.editorPanel = new PanelOwner(outerSash, SWT.NONE)
    {
      {
        // Only this owner sets hideIfEmpty here, so its hidden flag follows whether its top panel
        // has items.
        hideIfEmpty = true;
        setLayout(new StackLayout());
      }

      // With hideIfEmpty set, switching to an empty panel marks this owner hidden and a non-empty
      // one shows it again.
      public final void toFront(TabFolderPanel panel)
      {
        try
        {
          final StackLayout layout = (StackLayout)getLayout();
          if (layout.topControl == panel) return;
          if (layout.topControl != null)
          {
            ((TabFolderPanel)layout.topControl).hidden();
          }
          layout.topControl = panel;
          layout();
          if (hideIfEmpty && panel != null)
          {
            final int items = panel.getItemCount();
            if (items == 0 && !hidden)
            {
              hide();
            }
            else if (items > 0 && hidden)
            {
              show();
              panel.shown();
            }
          }
        }
        catch (final SWTException e)
        {
          // ignored
        }
      }

      public final void setMaximized(boolean flag)
      {
        final Control[] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
          ((TabFolderPanel)children[i]).setMaximized(flag);
        }
      }

      public final void hide()
      {
        hidden = true;
      }

      public final void show()
      {
        hidden = false;
      }

      // Same colours as the other owners; called with bit 4 of the activation state.
      public final void setActivated(boolean flag)
      {
        if (isDisposed()) return;
        final Display display = Display.getDefault();
        final Color[] color1 = {
            display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
            display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT)};

        final Color[] color2 = {
            display.getSystemColor(SWT.COLOR_WHITE),
            display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT)};

        final Color activeForeground = display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND);
        final Color inactiveForeground = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        final int[] gradient = {100};
        final Control[] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
          if (flag)
          {
            ((TabFolderPanel)children[i]).setSelectionBackground(color1, gradient, true);
            ((TabFolderPanel)children[i]).setSelectionForeground(activeForeground);
          }
          else
          {
            ((TabFolderPanel)children[i]).setSelectionBackground(color2, gradient, true);
            ((TabFolderPanel)children[i]).setSelectionForeground(inactiveForeground);
          }
        }
      }
    };
    // Data key for the editor owner, read back through "ide.maximized".
    outerSash.setData("editor", editorPanel);
    // Saved outer weights apply only if every entry parses and the count fits; setWeights throws
    // IllegalArgumentException when the length differs from the two children, which is caught and
    // gives the 40/60 default. Example: ["30","70"] gives 30/70.
    boolean mainWeightsApplied = false;
    if (mainWeights.size() > 0)
    {
      try
      {
        final int[] w1 = new int[mainWeights.size()];
        for (int i = 0; i < w1.length; i++)
        {
          w1[i] = Integer.parseInt(((String)mainWeights.get(i)).toString());
        }
        outerSash.setWeights(w1);
        mainWeightsApplied = true;
      }
      catch (Exception e)
      {
        // Don't apply weights.
      }
    }
    if (!mainWeightsApplied)
    {
      outerSash.setWeights(new int[] {40, 60});
    }
    // The inner sash follows the same rule, with 33/67 whether the saved list is missing or
    // invalid.
    if (leftWeights.size() > 0)
    {
      try
      {
        final int[] w2 = new int[leftWeights.size()];
        for (int i = 0; i < w2.length; i++)
        {
          w2[i] = Integer.parseInt(((String)leftWeights.get(i)).toString());
        }
        innerSash.setWeights(w2);
      }
      catch (Exception e)
      {
        // Don't apply weights.
        innerSash.setWeights(new int[] {33, 67});
      }
    }
    else
    {
      innerSash.setWeights(new int[] {33, 67});
    }

    return parent;
  }

  /**
   * @see org.eclipse.jface.window.ApplicationWindow#createCoolBarManager(int)
   */
  public CoolBarManager createCoolBarManager(int style)
  {
    // Receives the SWT.FLAT style passed to addCoolBar in the constructor.
    return new CoolBarManager(style);
  }

  public MenuManager createMenuManager()
  {
    // Menus appear as project, transfer, tools, extras, help; transfer and tools get no items
    // here, and the second argument is each menu's id.
    final MenuManager projectMenuManager = new MenuManager(resourceBundle.getString("menu.project"), "project");
    projectMenuManager.add(new Separator());
    projectMenuManager.add(this.projectAction);
    final MenuManager transferMenuManager = new MenuManager(resourceBundle.getString("menu.transfer"), "transfer");
    final MenuManager toolsMenuManager = new MenuManager(resourceBundle.getString("menu.tools"), "tools");
    final MenuManager extrasMenuManager = new MenuManager(resourceBundle.getString("menu.extras"), "extras");
    extrasMenuManager.add(this.extrasAction);
    extrasMenuManager.add(new Separator());
    extrasMenuManager.add(this.extrasAction2);
    extrasMenuManager.add(this.extrasAction3);
    extrasMenuManager.add(new Separator());
    extrasMenuManager.add(new EnterKeyAction(this));
    extrasMenuManager.add(this.toolsAction);
    extrasMenuManager.add(new Separator());
    extrasMenuManager.add(this.exitAction);
    final MenuManager helpMenuManager = new MenuManager(resourceBundle.getString("menu.help"), "help");
    helpMenuManager.add(this.helpAction);
    // Root manager with empty text; its children become the menu bar entries.
    final MenuManager menu = new MenuManager("");
    menu.add(projectMenuManager);
    menu.add(transferMenuManager);
    menu.add(toolsMenuManager);
    menu.add(extrasMenuManager);
    menu.add(helpMenuManager);
    return menu;
  }

  public StatusLineManager createStatusLineManager()
  {
    return new StatusLineManager();
  }

  /**
   * Removes every status line contribution and forces a full update, leaving the line empty until
   * setStatusItems fills it.
   */
  public final void refreshLayout()
  {
    final StatusLineManager slMgr = getStatusLineManager();
    slMgr.removeAll();
    slMgr.update(true);
  }

  /**
   * Replaces all contributions; a null or empty array just leaves the line cleared. Each item gets
   * a StatusBarItem at its preferred width and a listener that copies text, image and width on
   * every change.
   */
  public final void setStatusItems(final IStatusContributionItem[] items)
  {
    final StatusLineManager slMgr = getStatusLineManager();
    slMgr.removeAll();
    if (items != null && items.length > 0)
    {
      for (int i = 0; i < items.length; i++)
      {
        final IStatusContributionItem item = items[i];
        final StatusBarItem sbi = new StatusBarItem(item.getPreferredWidth());
        sbi.setText(item.getText());
        sbi.setImage(item.getImage());
        slMgr.add(sbi);
        item.addItemChangedListener(new IItemChangedListener()
        {
          public final void itemChanged(final ItemChangedEvent event)
          {
            if (getShell().isDisposed()) return;
            // On the UI thread the update runs directly; otherwise syncExec makes the notifying
            // thread wait until it has been applied.
            if (Thread.currentThread() == Display.getDefault().getThread())
            {
              updateItem();
            }
            else
            {
              Display.getDefault().syncExec(new Runnable()
              {
                public final void run()
                {
                  updateItem();
                }
              });
            }
          }

          private void updateItem()
          {
            // Checked again because the shell may be disposed between the notification and the
            // moment the runnable runs.
            if (getShell().isDisposed()) return;
            Control control = slMgr.getControl();
            if (control.isDisposed()) return;
            sbi.setText(item.getText());
            sbi.setImage(item.getImage());
            sbi.setWidth(item.getPreferredWidth());
            control.update();
          }
        });
      }
    }
    slMgr.update(true);
  }

  /**
   * @param args - command line arguments
   */
  public static void main(final String[] args)
  {
    // Stale entries are removed before the home directory is computed and set.
    DeveloperSettings.removeStaleEntries();

    String aPathSep = File.separator;

    // Form IDE class path
    String className = IDE.class.getCanonicalName().replace(".", "/");
    // Turns the class resource URL into a directory path. Example for a jar:
    // "file:/a/b/c/ide.jar!/velsato/ide/IDE.class" becomes
    // "a/b/c/ide.jar!/velsato/ide/IDE.class", gets "/" prefixed, and has the class path and "!"
    // removed, giving "/a/b/c/ide.jar/".
    String idePath = IDE.class.getClassLoader().getResource(className + ".class").getPath() // File path on Windows
            .replace("file:/", "");
    try
    {
      // "+" is escaped to "%2B" first so URLDecoder keeps literal plus signs instead of turning
      // them into spaces. Example: "my%20ide+x" decodes to "my ide+x".
      idePath = URLDecoder.decode(idePath.replace("+", "%2B"), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    
    // On Unix there is no name for Drive
    if (!idePath.startsWith("/"))
      idePath = "/" + idePath; 
    // The class path segment and every "!" are removed, leaving the jar or class folder location.
    idePath = idePath.replace(className + ".class", "");
    idePath = idePath.replace("!", "");

    File ideLocation = new File(idePath);
    File lib = null;
    String libPath = null;
    
    // Any ".jar" anywhere in the path selects the jar layout.
    if (idePath.contains(".jar"))
    {
      // Running from a jar distribution
      lib = ideLocation.getParentFile().getParentFile().getParentFile();
      // Continuing the example "/a/b/c/ide.jar/": File drops the trailing slash, three parents
      // give "/a", so the home is "/a" and the library folder "/a/lib".
      libPath = new File(lib, "lib").getAbsolutePath();
    }
    else
    {
      // For a class folder such as /w/ide/bin, the home is /w/ide and the library folder is
      // /w/velsato_newutil/lib.
      lib = ideLocation.getParentFile();
      // Running from a class folder: ../velsato_newutil/lib
      libPath = new File(lib.getParentFile(), "velsato_newutil" + aPathSep + "lib").getAbsolutePath();
    }
    // The home directory is the folder held in lib, not the library folder itself.
    DeveloperSettings.setHomeDirectory(lib.getAbsolutePath());
    // The computed library folder is used only when no "lib" path is configured.
    if (Directories.getPath("lib") == null)
    {
      Directories.putPath("lib", libPath, true);
    }
    // The constructor runs the whole application and ends the process itself; it returns here only
    // when the first-use path dialog is cancelled.
    new IDE(args);
  } // end main

  /**
   * Closes the workspace through confirmExit, starts a new JVM with the java executable from
   * java.home, then disposes the shell so this process ends through the constructor's loop.
   * Command-line arguments are not passed on.
   */
  public final void restart()
  {
    if (!confirmExit()) return;
    
    // Restart
    // See if we're run as a jar or not
    String mainClass = "velsato/ide/IDE.class";
    URL url = IDE.class.getClassLoader().getResource(mainClass);
    // The resource URL uses the "jar" protocol when the class is loaded from inside a jar.
    boolean runningFromJar = url.getProtocol().equals("jar");

    // Get the path to the IDE location depending on what we're running within
    String path = url.getPath();

    // Get the java executable
    String javaHome = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Create a Java runtime object
    Runtime rt = Runtime.getRuntime();

    if (runningFromJar)
    {
      // The jar is named by its full path, taken from the file URL before the "!". Example:
      // "file:/opt/app/ide.jar!/velsato/ide/IDE.class" gives "/opt/app/ide.jar".
      String fileName;
      try
      {
        // On a bad URI the method returns without starting anything or disposing the shell.
        fileName = new File(new URI(path.substring(0, path.indexOf("!/")))).getPath();
      }
      catch (URISyntaxException e)
      {
        e.printStackTrace();
        return;
      }

      // use the simple approach and directly execute this jar
      try
      {
        rt.exec(new String[]{javaHome, "-jar",  fileName});
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      try
      {
        // From a class folder the current class path and this main class are reused.
        rt.exec(new String[]{javaHome, "-cp", System.getProperty("java.class.path"), "velsato.ide.IDE"});
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    // The new process has already been started by now; disposing ends this one's event loop and
    // then the process.
    getShell().dispose();
  }

  private boolean confirmExit()
  {
    // False when closeWorkspace declines, which cancels both closing and restart.
    if (!startupManager.closeWorkspace()) return false;
    return true;
  }

  public final String buildTitle()
  {
    // Example: with subtitle "demo" the title is the bundle's "ide.title" text followed by " -
    // demo".
    return IDE.resourceBundle.getString("ide.title") + (subtitle != null ? " - " + subtitle : "");
  }

  public final void removePanel(final int area)
  {
    // Area codes 1, 2 and 4 are the same bit values used for activation; toFront(null) hides the
    // current top panel and leaves that owner with none. Other values do nothing.
    switch (area)
    {
      case 4:
        editorPanel.toFront(null);
        break;
      case 2:
        mainPanel.toFront(null);
        break;
      case 1:
        projectPanel.toFront(null);
        break;
      default:
        break;
    }
  }

  public final TabFolderPanel createPanel(final int area, NavigatorLifecycleListener listener)
  {
    TabFolderPanel newPanel = null;
    // The new panel becomes its owner's top control at once. Only area 2 keeps the listener,
    // assigned after toFront; the other areas ignore it, and unknown areas return null.
    switch (area)
    {
      case 1:
        newPanel = new TabFolderPanel(this, projectPanel, 0);
        projectPanel.toFront(newPanel);
        return newPanel;

      case 2:
        newPanel = new TabFolderPanel(this, mainPanel, 2);
        mainPanel.toFront(newPanel);
        newPanel.m_expandListener = listener;
        return newPanel;

      case 4:
        newPanel = new TabFolderPanel(this, editorPanel, 1);
        editorPanel.toFront(newPanel);
        return newPanel;

      default:
        return null;
    }
  }

  public final void setPanelVisible(final int area, final boolean visible)
  {
    // Uses setRedraw, so false suspends painting and true resumes it rather than hiding anything.
    // Areas 8 and 16 both act on the outer sash; other values do nothing.
    switch (area)
    {
      case 1:
        projectPanel.setRedraw(visible);
        return;
      case 2:
        mainPanel.setRedraw(visible);
        return;
      case 4:
        editorPanel.setRedraw(visible);
        return;
      case 8:
        outerSash.setRedraw(visible);
        return;
      case 16:
        outerSash.setRedraw(visible);
        return;
    }
  }

  public final void addPanel(final TabFolderPanel panel)
  {
    // A panel whose parent is a PanelOwner becomes that owner's top control; any other panel is
    // left alone.
    if (panel != null)
    {
      Composite parent = panel.getParent();
      if (parent instanceof PanelOwner)
      {
        ((PanelOwner)parent).toFront(panel);
      }
    }
  }

  private void unmaximize()
  {
    // Clears every owner's maximized state and the saved setting. When one left owner is hidden
    // the inner sash shows only the other; when neither is, both share it. The outer sash is
    // restored only when the editor owner is not hidden.
    projectPanel.setMaximized(false);
    mainPanel.setMaximized(false);
    editorPanel.setMaximized(false);
    IdeSettings.getProperties().remove("ide.maximized");
    if (mainPanel.hidden)
    {
      innerSash.setMaximizedControl(projectPanel);
    }
    else if (projectPanel.hidden)
    {
      innerSash.setMaximizedControl(mainPanel);
    }
    else
    {
      innerSash.setMaximizedControl(null);
    }
    if (!editorPanel.hidden)
    {
      outerSash.setMaximizedControl(null);
    }
  }

  public final void toggleMaximized(final Composite maximizedControl)
  {
    // Null always unmaximizes. Maximizing an owner that is already maximized restores the normal
    // layout instead, and each maximize saves the owner's data key under "ide.maximized".
    if (maximizedControl == null)
    {
      unmaximize();
      return;
    }
    else if (maximizedControl == projectPanel)
    {
      if (innerSash.getMaximizedControl() == projectPanel)
      {
        unmaximize();
        return;
      }
      // The project owner is maximized only within the inner sash, so the editor stays beside it.
      innerSash.setMaximizedControl(projectPanel);
      IdeSettings.getProperties().put("ide.maximized", "project");
      projectPanel.setMaximized(true);
    }
    else if (maximizedControl == mainPanel)
    {
      if (outerSash.getMaximizedControl() == innerSash && innerSash.getMaximizedControl() == mainPanel)
      {
        unmaximize();
        return;
      }
      // The main owner fills the whole window: the inner sash takes the outer sash and the main
      // owner takes the inner sash.
      outerSash.setMaximizedControl(innerSash);
      innerSash.setMaximizedControl(mainPanel);
      IdeSettings.getProperties().put("ide.maximized", "main");
      mainPanel.setMaximized(true);
    }
    else if (maximizedControl == editorPanel)
    {
      if (outerSash.getMaximizedControl() == editorPanel)
      {
        unmaximize();
        return;
      }
      // The editor owner takes the outer sash, hiding both left owners.
      outerSash.setMaximizedControl(editorPanel);
      IdeSettings.getProperties().put("ide.maximized", "editor");
      editorPanel.setMaximized(true);
    }
  }

  /**
   * Overrides parent method.
   */
  public boolean canHandleShellCloseEvent()
  {
    // JFace calls handleShellCloseEvent only when this returns true; returning false leaves
    // closing to the shellClosed listener, which goes through requestClose.
    return false;
  }

}
