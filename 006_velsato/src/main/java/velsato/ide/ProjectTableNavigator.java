/*
 * Panel that lists the open projects in a table sorted by name and runs the IDE's project
 * commands: open, create, save, close, rename, upload, download, simulate, console and debug.
 * openProjects is the table's input and is shared with the mouse listener, the rename editor and
 * the dialogs opened from here. activeProject is taken from the selected table row by
 * verifyActiveProject, and updateMenu and showMenu decide from it which actions are enabled. The
 * constructor assigns the parent manager and builds the actions before the contents. hideMenu and
 * updateMenu use the menu managers that setMenuManager installs, so it has to run first. Project
 * events are passed to the UI thread with asyncExec before menus and the table are refreshed.
 */
package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.regex.Matcher;

import velsato.editor.VelsaToException2;
import velsato.framework.frame.INavigatorManager;
import velsato.framework.frame.navigators.AbstractTableNavigator;
import velsato.framework.widgets.dialogs.DeviceDialog;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.IProgressBar;
import velsato.util.display.ImageStream;
import velsato.util.display.ProgressBarManager;
import velsato.util.display.swt.ImageFactory;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.plugin.PluginClassLoader;
import velsato.util.plugin.compiler.CompilerFactory;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.linker.ArchiveFileLoaderFactory;
import velsato.util.plugin.linker.ArchiveFilePoolFactory;
import velsato.util.plugin.simulator.ISimulatorAdapter;
import velsato.util.plugin.simulator.ISimulatorListener;
import velsato.util.plugin.simulator.SimulatorEvent;
import velsato.util.plugin.view.ICommonViewAdapter;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;
import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.IProjectListener;
import velsato.util.project.Project;
import velsato.util.project.ProjectBuilder;
import velsato.util.project.ProjectEvent;
import velsato.util.project.ProjectException;
import velsato.util.project.Workspace;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.simulation.configuration.SimulationConfiguration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class ProjectTableNavigator extends AbstractTableNavigator implements IProjectListener {

  private static Log logger = LogFactory.getLog("velsato.ide.ProjectNavigator");
  private static final ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide");
  private static final ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide");
  private static final Image PROJECTIMAGE = m_imageLoader.getImage("velsato_icon.gif", 16, 16);
  private static final String ID_UPLOADDEVICE = "UPLOADDEVICEACTION";
  /**
   * setRecentProjects trims the stored list to this many paths by dropping entries from the end.
   */
  private static final int MAX_RECENT_PROJECTS = 10;
  /**
   * Paths longer than this are shortened in the Recent Projects menu. The tail is trimmed until it
   * is at most this value minus 5 characters long.
   */
  private static final int MAX_RECENT_PROJECTS_NAMELENGTH = 35;
  /**
   * The table's input vector, kept sorted by name in setProject. It has package access so
   * ProjectTableMouseListener can test whether it is empty.
   */
  Vector openProjects = new Vector();
  /**
   * onProjectEvent adds an entry for events of type 1, and removeProject drops the entry when its
   * project closes.
   */
  private HashMap m_projectChangedState = new HashMap();
  /**
   * Project of the selected row, or null. verifyActiveProject sets it here, and most commands fall
   * back to it when they are given no project.
   */
  public Project activeProject;
  private ProjectLabelProvider labelProvider;
  private ProjectListContentProvider contentProvider;

  private Action newProjectAction;
  private Action loadFileAction;
  private Action saveAllAction;
  private Action closeFileAction;
  private Action closeAllAction;
  private Action renameAction;
  private Action propertiesAction;
  private MenuManager showHistoryMenu;

  private IMenuManager m_newMenu;
  private IMenuManager m_newPopupMenu;

  private UploadAction m_uploadToolBarAction;
  /**
   * Ten fixed slots for recent upload destinations. updateMenu fills them from the front and
   * removes unused ones from the upload drop-down by their UPLOADDEVICEACTION_<i> ids.
   */
  private UploadAction[] m_uploadDeviceAction = new UploadAction[10];
  private NewProjectAction m_newFileMenuItem;
  private Separator m_uploadSeparator;
  private UploadAction m_uploadToolBarSubAction;
  private UploadAction m_uploadMenuBarAction;
  private MenuManager m_uploadMenuManager = new MenuManager();
  private MenuManager m_simMenuManager = new MenuManager();
  private MenuManager m_newFileMenuManager = new MenuManager();
  private Action debugAction;
  private SimulateAction simulatorMenuItem;
  private SimulateAction simulatorToolBarItem;
  /**
   * Built by updateSimulationMenu with one action per simulation configuration. It is null until
   * then, which the loops in showMenu and hideMenu check before use.
   */
  private SimulationConfigAction simConfigItems[];
  private Action consoleAction;
  /**
   * Inline text editor shown over the selected row during a rename. It is disposed when focus is
   * lost, on Enter or ESC, before a new rename and when a project is closed.
   */
  private Text m_renameField;

  private TableEditor m_tableEditor;
  /**
   * Project clicked or selected last. The mouse listener compares the clicked row with it to
   * detect a second click.
   */
  Project lastSelected;
  /**
   * True between a left-button press and release while projects are open. While it is set,
   * selection handlers leave lastSelected alone.
   */
  boolean mouseDown;
  /**
   * Set by the mouse listener when it schedules a RenameTask. setProject, removeProject and a move
   * of the selection to another project clear it.
   */
  boolean renameTimer = false;
  private IToolBarManager m_fileToolbarManager;
  private IToolBarManager m_transferToolbarManager;
  private IToolBarManager m_toolsToolbarManager;

  private Action m_backupAction;
  private Action m_refreshAction;
  private PackNGoAction m_packNGoAction;
  private ExportLibAction m_exportToLibraryAction;
  private Action m_showDeviceBrowserAction;
  public INavigatorManager m_parentManager;
  /**
   * Cache from destination history strings to parsed DestinationSpec objects. A string that failed
   * to parse is cached as null, so each string is parsed at most once.
   */
  private HashMap m_uploadDestinations = new HashMap();
  /**
   * The SimulatorProjectListener that simulate registered most recently. It is removed from
   * m_projectListenerProject before a replacement is added.
   */
  private IProjectListener m_projectListener;

  /**
   * The project that m_projectListener is registered on.
   */
  private Project m_projectListenerProject;

  /**
   * Simulator adapter class loaded from the plugin jar on the first loadIseAdapter call and reused
   * afterwards.
   */
  private Class m_simulatorLauncherClass;

  /**
   * Returns false for every file, null included.
   */
  public final boolean isModified(File file) {
    return false;
  }

  /**
   * Saves every open editor of the project, then the project file, but the file only when
   * hasChanged is true. A null project is ignored.
   */
  private final void saveAllInternal(Project project) {
    if(project == null) return;
    List editors = this.m_parentManager.getOpenEditors(project);
    Iterator it = editors.iterator();
    IEditor editor;
    while(it.hasNext()) {
      Object next = it.next();
      editor = (IEditor) next;
      editor.save();
    }
    boolean changed = project.hasChanged();
    if(changed) {
      this.saveProject(project);
    }
  }

  /**
   * Closes one project. It cancels an open rename field, waits for the project's build, saves the
   * project or only its workspace file, removes it, and puts its path at the head of the recent
   * list. It returns false, with the project still open, when the parent manager refuses the
   * close. It returns true for null.
   */
  private final boolean closeProjectInternal(Project project, boolean selectNext) {
    if(project == null) return true;
    if(m_renameField != null && !m_renameField.isDisposed()) {
      m_renameField.dispose();
    }
    // Waiting first keeps the save and the removal from running while ProjectBuilder is still
    // building this project.
    waitForProjectBuild(project);
    boolean changed = project.hasChanged();
    if(changed) {
      saveProject(project);
    } else {
      // An unchanged project still writes its workspace file to its canonical path. This keeps
      // per-workspace properties, such as the simulator and console open flags that setProject
      // reads.
      try {
        String canonical = project.getWorkspace().getFile().getCanonicalPath();
        project.getWorkspace().saveToXmlFile(canonical);
      } catch(java.io.IOException e) {
        e.printStackTrace();
      }
    }
    boolean removed = this.removeProject(project, selectNext);
    if(removed == false) {
      // Clears the waiting text that waitForProjectBuild wrote, on both the refused path and the
      // success path.
      IProgressBar pw = ProgressBarManager.getCurrentProgressBar();
      if(pw != null) pw.setText("");
      return false;
    } else {
      // With no project left, the single-project actions are disabled. closeAllAction is left
      // unchanged here.
      int size = this.openProjects.size();
      if(size == 0) {
        this.renameAction.setEnabled(false);
        this.closeFileAction.setEnabled(false);
        this.saveAllAction.setEnabled(false);
        this.propertiesAction.setEnabled(false);
      }
      List recent = this.getRecentProjects();
      java.io.File f = project.getFile();
      String path = f.getAbsolutePath();
      // E.g. recent [B, A, C] and closing A: index 1 is removed and A is inserted at the front,
      // giving [A, B, C].
      int index = recent.indexOf(path);
      // An earlier entry is dropped so the path is not listed twice.
      // setRecentProjects trims the list to MAX_RECENT_PROJECTS.
      if(index >= 0) {
        recent.remove(index);
      }
      recent.add(0, path);
      this.setRecentProjects(recent);
      this.updateRecentProjectsMenu();
      // When the last project closes, the New menu loses every separator and every item except
      // new.project. m_newMenu's remove override also removes each item from the popup and toolbar
      // New menus, so all three shrink together.
      if(this.openProjects.isEmpty()) {
        IMenuManager mm = this.m_newMenu;
        IContributionItem[] items = mm.getItems();
        for(IContributionItem item : items) {
          if(item instanceof Separator) {
            this.m_newMenu.remove(item);
          } else if("new.project".equals(item.getId()) == false) {
            this.m_newMenu.remove(item);
          }
        }
      }
      IProgressBar pw = ProgressBarManager.getCurrentProgressBar();
      if(pw != null) pw.setText("");
      return true;
    }
  }

  // waits until the builder has finished the given project
  private final void waitForProjectBuild(Project p) {
    org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getDefault();
    IProgressBar ipb = ProgressBarManager.getCurrentProgressBar();
    if(ipb != null) {
      ipb.setText(m_resourceBundle.getString("waiting.for") + " " + p.getName());
    }
    // On the UI thread the loop keeps reading and dispatching SWT events until the build ends or
    // the display is disposed. Other threads poll every 100 ms instead.
    if(ProjectBuilder.getDefaultProjectBuilder().isBuilding(p)) {
      if(Thread.currentThread() == display.getThread()) {
        while(!display.isDisposed() && ProjectBuilder.getDefaultProjectBuilder().isBuilding(p)) {
          if(!display.readAndDispatch()) display.sleep();
        }
      } else {
        do {
          // An interrupt is swallowed. Only the end of the build stops the loop.
          try { Thread.sleep(100); } catch(InterruptedException e) {}
        } while(ProjectBuilder.getDefaultProjectBuilder().isBuilding(p));
      }
    }
  }

  public ProjectTableNavigator(Composite composite, INavigatorManager parentManager) {
    super(composite, 0);
    // Assigned before initActions because DeviceBrowserAction is built from m_parentManager.
    this.m_parentManager = parentManager;
    this.initActions();
    this.createContents(composite);
  }

  private void createContents(Composite parent) {
    this.setBackground(Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_BACKGROUND));
    FillLayout fillLayout = new FillLayout();
    this.setLayout(fillLayout);

    this.contentProvider = new ProjectListContentProvider();
    this.m_contents.setContentProvider(this.contentProvider);
    this.labelProvider = new ProjectLabelProvider();
    this.m_contents.setLabelProvider(this.labelProvider);

    // sorter: by project name
    ViewerSorter sorter = new ViewerSorter() {
      @Override
      public final int compare(Viewer viewer, Object e1, Object e2) {
        Project p1 = (Project) e1;
        Project p2 = (Project) e2;
        return p1.getName().compareTo(p2.getName());
      }
    };
    this.m_contents.setSorter(sorter);

    // TableEditor
    TableEditor editor = new TableEditor(this.getContent().getTable());
    editor.horizontalAlignment = 16384; // SWT.LEFT
    editor.grabHorizontal = true;
    this.m_tableEditor = editor;

    // set input
    this.m_contents.setInput(this.openProjects);

    // mouse listener (ProjectTableMouseListener)
    org.eclipse.swt.widgets.Table table = this.getContent().getTable();
    ProjectTableMouseListener tmListener = new ProjectTableMouseListener(this);
    // The listener treats a second click on the already selected project as a rename request.
    table.addMouseListener(tmListener);

    // parent listeners
    Listener showListener = new Listener() {
      @Override
      public void handleEvent(Event event) {
        ProjectTableNavigator.this.showMenu();
      }
    };
    // Showing and hiding the parent composite enables and disables this navigator's menu and
    // toolbar actions.
    parent.addListener(22, showListener); // 22 = Show

    Listener hideListener = new Listener() {
      @Override
      public void handleEvent(Event event) {
        ProjectTableNavigator.this.hideMenu();
      }
    };
    parent.addListener(23, hideListener);  // 23 = Hide
  }

  private void initActions() {
    this.m_backupAction = new DownloadAction(this);
    this.m_refreshAction = new RefreshAction(this);
    this.m_packNGoAction = new PackNGoAction(this);
    this.m_exportToLibraryAction = new ExportLibAction(this);
    this.m_newFileMenuItem = new NewProjectAction(this);
    this.newProjectAction = new NewProjectMenuAction(this);
    this.loadFileAction = new ProjectOpenAction(this);
    this.saveAllAction = new SaveAllAction(this);
    this.closeFileAction = new CloseAction(this, false);
    this.closeFileAction.setEnabled(false);
    this.closeAllAction = new CloseAction(this, true);
    this.renameAction = new RenameAction(this);
    this.propertiesAction = new PropertiesAction(this);
    this.m_showDeviceBrowserAction = new DeviceBrowserAction(this.m_parentManager);
    this.debugAction = new DebugAction(this);
    this.debugAction.setEnabled(false);
    this.m_uploadMenuBarAction = new UploadAction(this, false, false);
    // Each device slot gets a unique id so updateMenu can find its contribution in the upload
    // drop-down and remove it.
    for(int i = 0; i < this.m_uploadDeviceAction.length; i++) {
      this.m_uploadDeviceAction[i] = new UploadAction(this, false, false);
      this.m_uploadDeviceAction[i].setId("UPLOADDEVICEACTION_" + i);
      this.m_uploadDeviceAction[i].setAccelerator(0);
    }
    this.m_uploadSeparator = new Separator();
    this.m_uploadToolBarAction = new UploadAction(this, true, false);
    this.m_uploadToolBarSubAction = new UploadAction(this, false, true);
    // Upload actions start disabled. updateMenu enables them once a project with a classes or
    // archive layer is selected.
    this.m_uploadToolBarAction.setEnabled(false);
    this.m_uploadToolBarSubAction.setEnabled(false);
    this.m_uploadMenuBarAction.setEnabled(false);
    this.simulatorMenuItem = new SimulateAction(this, false);
    this.simulatorMenuItem.setId("simActionMenuItem");

    // Determine default simulator property
    IProperties simTempProp = new IdeProperties("simulator");
    // The toolbar simulate action gets a flag that is true when the IDE simulator property default
    // is newise.
    this.simulatorToolBarItem = new SimulateAction(this, "newise".equals(simTempProp.get("default", null)));
    this.simulatorToolBarItem.setId("simActionToobarItem");

    this.consoleAction = new ConsoleAction(this);
    this.consoleAction.setEnabled(false);
  }

  @Override
  public final int getTableStyle() {
    return 2;
  }

  /**
   * Enables actions for the panel being shown, based on activeProject. Upload needs a classes or
   * archive layer, and debug needs a classes or java layer.
   */
  private void showMenu() {
    this.newProjectAction.setEnabled(true);
    this.loadFileAction.setEnabled(true);
    this.closeFileAction.setEnabled(this.activeProject != null);
    this.closeAllAction.setEnabled(!this.openProjects.isEmpty());
    this.propertiesAction.setEnabled(this.activeProject != null);
    this.m_uploadMenuBarAction.setEnabled((this.activeProject != null) && ((this.activeProject.getProjectLayer("classes") != null) || (this.activeProject.getProjectLayer("archive") != null)));
    this.m_uploadToolBarAction.setEnabled(this.m_uploadMenuBarAction.isEnabled());
    for(int i = 0; i < this.m_uploadDeviceAction.length; i++) {
      this.m_uploadDeviceAction[i].setEnabled(this.m_uploadMenuBarAction.isEnabled());
    }
    this.m_uploadToolBarSubAction.setEnabled(this.m_uploadMenuBarAction.isEnabled());
    this.debugAction.setEnabled((this.activeProject != null) && ((this.activeProject.hasProjectLayer("classes") || this.activeProject.hasProjectLayer("java"))));
    this.m_backupAction.setEnabled(true);
    this.consoleAction.setEnabled(this.activeProject != null);

    IProperties simProp = new IdeProperties("simulator");
    // Under the newise default, the plain simulate entries are enabled only while the project has
    // no simulation configurations. The per-configuration items then follow the toolbar item.
    if((this.activeProject != null) && "newise".equals(simProp.get("default", null))) {
      this.simulatorMenuItem.setEnabled(this.debugAction.isEnabled() && this.activeProject.getSimulationConfigurations().isEmpty());
      this.simulatorToolBarItem.setEnabled(this.simulatorMenuItem.isEnabled());
    } else {
      this.simulatorMenuItem.setEnabled(this.debugAction.isEnabled());
      this.simulatorToolBarItem.setEnabled(this.debugAction.isEnabled());
    }
    for(int i = 0; (this.simConfigItems != null) && (i < this.simConfigItems.length); i++) {
      this.simConfigItems[i].setEnabled(this.simulatorToolBarItem.isEnabled());
    }
    // The tools menu is shown only while a project is active. The parent menu must contain a
    // MenuManager with id tools.
    MenuManager mm = (MenuManager)this.m_parentMenuManager.find("tools");
    mm.setVisible(this.activeProject != null);
    this.m_parentMenuManager.update(true);
  }

  /**
   * Builds the distinct list of parsed destinations, in history order, from the
   * destination.history list in the active project's transfer properties. It returns null when no
   * project is active or when no entry parses.
   */
  private final List getLastUploadDestinations() {
    if(this.activeProject == null) return null;
    ArrayList result = new ArrayList();
    // transfer properties
    IProperties transfer = this.activeProject.getWorkspace().getProperties("transfer");
    List hist = transfer != null ? transfer.getList("destination.history", null) : null;
    if(hist != null) {
      for(int i = 0; i < hist.size(); i++) {
        String s = (String) hist.get(i);
        DestinationSpec spec = null;
        if(this.m_uploadDestinations.containsKey(s)) {
          spec = (DestinationSpec) this.m_uploadDestinations.get(s);
        } else {
          try {
            // A string whose parsing throws is cached as null and skipped here and in every later
            // call.
            spec = new DestinationSpec(s);
          } catch(Exception e) {
            spec = null;
          }
          this.m_uploadDestinations.put(s, spec);
        }
        // E.g. history [x, y, x]: the second x gets the same cached object back, so contains drops
        // it and the result is [spec(x), spec(y)].
        if((spec != null) && (result.contains(spec) == false)) result.add(spec);
      }
    }
    if(result.isEmpty()) return null;
    return result;
  }

  /**
   * Disables all project actions while the panel is hidden. New, open and backup stay enabled.
   * showHistoryMenu must already exist, so setMenuManager has to have run.
   */
  private void hideMenu() {
    this.newProjectAction.setEnabled(true);
    this.loadFileAction.setEnabled(true);
    this.saveAllAction.setEnabled(false);
    this.closeFileAction.setEnabled(false);
    this.closeAllAction.setEnabled(false);
    this.propertiesAction.setEnabled(false);
    this.m_uploadMenuBarAction.setEnabled(false);
    this.m_uploadToolBarAction.setEnabled(false);
    for(int i = 0; i < this.m_uploadDeviceAction.length; i++) {
      this.m_uploadDeviceAction[i].setEnabled(false);
    }
    for(int i = 0; (this.simConfigItems != null) && (i < this.simConfigItems.length); i++) {
      this.simConfigItems[i].setEnabled(false);
    }
    this.m_uploadToolBarSubAction.setEnabled(false);
    this.debugAction.setEnabled(false);
    this.m_backupAction.setEnabled(true);
    this.consoleAction.setEnabled(false);
    this.simulatorMenuItem.setEnabled(false);
    this.simulatorToolBarItem.setEnabled(false);
    this.showHistoryMenu.update(true);
    MenuManager mm = (MenuManager)this.m_parentMenuManager.find("tools");
    mm.setVisible(false);
    this.m_parentMenuManager.update(true);
  }

  /**
   * After the base class has handled the event, a pending rename is cancelled if the selection
   * moved away from lastSelected. When no button is held down, lastSelected takes the current
   * activeProject, so a keyboard or code selection counts as the first click.
   */
  public final void selectionChanged(SelectionChangedEvent event) {
    super.selectionChanged(event);
    if(this.renameTimer != false) {
      if(this.lastSelected != this.activeProject) {
        this.lastSelected = null;
        this.renameTimer = false;
      }
    }
    if(this.mouseDown == false) {
      this.lastSelected = this.activeProject;
    }
  }

  /**
   * Same rename bookkeeping as selectionChanged, for selections set from code.
   */
  public final void setSelection(List list) {
    super.setSelection(list);
    if(this.renameTimer != false) {
      if(this.lastSelected != this.activeProject) {
        this.lastSelected = null;
        this.renameTimer = false;
      }
    }
    if(this.mouseDown == false) {
      this.lastSelected = this.activeProject;
    }
  }

  /**
   * Creates a new, empty m_menuManager on each call. setMenuManager later adds the context menu
   * entries to it.
   */
  public final Menu createMenu() {
    // Create MenuManager and context menu
    this.m_menuManager = new MenuManager();
    Menu menu = this.m_menuManager.createContextMenu(this.getParent());
    return menu;
  }

  /**
   * Uses String.compareTo, so upper case sorts first. E.g. Zeta comes before alpha.
   */
  private static int compareByName(Project p1, Project p2) {
    return p1.getName().compareTo(p2.getName());
  }

  /**
   * Selects the existing entry and returns when the project is already open. Otherwise it adds the
   * project, keeps openProjects sorted, can select it and enable the per-project actions, and
   * reopens the simulator and the console as the workspace's open flags ask.
   */
  public final void setProject(Project project, boolean select) {
    if(this.renameTimer != false) {
      this.lastSelected = null;
      this.renameTimer = false;
    }
    // indexOf uses equals, so a project equal to an open one is treated as already open.
    int index = this.openProjects.indexOf(project);
    if(index >= 0) {
      Project found = (Project) this.openProjects.get(index);
      ArrayList selection = new ArrayList();
      selection.add(found);
      this.setSelection(selection);
      return;
    } else {
      this.openProjects.add(project);
      // Sorting keeps the vector in the same order as the viewer's name sort.
      Collections.sort(this.openProjects, new Comparator() {
        public final int compare(Object o1, Object o2) {
          return ProjectTableNavigator.compareByName((Project) o1, (Project) o2);
        }
      });
      this.m_contents.refresh();
    }
    // Editor folder selection is blocked while the selection, simulator and console views change.
    // Afterwards it is restored to this project's editors.
    this.m_parentManager.blockEditorFolderSelection(true);
    if(select) {
      this.m_contents.setSelection(new StructuredSelection(project));
      this.renameAction.setEnabled(true);
      this.closeFileAction.setEnabled(true);
      this.propertiesAction.setEnabled(true);
      this.closeAllAction.setEnabled(true);
    }
    Workspace w = project.getWorkspace();
    IProperties simProps = w.getProperties("simulator");
    if(simProps.getBoolean("open", false) != false) {
      project.update(true);
      String configName = simProps.get("configuration", null);
      SimulationConfiguration config = null;
      if(configName != null) {
        config = (SimulationConfiguration) project.getSimulationConfigurations().get(configName);
      }
      if(config != null) {
        // CALLED_FROM_STARTUP makes simulate clear the open flag and give up when there is no main
        // class. It also makes simulate use the stored configuration.
        this.simulate(project, configName, true, false, false, SimulationStartMode.CALLED_FROM_STARTUP);
      }
    }
    IProperties consoleProp = w.getProperties("console");
    if(consoleProp.getBoolean("open", false) != false) {
      this.showConsole(project);
    }
    this.m_parentManager.restoreEditorFolderSelection(project);
    this.m_parentManager.blockEditorFolderSelection(false);
  }

  /**
   * Runs the project wizard modally. A project left in wiz.project gets the parent manager and
   * this navigator as listeners, is added and selected, and is saved. Exceptions during the save
   * are only printed. Returns false when the wizard produced no project.
   */
  public final boolean createProject() {
    ProjectWizard wiz = new ProjectWizard();
    wiz.properties = this.m_globalProperties;
    wiz.setImportFiles(this.openProjects);
    WizardDialog dlg = new WizardDialog(Display.getDefault().getActiveShell(), wiz);
    dlg.create();
    dlg.open();
    Project p = wiz.project;
    if(p != null) {
      p.addProjectListener(this.m_parentManager);
      p.addProjectListener(this);
      p.setMessageListener(this.m_parentManager);
      this.setProject(p, true);
      String empty = "";
      try {
        p.saveToXmlFile(empty);
      } catch(Exception e) {
        e.printStackTrace();
      }
      return true;
    }
    return false;
  }

  /**
   * Loads the project file given by fileName. When fileName is null, the user picks one or more
   * files in a dialog. A path that is already open only triggers a warning and an optional
   * selection. Other paths are parsed from XML, given an archive loader, a pool, a compiler
   * factory and a builder, and added. A project without a known device profile first asks the user
   * to choose a device.
   */
  public final void loadProject(String fileName, IProgressBar progressBar, boolean select) {
    Vector paths = new Vector();
    if(fileName == null) {
      FileDialog dlg = new FileDialog(this.getShell(), 4098);
      String[] filterNames = new String[2];
      filterNames[0] = this.m_resourceBundle.getString("dialog.filter.project.files") + " (" + this.m_resourceBundle.getString("filter.project.files") + ")";
      filterNames[1] = this.m_resourceBundle.getString("dialog.filter.all.files");
      dlg.setFilterNames(filterNames);
      String[] filterExt = new String[2];
      filterExt[0] = this.m_resourceBundle.getString("filter.project.files");
      filterExt[1] = this.m_resourceBundle.getString("filter.all.files");
      dlg.setFilterExtensions(filterExt);
      // The dialog starts in project.workpath from the global properties, with ./demos as the
      // default. Without global properties it starts in the current directory.
      String workPath = "./demos";
      if(this.m_globalProperties != null) {
        workPath = this.m_globalProperties.get("project.workpath", "./demos");
      } else {
        workPath = ".";
      }
      try {
        File f = new File(workPath);
        // If canonicalisation fails, the path is kept as written.
        workPath = f.getCanonicalPath();
      } catch(IOException e) {}
      dlg.setFilterPath(workPath);
      String selected = dlg.open();
      if(selected == null) return;
      // The folder the user ended in becomes the new project.workpath, and each chosen name is
      // resolved against it.
      String newWorkPath = dlg.getFilterPath();
      if(this.m_globalProperties != null) this.m_globalProperties.put("project.workpath", newWorkPath);
      String[] names = dlg.getFileNames();
      for(int i = 0; i < names.length; i++) {
        File f = new File(newWorkPath, names[i]);
        String abs = f.getAbsolutePath();
        paths.add(abs);
      }
    } else {
      paths.add(fileName);
    }
    for(int i = 0; i < paths.size(); i++) {
      Project p = null;
      String path = paths.get(i).toString();
      if(path != null) {
        boolean found = false;
        Enumeration e = this.openProjects.elements();
        while(e.hasMoreElements()) {
          Project op = (Project) e.nextElement();
          File opf = op.getFile();
          String opp = opf.getAbsolutePath();
          // Matching is by exact absolute path string.
          if(opp.equals(path)) {
            this.m_parentManager.warning(this.m_resourceBundle.getString("message.file.already.open").replaceAll("< file>", Matcher.quoteReplacement(op.getFile().getName())), null, true);
            found = true;
            if(select != false) {
              ArrayList selection = new ArrayList();
              selection.add(op);
              this.setSelection(selection);
            }
            break;
          }
        }
        if(!found) {
          // Load project
          Display display = Display.getDefault();
          // A wait cursor is shown while the file is parsed. The device-prompt branch restores it
          // before its dialogs, and the other branches restore it after the load.
          Cursor waitCursor = new Cursor(display, 1);
          this.getShell().setCursor(waitCursor);
          try {
            if(progressBar != null) {
              progressBar.setProgress(-1);
              File pf = new File(path);
              String fn = pf.getName();
              progressBar.setText(this.m_resourceBundle.getString("message.loading.project.files") + " " + fn);
            }
            p = new Project();
            p.loadFromXmlFile(path);
            p.setArchiveFileLoader(ArchiveFileLoaderFactory.getNewArchiveFileLoader(null));
            p.setArchiveFilePool(ArchiveFilePoolFactory.getNewArchiveFilePool(null));
            p.setCompilerFactory(CompilerFactory.getDefaultInstance());
            p.setBuilder(ProjectBuilder.getDefaultProjectBuilder());
          } catch(AbstractDetailedException ex) {
            p = null;
            if(progressBar != null) progressBar.close();
            this.m_parentManager.error(ex.getMessage(), ex);
          } catch(Exception ex) {
            p = null;
            if(progressBar != null) progressBar.close();
            this.m_parentManager.error(ex.getMessage(), (String) null);
          }
          if(p != null) {
            List warnings = p.getWarnings();
            if((warnings != null) && (warnings.isEmpty() == false)) {
              String msg = p.getName() + ":\n";
              Iterator iw = warnings.iterator();
              while(iw.hasNext()) {
                String ww = (String) iw.next();
                msg = msg + ww + "\n";
              }
              this.m_parentManager.warning(msg, null, false);
            }
            // A missing profile, or a NullProfile, means the device is unknown. The user is asked
            // whether to choose one, and declining skips this file.
            Profile prof = p.getProfile();
            if(prof == null || (prof instanceof NullProfile)) {
              // restore cursor
              this.getShell().setCursor(null);
              waitCursor.dispose();
              String q = "";
              if(p.getProfile() instanceof NullProfile) {
                q = q + m_resourceBundle.getString("error.unknown.device") + " " + p.getProfile().toString() + "\n";
              }
              q = q + m_resourceBundle.getString("error.no.such.device").replaceAll("<project>", p.getName());
              boolean chooseDevice = this.m_parentManager.ask(q);
              if(chooseDevice == true) {
                DeviceDialog dd = new DeviceDialog(this.getShell(), this.m_globalProperties);
                List profiles = null;
                try {
                  profiles = ProfileFactory.listProfiles();
                } catch(VelsaToException2 err) {
                  if(progressBar != null) progressBar.close();
                  this.m_parentManager.error(err.getMessage(), (String) null);
                  continue;
                }
                try {
                  Profile sel = (Profile) dd.selectDevice(profiles);
                  if(sel != null) {
                    p.setProfile(sel);
                    p.addProjectListener(this.m_parentManager);
                    p.addProjectListener(this);
                    p.setMessageListener(this.m_parentManager);
                    // In this branch only the last path follows the caller's select flag. E.g.
                    // three files with select true: only the third is selected.
                    boolean lastOne = (i == paths.size()-1) ? select : false;
                    this.setProject(p, lastOne);
                  }
                } catch(Exception ex) {
                  if(progressBar != null) progressBar.close();
                  this.m_parentManager.error(ex.getMessage(), (String) null);
                }
                continue;
              }
              continue;
            } else {
              p.addProjectListener(this.m_parentManager);
              p.addProjectListener(this);
              p.setMessageListener(this.m_parentManager);
              // In the normal branch every file is added with the caller's select flag.
              this.setProject(p, select);
            }
          }
          // restore cursor
          this.getShell().setCursor(null);
          waitCursor.dispose();
        }
      }
    }
  }

  /**
   * Given a project, saves its editors and its file. Given null, does the same for each selected
   * project that isProjectModified reports, counting both file changes and modified open editors.
   */
  public final void saveAll(Project project) {
    if(project != null) {
      // Save single project
      this.saveAllInternal(project);
    } else {
      Vector projects = new Vector(this.getSelectedProjects());
      Iterator it = projects.iterator();
      while(it.hasNext()) {
        Project p = (Project) it.next();
        if(this.isProjectModified(p) != false) {
          this.saveAllInternal(p);
        }
      }
    }
  }

  /**
   * With null, each selected project whose hasChanged is true is saved by a recursive call.
   * Exceptions while writing are printed and not rethrown.
   */
  public final void saveProject(Project project) {
    if(project == null) {
      Vector projects = new Vector(this.getSelectedProjects());
      Iterator it = projects.iterator();
      while(it.hasNext()) {
        Project p = (Project) it.next();
        if(p.hasChanged() != false) {
          this.saveProject(p);
        }
      }
      return;
    }
    try {
      project.saveToXmlFile("", true);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Closes the projects from a copy of openProjects, because closeProjectInternal removes entries
   * from the original. The first project the parent manager refuses stops the loop and is
   * selected. selectNext is false, so no reselection happens after each removal.
   */
  public final void closeAll() {
    Display display = Display.getDefault();
    ProgressWindow pw = new ProgressWindow(display.getActiveShell());
    // Registered as the current progress bar so closeProjectInternal's waiting text and its
    // clearing reach this window.
    ProgressBarManager.setCurrentProgressBar(pw);
    pw.open();
    pw.setProgress(-1);
    Vector projects = new Vector(this.openProjects);
    Iterator it = projects.iterator();
    while(it.hasNext()) {
      Project p = (Project) it.next();
      boolean closed = this.closeProjectInternal(p, false);
      if(!closed) {
        StructuredSelection sel = new StructuredSelection(p);
        m_contents.setSelection(sel);
        break;
      }
    }
    ProgressBarManager.setCurrentProgressBar(null);
    pw.close();
  }

  /**
   * With null, closes each selected project in turn and returns false at the first refusal.
   * Projects closed before that stay closed.
   */
  public final boolean closeProject(Project project) {
    if(project == null) {
      Vector projects = new Vector(this.getSelectedProjects());
      Iterator it = projects.iterator();
      while(it.hasNext()) {
        Project p = (Project) it.next();
        boolean closed = this.closeProjectInternal(p, true);
        if(!closed) return false;
      }
      return true;
    }
    return this.closeProjectInternal(project, true);
  }

  /**
   * Returns true when the project is not open. Otherwise the parent manager is asked first, and a
   * refusal returns false without changing anything.
   */
  public final boolean removeProject(Project project, boolean selectNext) {
    if(this.renameTimer != false) {
      this.lastSelected = null;
      this.renameTimer = false;
    }
    int index = this.openProjects.indexOf(project);
    if(index >= 0) {
      boolean canClose = this.m_parentManager.closeProject(project);
      if(!canClose) return false;
      this.openProjects.remove(index);
      this.m_projectChangedState.remove(project);
      project.removeProjectListener(this);
      project.removeProjectListener(this.m_parentManager);
      // Selects the entry that moved into the removed index, or the new last entry. E.g. [A, B,
      // C]: closing index 2 selects B, and closing index 0 also selects B, now at index 0.
      if((selectNext != false) && (this.openProjects.size() > 0)) {
        Project next;
        if(index < this.openProjects.size()) {
          next = (Project) this.openProjects.get(index);
        } else {
          next = (Project) this.openProjects.get(this.openProjects.size() - 1);
        }
        StructuredSelection sel = new StructuredSelection(next);
        m_contents.setSelection(sel);
      }
      this.m_contents.refresh();
    }
    return true;
  }

  /**
   * Formats the device through ProjectUploader with a progress bar registered and the current
   * configuration deactivated. The window is closed and the configuration reactivated here only
   * when formatTarget returns false.
   */
  public final void formatPartition() {
    Display display = Display.getDefault();
    ProgressWindow pw = new ProgressWindow(display.getActiveShell());
    ProgressBarManager.setCurrentProgressBar(pw);
    Configuration config = IdeWindowRegistry.get();
    if(config != null) config.setActive(false);
    ProjectUploader uploader = new ProjectUploader();
    uploader.properties = this.m_globalProperties;
    Shell shell = this.getShell();
    boolean res = uploader.formatTarget(shell, null, false);
    if(res == false) {
      pw.close();
      ProgressBarManager.setCurrentProgressBar(null);
      if(config != null) config.setActive(true);
    }
  }

  /**
   * Uploads the active project and does nothing without one. Unsaved changes lead to a save
   * prompt, and a running build is awaited before the uploader starts.
   */
  public final void upload(int uploadMode, DestinationSpec destination) {
    Project p = this.activeProject;
    if(p == null) return;
    boolean changed = p.hasChanged();
    if(changed != false) {
      boolean ask = this.m_parentManager.ask(this.m_resourceBundle.getString("message.save.before.upload"));
      if(ask != false) {
        this.saveProject(p);
      }
    }
    this.waitForProjectBuild(p);
    ProjectUploader uploader = new ProjectUploader();
    uploader.properties = this.m_globalProperties;
    // Transfer settings come from the project's workspace. These are the same properties whose
    // destination.history fills the upload menu.
    uploader.settings = p.getWorkspace().getProperties("transfer");
    Configuration cfg = IdeWindowRegistry.get();
    if(cfg != null) cfg.setActive(false);
    Display display = Display.getDefault();
    ProgressWindow pw = new ProgressWindow(display.getActiveShell());
    ProgressBarManager.setCurrentProgressBar(pw);
    // The listener shows linker errors and refreshes the menu when the upload reports completion,
    // then removes itself.
    UploadCommunicationListener listener = new UploadCommunicationListener(this, p, uploader);
    uploader.addListener(listener);
    try {
      boolean uploaded = uploader.uploadProject(this.getShell(), p, this.m_parentManager, destination, uploadMode);
      // A true result leaves the window, the progress bar and the configuration as they are here.
      // Only a false result or an exception restores them.
      if(!uploaded) {
        ProgressBarManager.setCurrentProgressBar(null);
        pw.close();
        if(cfg != null) cfg.setActive(true);
      }
    } catch(Exception e) {
      ProgressBarManager.setCurrentProgressBar(null);
      pw.close();
      if(e instanceof ErrorCodeException) {
        // Error code 1 opens the error list view. Other codes and other exceptions go to the error
        // dialog.
        if(((ErrorCodeException)e).errorCode == 1) {
          this.m_parentManager.showErrorList(e.getMessage(), p, null, null, 33);
        } else {
          this.m_parentManager.error(e.getMessage(), e);
        }
      } else {
        this.m_parentManager.error(e.getMessage(), e);
      }
      if(cfg != null) cfg.setActive(true);
    }
  }

  /**
   * Starts a DownloadThread and returns its downloader at once. That thread closes and clears the
   * progress bar registered here.
   */
  public final ProjectDownloader download(ProjectSession session) {
    Display display = Display.getDefault();
    ProgressWindow pw = new ProgressWindow(display.getActiveShell());
    ProgressBarManager.setCurrentProgressBar(pw);
    ProjectDownloader downloader = new ProjectDownloader();
    Shell shell = this.getShell();
    DownloadThread t = new DownloadThread(this, downloader, shell, session, pw);
    t.start();
    return downloader;
  }

  /**
   * If the wizard cannot be built for the active project, the error is reported and nothing opens.
   * The wizard receives the exportlib subset of the global properties.
   */
  public final void exportLib() {
    ExportLibraryWizard wizard = null;
    try {
      wizard = new ExportLibraryWizard(this.activeProject);
    } catch(Exception e) {
      this.m_parentManager.error(e.getMessage(), e);
      return;
    }
    wizard.properties = this.m_globalProperties.getProperties("exportlib");
    LibraryWizardDialog dlg = new LibraryWizardDialog(Display.getDefault().getActiveShell(), wizard);
    dlg.setPageSize(650, 350);
    dlg.create();
    dlg.open();
  }

  /**
   * The pack wizard receives all open projects, with the active one marked, and the pack-n-go
   * subset of the global properties.
   */
  public final void packNGo() {
    PackWizard wizard = new PackWizard();
    wizard.properties = this.m_globalProperties.getProperties("pack-n-go");
    wizard.setProjects(this.openProjects, this.activeProject);
    WizardDialog dlg = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
    dlg.setPageSize(650, 350);
    dlg.create();
    dlg.open();
  }

  /**
   * Runs synchronously on the calling thread. The configuration is deactivated around
   * resetChosenDevice and reactivated afterwards.
   */
  public final void resetDevice() {
    Display display = Display.getDefault();
    ProgressWindow pw = new ProgressWindow(display.getActiveShell());
    ProgressBarManager.setCurrentProgressBar(pw);
    Configuration cfg = IdeWindowRegistry.get();
    if(cfg != null) cfg.setActive(false);
    CommunicationManager manager = new CommunicationManager();
    manager.properties = this.m_globalProperties;
    manager.resetChosenDevice();
    pw.close();
    ProgressBarManager.setCurrentProgressBar(null);
    if(cfg != null) cfg.setActive(true);
  }

  /**
   * Places the text field over column 0 of the row with the whole name selected, so typing
   * replaces it.
   */
  private void createRenameField(Table table, TableItem item, Project p) {
    m_renameField = new Text(table, 2048);
    m_renameField.setText(p.getName());
    m_tableEditor.setEditor(m_renameField, item, 0);
    m_renameField.selectAll();
    m_renameField.setFocus();
  }

  /**
   * Starts an inline rename of the selected row. Enter checks the new name against the other open
   * projects, reopens the editor on a clash and otherwise renames the project. ESC, leaving the
   * field or traversing out of it cancels.
   */
  public final void rename() {
    Table table = this.getContent().getTable();
    if((table != null) && (table.isDisposed() == false)) {
      if(table.getSelectionCount() > 0) {
        // An older field is disposed first, so only one editor is active at a time.
        if(m_renameField != null && !m_renameField.isDisposed()) {
          m_renameField.dispose();
        }
        int sel = table.getSelectionIndex();
        TableItem item = table.getItem(sel);
        final Project selectedProject = (Project) item.getData();
        this.createRenameField(table, item, selectedProject);
        // focus lost listener
        FocusAdapter flistener = new FocusAdapter() {
          public final void focusLost(FocusEvent event) {
            ProjectTableNavigator.this.m_renameField.dispose();
          }
        };
        m_renameField.addFocusListener(flistener);
        // 27 = SWT.Traverse
        Listener keyListener = new Listener() {
          public final void handleEvent(Event event) {
            ProjectTableNavigator.this.m_renameField.dispose();
          }
        };
        m_renameField.addListener(27, keyListener);
        // Enter applies the new name, ESC cancels
        KeyAdapter ka = new KeyAdapter() {
          public final void keyPressed(KeyEvent e) {
            char ch = e.character;
            switch(ch) {
              case org.eclipse.swt.SWT.CR: // Enter
              case org.eclipse.swt.SWT.LF: {
                String txt = m_renameField.getText();
                boolean taken = false;
                Enumeration opened = openProjects.elements();
                while(opened.hasMoreElements()) {
                  Project op = (Project) opened.nextElement();
                  // The project being renamed is skipped, so keeping its own name is not a clash.
                  if((op != selectedProject) && op.getName().equals(txt)) {
                    taken = true;
                    break;
                  }
                }
                if(taken) {
                  String errormsg = m_resourceBundle.getString("error.project.name.exists");
                  m_parentManager.error(errormsg, (String) null);
                  // Builds a new field on the row that is still selected, so the user can try
                  // another name.
                  rename();
                } else {
                  m_renameField.dispose();
                  File f = selectedProject.getFile();
                  String filename = f.getName();
                  String projName = selectedProject.getName();

                  // An unchanged name stops here, after the field has been closed.
                  if(txt.equals(projName)) return;

                  boolean saveNewName = false;
                  String prefix = projName;
                  // When the project name equals the file name without its extension, pending
                  // changes are saved before the rename and the project is saved again afterwards
                  // if it changed. E.g. project demo in a file demo plus an extension.
                  String basename = filename.substring(0, filename.lastIndexOf("."));
                  if(prefix.equals(basename) == true) {
                    if(selectedProject.hasChanged() != false) {
                      saveProject(selectedProject);
                    }
                    saveNewName = true;
                  }
                  try {
                    // A failed rename is reported and skips the second save.
                    selectedProject.rename(txt);
                  } catch(ProjectException pex) {
                    m_parentManager.error(pex.getMessage(), (String) null);
                    return;
                  }
                  if(saveNewName && selectedProject.hasChanged() != false) {
                    saveProject(selectedProject);
                  }
                }
                break;
              }
              case org.eclipse.swt.SWT.ESC: {
                m_renameField.dispose();
                break;
              }
            }
          }
        };
        m_renameField.addKeyListener(ka);
      }
    }
  }

  /**
   * Calls update(true) on the given project, or on each selected project when null.
   */
  public final void refresh(Project project) {
    if(project == null) {
      Vector projects = new Vector(this.getSelectedProjects());
      Iterator it = projects.iterator();
      while(it.hasNext()) {
        Project p = (Project) it.next();
        p.update(true);
      }
    } else {
      project.update(true);
    }
  }

  /**
   * Falls back to the active project and returns 0 without a dialog when there is none. Otherwise
   * it returns the dialog's open() result, starting on node when one is given.
   */
  public final int showProperties(Project project, String node) {
    if(project == null) project = this.activeProject;
    if(project == null) return 0;
    ProjectPropertiesDialog dlg = new ProjectPropertiesDialog(this.getShell(), project, this.openProjects);
    dlg.properties = this.m_globalProperties;
    if(node != null) {
      dlg.setSelectedNode(node);
    }
    return dlg.open();
  }

  public final List getOpenProjects() {
    // A new Vector, so callers can change it without touching the table input.
    return new Vector(this.openProjects);
  }

  public final Control getControl() {
    return this;
  }

  public final Image getImage() {
    return PROJECTIMAGE;
  }

  public final String getDescription() {
    return this.m_resourceBundle.getString("navigator.workspace");
  }

  public final Project getProject() {
    return this.activeProject;
  }

  public final void refresh() {
    // An SWTException from the viewer is swallowed so that asyncExec callers such as
    // onProjectEvent do not fail.
    try {
      this.m_contents.refresh();
    } catch(SWTException ex) {
      return;
    }
  }

  /**
   * Builds three toolbars in the cool bar's style: file, transfer and tools. The new-file, upload
   * and simulate actions get drop-down menus through their menuManager fields. The toolbar New
   * menu starts with New Project and a separator, and m_newMenu's overrides copy later additions
   * into it.
   */
  public final void setCoolBarManager(CoolBarManager cbm) {
    this.m_coolBarManager = cbm;
    int style = cbm.getStyle();
    this.m_fileToolbarManager = new ToolBarManager(style);
    this.m_transferToolbarManager = new ToolBarManager(style);
    this.m_toolsToolbarManager = new ToolBarManager(style);

    ToolBarContributionItem fileTool = new ToolBarContributionItem(this.m_fileToolbarManager);
    cbm.add(fileTool);
    ActionContributionItem acNew = new ActionContributionItem(this.m_newFileMenuItem);
    this.m_fileToolbarManager.add(acNew);
    this.m_newFileMenuItem.menuManager = this.m_newFileMenuManager;
    this.m_newFileMenuManager.setParent(this.m_fileToolbarManager);
    this.m_fileToolbarManager.add(this.m_newFileMenuManager);
    ActionContributionItem actNewProj = new ActionContributionItem(this.newProjectAction);
    this.m_newFileMenuManager.add(actNewProj);
    Separator sep = new Separator();
    this.m_newFileMenuManager.add(sep);
    this.m_fileToolbarManager.add(this.loadFileAction);
    this.m_fileToolbarManager.add(this.saveAllAction);
    this.m_fileToolbarManager.add(this.m_refreshAction);

    ToolBarContributionItem transferTool = new ToolBarContributionItem(this.m_transferToolbarManager);
    cbm.add(transferTool);
    this.m_transferToolbarManager.add(new ActionContributionItem(this.m_uploadToolBarAction));
    this.m_uploadToolBarAction.menuManager = this.m_uploadMenuManager;
    this.m_uploadMenuManager.add(this.m_uploadToolBarSubAction);
    this.m_uploadMenuManager.setParent(this.m_transferToolbarManager);
    this.m_transferToolbarManager.add(this.m_backupAction);
    this.m_transferToolbarManager.add(this.m_showDeviceBrowserAction);

    ToolBarContributionItem toolsTool = new ToolBarContributionItem(this.m_toolsToolbarManager);
    cbm.add(toolsTool);
    ActionContributionItem simContrib = new ActionContributionItem(this.simulatorToolBarItem);
    this.m_toolsToolbarManager.add(simContrib);
    this.simulatorToolBarItem.menuManager = this.m_simMenuManager;
    this.m_simMenuManager.setParent(this.m_toolsToolbarManager);
    this.m_toolsToolbarManager.add(this.consoleAction);
    this.m_toolsToolbarManager.add(this.debugAction);

    this.m_coolBarManager.update(true);
  }

  /**
   * Installs the navigator in the parent menu bar. It fills the context menu, inserts eleven
   * entries at indexes 0 to 10 of the project menu, and appends to the transfer and tools menus.
   * All three menus are looked up by id.
   */
  public final void setMenuManager(MenuManager m_menuMgr) {
    this.m_parentMenuManager = m_menuMgr;
    Object findObj = this.m_parentMenuManager.find("project");
    MenuManager projectMenu = (MenuManager) findObj;
    // New menus
    this.m_newPopupMenu = new velsato.framework.frame.MenuManager(m_resourceBundle.getString("menu.new"), "newpopup", m_imageLoader.getImageDescriptor("file_new.gif"));
    ActionContributionItem tmpAci = new ActionContributionItem(this.newProjectAction);
    this.m_newPopupMenu.add(tmpAci);
    // Keeps the New menus in step. A removal also removes the item from the popup and toolbar New
    // menus, and an added action is added to both. Of added items, only separators are copied.
    this.m_newMenu = new velsato.framework.frame.MenuManager(m_resourceBundle.getString("menu.new"), "new", m_imageLoader.getImageDescriptor("file_new.gif")) {
      // anonymous: remove/add synchronize with other submenu
      public final IContributionItem remove(IContributionItem item) {
        ProjectTableNavigator.this.m_newPopupMenu.remove(item);
        ProjectTableNavigator.this.m_newFileMenuManager.remove(item);
        return super.remove(item);
      }
      public final void add(IAction action) {
        super.add(action);
        ProjectTableNavigator.this.m_newFileMenuManager.add(action);
        ProjectTableNavigator.this.m_newPopupMenu.add(action);
      }
      public final void add(IContributionItem item) {
        super.add(item);
        if((item instanceof Separator) != false) {
          ProjectTableNavigator.this.m_newPopupMenu.add(item);
          ProjectTableNavigator.this.m_newFileMenuManager.add(item);
        }
      }
    };
    ActionContributionItem tmpAci2 = new ActionContributionItem(this.newProjectAction);
    // New Project reaches the popup directly above. Here it is added as an item, which is not
    // copied, so it is not listed twice.
    this.m_newMenu.add(tmpAci2);

    // construct context menu
    this.m_menuManager.add(this.m_newPopupMenu);
    this.m_menuManager.add(this.loadFileAction);
    org.eclipse.jface.action.Separator s1 = new org.eclipse.jface.action.Separator();
    this.m_menuManager.add(s1);
    this.m_menuManager.add(this.saveAllAction);
    this.m_menuManager.add(this.closeFileAction);
    org.eclipse.jface.action.Separator s2 = new org.eclipse.jface.action.Separator();
    this.m_menuManager.add(s2);
    this.m_menuManager.add(this.renameAction);
    org.eclipse.jface.action.Separator s3 = new org.eclipse.jface.action.Separator();
    this.m_menuManager.add(s3);
    this.m_menuManager.add(this.propertiesAction);

    // attach to parent menu bar
    projectMenu.insert(0, this.m_newMenu);
    projectMenu.insert(1, new ActionContributionItem(this.loadFileAction));
    this.showHistoryMenu = new MenuManager(m_resourceBundle.getString("menu.recent.projects"));
    projectMenu.insert(2, this.showHistoryMenu);
    // showHistoryMenu must exist before this call, since updateRecentProjectsMenu returns early
    // while it is null.
    this.updateRecentProjectsMenu();
    org.eclipse.jface.action.Separator s4 = new org.eclipse.jface.action.Separator();
    projectMenu.insert(3, s4);
    projectMenu.insert(4, new ActionContributionItem(this.saveAllAction));
    projectMenu.insert(5, new ActionContributionItem(this.closeFileAction));
    projectMenu.insert(6, new ActionContributionItem(this.closeAllAction));
    org.eclipse.jface.action.Separator s5 = new org.eclipse.jface.action.Separator();
    projectMenu.insert(7, s5);
    projectMenu.insert(8, new ActionContributionItem(this.m_refreshAction));
    org.eclipse.jface.action.Separator s6 = new org.eclipse.jface.action.Separator();
    projectMenu.insert(9, s6);
    projectMenu.insert(10, new ActionContributionItem(this.propertiesAction));
    projectMenu.update(true);

    // transfer menu
    MenuManager transferMenu = (MenuManager) this.m_parentMenuManager.find("transfer");
    transferMenu.add(new ActionContributionItem(this.m_uploadMenuBarAction));
    transferMenu.add(new ActionContributionItem(this.m_backupAction));
    transferMenu.add(new ActionContributionItem(this.m_showDeviceBrowserAction));
    org.eclipse.jface.action.Separator sT = new org.eclipse.jface.action.Separator();
    transferMenu.add(sT);
    transferMenu.add(new ActionContributionItem(this.m_packNGoAction));
    transferMenu.add(new ActionContributionItem(this.m_exportToLibraryAction));
    transferMenu.update(true);

    // tools menu
    MenuManager toolsMenu = (MenuManager) this.m_parentMenuManager.find("tools");
    toolsMenu.add(new ActionContributionItem(this.simulatorMenuItem));
    toolsMenu.add(new ActionContributionItem(this.consoleAction));
    org.eclipse.jface.action.Separator sTools = new org.eclipse.jface.action.Separator();
    toolsMenu.add(sTools);
    toolsMenu.add(new ActionContributionItem(this.debugAction));
    toolsMenu.update(true);

    this.m_menuManager.updateAll(true);
  }

  /**
   * Paths from the recent.files global property, newest first because closing inserts at index 0.
   * An empty Vector when the property is not set.
   */
  private List getRecentProjects() {
    Vector default_vector = new Vector();
    List prevPrjs = m_globalProperties.getList("recent.files", default_vector);
    return prevPrjs;
  }

  /**
   * Trims in place from the end, then stores the list. E.g. 12 entries lose the last 2.
   */
  private void setRecentProjects(List projects) {
    while(projects.size() > MAX_RECENT_PROJECTS) {
      projects.remove(projects.size() - 1);
    }
    m_globalProperties.putList("recent.files", projects);
  }

  /**
   * Rebuilds the Recent Projects submenu from the stored list. Duplicate paths and files that no
   * longer exist are skipped, but the stored list itself is not pruned here.
   */
  private void updateRecentProjectsMenu() {
    if(this.showHistoryMenu == null) return;
    this.showHistoryMenu.removeAll();
    List prevPrjs = this.getRecentProjects();
    List history_prj = new ArrayList();
    for (Iterator it = prevPrjs.iterator(); it.hasNext();) {
      String pfad = it.next().toString();
      if(history_prj.contains(pfad) == false) {
        File f = new File(pfad);
        if(f.exists()) {
          // menu entry that reopens the recent project
          this.showHistoryMenu.add(new ActionContributionItem(new Action() {
            private String path;
            {
              this.setEnabled(true);
              this.path = pfad;
              String text = shortenPath(pfad);
              this.setText(text);
            }

            private String shortenPath(String path) {
              String text;
              // shorten long paths, replacing leading directories with ".."
              if(path.length() > MAX_RECENT_PROJECTS_NAMELENGTH) {
                int dirsep = path.indexOf(File.separator);
                String txt_dmy = path.substring(0, dirsep + 1) + ".. ";
                String txt_prj = path.substring(dirsep + 1);
                int ts;
                if(txt_prj.length() > MAX_RECENT_PROJECTS_NAMELENGTH) {
                  ts = txt_prj.indexOf(File.separator);
                  while(true) {
                    int next = ts;
                    // Stops once the tail is at most 30 characters or has no further separator to
                    // cut at.
                    if(!(txt_prj.length() > (MAX_RECENT_PROJECTS_NAMELENGTH - 5))) break;
                    if(next <= 0) break;
                    txt_prj = txt_prj.substring(next);
                    ts = txt_prj.indexOf(File.separator, 1);
                  }
                  text = txt_dmy + txt_prj;
                } else {
                  text = path;
                }
              } else {
                text = path;
              }
              return text;
            }

            // Opening a recent entry removes its path from the list. Closing the project later
            // puts it back at the head.
            public final void run() {
              String pp = this.path;
              ProjectTableNavigator.this.loadProject(pp, (IProgressBar) null, true);
              List actPrj = ProjectTableNavigator.this.getRecentProjects();
              actPrj.remove(pp);
              ProjectTableNavigator.this.setRecentProjects(actPrj);
              ProjectTableNavigator.this.updateRecentProjectsMenu();
            }
          }));
        }
        history_prj.add(pfad);
      }
    }
    this.showHistoryMenu.update(true);
    this.showHistoryMenu.getParent().update(true);
  }

  public final void setProperties(IProperties properties) {
    this.m_globalProperties = properties;
  }

  /**
   * Events of type 1 are recorded at once. The rest is queued with asyncExec so it runs on the UI
   * thread, whichever thread sent the event. For the active project, the menus are rebuilt. On
   * type 1 events with an open ISE view, the simulation is exited when the stored profile_name
   * differs from the project's profile. The table is refreshed for every event.
   */
  public final void onProjectEvent(ProjectEvent event) {
    // records the changed state and refreshes asynchronously
    if(event.getType() == 1) {
      this.m_projectChangedState.put((Project) event.getSource(), true);
    }
    try {
      Display display = Display.getDefault();
      display.asyncExec(new Runnable() {
        public final void run() {
          if(event.getSource() == ProjectTableNavigator.this.activeProject) {
            try {
              ProjectTableNavigator.this.updateMenu(null);
              ICommonViewAdapter simulatorView = null;
              if(event.getType() == 1) {
                simulatorView = ProjectTableNavigator.this.m_parentManager.getOpenView("VelsaTo/ISE", ProjectTableNavigator.this.activeProject);
              }
              if(simulatorView != null) {
                IProperties simConfig = ProjectTableNavigator.this.activeProject.getWorkspace().getProperties("simulator");
                String profile_name = simConfig.get("profile_name", "");
                String prof_name = ProjectTableNavigator.this.activeProject.getProfile().getName();
                if(prof_name.equals(profile_name) == false) {
                  // profile change, stop active simulation
                  simulatorView.exit();
                }
              }
            } catch(SWTException pex) {
              // ignore
            }
          }
          ProjectTableNavigator.this.refresh();
        }
      });
    } catch(Exception e) {
      // ignore
    }
  }

  public final Action[] getActions() {
    // Eleven actions. Rename, save-all, console and the simulate items are not among them.
    return new Action[] { this.newProjectAction, this.loadFileAction, this.closeFileAction, this.closeAllAction, this.m_uploadMenuBarAction, this.m_packNGoAction, this.m_exportToLibraryAction, this.m_refreshAction, this.debugAction, this.m_backupAction, this.propertiesAction };
  }

  /**
   * Returns a copy of the selection. A single entry that is not a Project gives an empty list, and
   * larger selections are returned as they are.
   */
  public final List getSelectedProjects() {
    List selection = new ArrayList(this.getSelection());
    if(selection.size() == 1) {
      // guard: if single entry is not a Project, return empty list
      if((selection.get(0) instanceof Project) == false) {
        return new ArrayList();
      }
    }
    return selection;
  }

  /**
   * Main refresh. It recomputes activeProject from the selection (null means the current one),
   * shows that project in the parent manager, and sets every project-dependent action.
   */
  public final void updateMenu(List selection) {
    if(selection == null) {
      selection = this.getSelection();
    }
    this.verifyActiveProject(selection);
    this.m_parentManager.showProject(this.activeProject);

    // Save is enabled when any selected project or one of its open editors is modified. The loop
    // stops at the first one found.
    boolean changed = false;
    Iterator it = selection.iterator();
    while(it.hasNext()) {
      Object obj = it.next();
      if((obj instanceof Project) != false) {
        boolean prjChanged = this.isProjectModified((Project) obj);
        if(prjChanged != false) {
          changed = true;
          break;
        }
      }
    }
    this.saveAllAction.setEnabled(changed);

    this.consoleAction.setEnabled(this.activeProject != null);
    this.m_uploadMenuBarAction.setEnabled((this.activeProject != null) && ((this.activeProject.getProjectLayer("classes") != null) || (this.activeProject.getProjectLayer("archive") != null)));
    this.m_uploadToolBarAction.setEnabled(this.m_uploadMenuBarAction.isEnabled());
    this.m_uploadToolBarSubAction.setEnabled(this.m_uploadMenuBarAction.isEnabled());
    this.m_packNGoAction.setEnabled((this.activeProject != null) && (this.activeProject.getProjectLayer("classes") != null));

    boolean hasNetlist = (this.activeProject != null) && this.activeProject.hasProjectLayer("netlist");
    MenuManager transferMenu = (MenuManager) this.m_parentMenuManager.find("transfer");
    // Export to library stays in the transfer menu only for projects with a netlist layer. It is
    // added or removed by action id.
    if(hasNetlist) {
      Object existing = transferMenu.find(this.m_exportToLibraryAction.getId());
      if(existing == null) {
        transferMenu.add(new ActionContributionItem(this.m_exportToLibraryAction));
        transferMenu.updateAll(true);
      }
    } else {
      // remove item if present
      IContributionItem el = transferMenu.find(this.m_exportToLibraryAction.getId());
      if(el != null) {
        transferMenu.remove(el);
        transferMenu.updateAll(true);
      }
    }
    List dests = this.getLastUploadDestinations();
    // Reset first. It is then set to the destination in slot 0, but only if that slot got an icon.
    this.m_uploadToolBarAction.uploadTarget = null;
    if(dests != null) {
      // sp counts the filled slots and falls behind i when a destination throws, so the slots stay
      // contiguous. E.g. destinations a, b, c with b failing: a goes to slot 0 and c to slot 1.
      int sp = 0;
      this.m_uploadMenuManager.remove(this.m_uploadSeparator);
      for(int i = 0; i < Math.min(this.m_uploadDeviceAction.length, dests.size()); i++) {
        this.m_uploadDeviceAction[sp].setEnabled(this.m_uploadMenuBarAction.isEnabled());
        DestinationSpec dest = (DestinationSpec) dests.get(i);
        try {
          Profile p = ProfileFactory.createProfile(dest.target.getProfile());
          String displayName = m_resourceBundle.getString("menu.upload.to.device") + " " + p.getName() + " (" + dest.target.getDisplayName() + ")";
          this.m_uploadDeviceAction[sp].setText(displayName);
          ImageStream iis = p.getIcon();
          if(iis != null) {
            Image trg = m_imageLoader.getImage(iis, 16, 16);
            if(trg != null) {
              Image src = m_imageLoader.getImage("upload_arrow.gif");
              // The upload arrow is copied into the 16x16 device icon, and white is then made the
              // transparent colour of the result.
              Image result = ImageFactory.copyInto(src.getImageData(), trg.getImageData(), 131072, 128);
              ImageData icon = result.getImageData();
              RGB rgb = new RGB(255, 255, 255);
              icon.transparentPixel = icon.palette.getPixel(rgb);
              ImageDescriptor desc = ImageDescriptor.createFromImageData(icon);
              this.m_uploadDeviceAction[sp].setImageDescriptor(desc);
              this.m_uploadDeviceAction[sp].uploadTarget = dest;
              if(sp == 0) {
                this.m_uploadToolBarAction.uploadTarget = dest;
              }
              // The descriptor holds only ImageData, so all three SWT images can be disposed
              // straight away.
              trg.dispose();
              result.dispose();
              src.dispose();
            }
          }
          IContributionItem im = this.m_uploadMenuManager.find("UPLOADDEVICEACTION_" + sp);
          if(im == null) {
            // Inserted at index sp only when missing, which keeps device entries ahead of the
            // separator.
            this.m_uploadMenuManager.insert(sp, new ActionContributionItem(this.m_uploadDeviceAction[sp]));
          }
          sp++;
        } catch(Exception e) {
          // skip
        }
      }
      // The separator removed above is added back after the filled slots, and only when at least
      // one slot was filled.
      if(sp > 0) {
        this.m_uploadMenuManager.insert(sp, this.m_uploadSeparator);
      }
      // Slots after the filled ones are removed from the drop-down by id.
      while(sp < this.m_uploadDeviceAction.length) {
        IContributionItem im = this.m_uploadMenuManager.find("UPLOADDEVICEACTION_" + sp);
        if(im != null) this.m_uploadMenuManager.remove("UPLOADDEVICEACTION_" + sp);
        sp++;
      }
      this.m_uploadMenuManager.update(true);
    } else {
      for(int i = 0; i < this.m_uploadDeviceAction.length; i++) {
        IContributionItem im = this.m_uploadMenuManager.find("UPLOADDEVICEACTION_" + i);
        if(im != null) this.m_uploadMenuManager.remove("UPLOADDEVICEACTION_" + i);
      }
      this.m_uploadMenuManager.remove(this.m_uploadSeparator);
      this.m_uploadMenuManager.update(true);
    }

    this.m_refreshAction.setEnabled(this.activeProject != null);
    this.updateSimulationMenu();
    if(this.activeProject != null) {
      this.debugAction.setEnabled((this.activeProject.hasProjectLayer("classes") || this.activeProject.hasProjectLayer("java")));
    } else {
      this.debugAction.setEnabled(false);
    }
  }

  /**
   * Enables the simulate items when a project is active. Under the newise default, for a
   * simulation project or one with a simulator and a classes layer, it rebuilds the simulate
   * drop-down. The drop-down gets one SimulationConfigAction per configuration plus a wizard
   * entry, or only the wizard entry when there are no configurations.
   */
  private void updateSimulationMenu() {
    this.simulatorMenuItem.setEnabled(this.activeProject != null);
    this.simulatorToolBarItem.setEnabled(this.activeProject != null);
    boolean existsSim = this.existsSimulator(this.activeProject) && (this.activeProject.getProjectLayer("classes") != null);
    if(((this.activeProject != null) && this.activeProject.isSimulationProject()) || existsSim) {
      IProperties simProp = new IdeProperties("simulator");
      if("newise".equals(simProp.get("default", null))) {
        List configs = new ArrayList(this.activeProject.getSimulationConfigurations().values());
        List confs = configs;
        this.simulatorMenuItem.configurations = this.activeProject.getSimulationConfigurations();
        this.simulatorToolBarItem.configurations = this.activeProject.getSimulationConfigurations();
        if(confs.isEmpty()) {
          this.m_simMenuManager.removeAll();
          // anonymous action to open wizard
          Action configWizardAction = new Action() {
            {
              this.setId("actConfigWizard");
              this.setText("Öffne Konfigurationswizard...");
            }
            public final void run() {
              // A null project and configuration make simulate use the active project and the
              // stored configuration. forceInit true runs the init branch even while a view is
              // open.
              ProjectTableNavigator.this.simulate(null, null, true, false, true, SimulationStartMode.START_SIMULATION);
              super.run();
            }
          };
          this.m_simMenuManager.add(configWizardAction);
          this.m_simMenuManager.updateAll(true);
          return;
        }
        this.m_simMenuManager.removeAll();
        this.simConfigItems = new SimulationConfigAction[confs.size()];
        for(int i = 0; i != this.simConfigItems.length; i++) {
          this.simConfigItems[i] = new SimulationConfigAction(this);
          this.simConfigItems[i].setId("simConfig" + i);
          SimulationConfiguration c = (SimulationConfiguration) confs.get(i);
          this.simConfigItems[i].setConfiguration(c);
          this.m_simMenuManager.add(this.simConfigItems[i]);
        }
        Action cfg = new Action() {
          {
            this.setId("actConfigWizard");
            this.setText("Öffne Konfigurationswizard...");
          }
          public final void run() {
            ProjectTableNavigator.this.simulate(null, null, true, false, true, SimulationStartMode.START_SIMULATION);
            super.run();
          }
        };
        this.m_simMenuManager.add(cfg);
        this.m_simMenuManager.updateAll(true);
        this.simulatorMenuItem.setEnabled(true);
        this.simulatorToolBarItem.setEnabled(true);
      }
    }
  }

  /**
   * verifyActiveProject runs here and again inside updateMenu. Only this first result shows
   * whether the active project changed, and only then is update(false) called on the new project.
   */
  public final void elementSelected(List selection) {
    boolean b = this.verifyActiveProject(selection);
    this.updateMenu(selection);
    if(this.renameTimer != false) {
      if(this.lastSelected != this.activeProject) {
        this.lastSelected = null;
        this.renameTimer = false;
      }
    }
    if(this.activeProject != null) {
      this.renameAction.setEnabled(true);
      this.closeFileAction.setEnabled(true);
      this.propertiesAction.setEnabled(true);
      this.closeAllAction.setEnabled(true);
      if(b) {
        this.activeProject.update(false);
      }
    }
  }

  /**
   * Sets activeProject from the table's selected row. The list passed in only decides empty versus
   * non-empty. Returns true only when activeProject changed. A non-Project row or an empty
   * selection sets it to null.
   */
  private boolean verifyActiveProject(List selection) {
    if((selection != null) && (selection.isEmpty() == false)) {
      Table table = this.getContent().getTable();
      int sel = table.getSelectionIndex();
      org.eclipse.swt.widgets.TableItem item = table.getItem(sel);
      Object data = item.getData();
      if((data instanceof Project) != false) {
        Project cur = this.activeProject;
        if(cur != data) {
          this.activeProject = (Project) data;
          return true;
        }
        return false;
      } else {
        if(this.activeProject != null) {
          this.activeProject = null;
          return true;
        }
        return false;
      }
    } else {
      if(this.activeProject != null) {
        this.activeProject = null;
        return true;
      }
      return false;
    }
  }

  /**
   * True when the profile is real and names a simulator, and a component, classes or java layer
   * exists. The layer checks read activeProject even when another project is passed.
   */
  private boolean existsSimulator(Project project) {
    if(project == null) project = this.activeProject;
    if(project == null) return false;
    Profile p = project.getProfile();
    if(p == null) return false;
    if((p instanceof NullProfile) != false) return false;
    String simID = p.getSimulatorID();
    if(simID == null) return false;
    if((this.activeProject.hasProjectLayer("component") == false) && (this.activeProject.hasProjectLayer("classes") == false) && (this.activeProject.hasProjectLayer("java") == false)) {
      return false;
    }
    return true;
  }

  /**
   * Modified when hasChanged is true or when the parent manager reports the non-null content of
   * any open editor as modified.
   */
  private boolean isProjectModified(Project project) {
    if(project == null) return false;
    boolean b = project.hasChanged();
    if(!b) {
      List editors = this.m_parentManager.getOpenEditors(project);
      Iterator it = editors.iterator();
      while(it.hasNext()) {
        Object o = it.next();
        IEditor e = (IEditor) o;
        if(e.getContent() != null) {
          boolean mod = this.m_parentManager.isModified(e.getContent(), project);
          if(mod != false) return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Opens or restarts the simulator view for a project, the active one by default. A restart
   * without an open view does nothing, and a new configuration or a restart exits the running
   * adapter. With no adapter left, or with forceInit, it waits for the build, prepares an adapter,
   * saves the workspace and calls initSimulation. It then opens the view and starts the run for
   * START_SIMULATION unless it is restarting.
   */
  public final void simulate(Project project, String configName, boolean activate, boolean restart, boolean forceInit, SimulationStartMode... startModes) {
    Project p = project;
    if(p == null) p = this.activeProject;
    if(p == null) return;
    ISimulatorAdapter ctx = (ISimulatorAdapter) this.m_parentManager.getOpenView("VelsaTo/ISE", p);
    if((ctx == null) && (restart != false)) return;
    IProperties simProp = p.getWorkspace().getProperties("simulator");
    boolean newconfig = false;
    String actConfig = simProp.get("configuration", "");
    if(configName != null) {
      // The stored configuration is replaced only when the name differs, and that difference is
      // what sets newconfig.
      if(configName.equals(actConfig) == false) {
        newconfig = true;
        simProp.put("configuration", configName);
      }
    }
    if(ctx != null) {
      if((newconfig != false) || (restart != false)) {
        ctx.exit();
        ctx = null;
      }
    }
    if((ctx == null) || (forceInit != false)) {
      this.waitForProjectBuild(p);
      for(int i = 0; i < startModes.length; i++) {
        // From startup, a stored configuration replaces configName and clears the open flag. A
        // missing classes layer or main class also clears the flag and stops here.
        if(startModes[i] == SimulationStartMode.CALLED_FROM_STARTUP) {
          if(actConfig.equals("") == false) {
            simProp.putBoolean("open", false);
            configName = actConfig;
          }
          ClassesProjectLayer classes = (ClassesProjectLayer) p.getProjectLayer(ClassesProjectLayer.class);
          if((classes == null) || (classes.getMainClass() == null)) {
            simProp.putBoolean("open", false);
            return;
          }
          break;
        }
      }

      // IdeProperties for simulator
      IdeProperties prop = new IdeProperties("simulator");
      String defla = prop.get("default", null);
      if("newise".equals(defla) != false) {
        try {
          if(ctx == null) {
            ctx = this.loadIseAdapter();
          }
          List projectPathList = new ArrayList();
          // Paths of all open projects, the active project and the profile name are written to the
          // simulator workspace properties before the adapter is used.
          Vector openProjectsSnapshot = this.openProjects;
          Iterator opIt = openProjectsSnapshot.iterator();
          while(opIt.hasNext()) {
            Project pr = (Project) opIt.next();
            java.io.File f = pr.getFile();
            String pp = f.getAbsolutePath();
            projectPathList.add(pp);
          }
          simProp.put("active.project", p.getFile().getAbsolutePath());
          simProp.putList("open.projects", projectPathList);
          simProp.put("profile_name", p.getProfile().getName());
          Project tmpProject = p;
          final String finalActConfig = configName;

          // Only one simulator project listener exists at a time. The previous one is removed from
          // its project before the new one is added.
          if(this.m_projectListener != null) {
            this.m_projectListenerProject.removeProjectListener(this.m_projectListener);
          }
          SimulatorProjectListener listener = new SimulatorProjectListener(this, tmpProject, finalActConfig, startModes);
          this.m_projectListener = listener;
          this.m_projectListenerProject = tmpProject;
          tmpProject.addProjectListener(listener);
          ISimulatorAdapter adapter = ctx;
          // The simulator's start button calls back into simulate with START_SIMULATION and this
          // run's configuration.
          adapter.addSimulatorListener(new ISimulatorListener() {
            public final void onSimulatorEvent(SimulatorEvent event) {
              SimulatorEvent.Type type = event.getType();
              if(type.equals(SimulatorEvent.Type.SIMULATION_START_PRESSED)) {
                ProjectTableNavigator.this.simulate(tmpProject, finalActConfig, true, false, false, SimulationStartMode.START_SIMULATION);
              }
            }
          });
        } catch(IdeDetailedException iex) {
          this.m_parentManager.error(iex.getMessage(), iex.getCause());
          logger.debug(iex);
        }
      }

      if(ctx == null) {
        ctx = new SimulatorAdapter(this.m_parentManager);
      }
      String xmlfile = null;
      try {
        java.io.File fgcp = p.getFile();
        String gcp = fgcp.getCanonicalPath();
        p.getWorkspace().saveToXmlFile();
        java.io.File fprj = p.getFile();
        String fn = fprj.getCanonicalPath();
        xmlfile = ctx.initSimulation(fn, configName, forceInit);
        Project tmpProject = new Project();
        // The saved file is read into a temporary Project, whose configurations replace p's in
        // memory before the simulate menu is rebuilt.
        tmpProject.loadFromXmlFile(gcp);
        p.setSimulationConfiguration(tmpProject.getSimulationConfigurations());
        this.updateSimulationMenu();
      } catch(Exception e) {
        e.printStackTrace();
      }
      // A null result from initSimulation, including after an exception, stops before any view is
      // opened.
      if(xmlfile == null) return;
      // E.g. configName null and initSimulation returns cfgA: simulate runs again with cfgA, and
      // it gets past this check only when its own init also returns cfgA.
      if(xmlfile.equals(configName) == false) {
        this.simulate(p, xmlfile, activate, restart, forceInit, startModes);
        return;
      }
    }
    if(ctx != null) {
      if(activate == false) {
        this.m_parentManager.blockEditorFolderSelection(true);
      }
      Object vAdapter = this.m_parentManager.openView(p, ctx);
      if(vAdapter != null) {
        this.m_parentManager.blockEditorFolderSelection(false);
        SimulationStartMode[] modes = startModes;
        int length = startModes.length;
        int mi = 0;
        while(mi < length) {
          SimulationStartMode mode = modes[mi];
          // A restart never starts the run by itself. Otherwise the first START_SIMULATION mode
          // starts it and returns.
          if(restart != false) {
            mi++;
            continue;
          }
          if(mode == SimulationStartMode.START_SIMULATION) {
            ctx.startSimulation();
            return;
          }
          mi++;
        }
      }
      this.m_parentManager.blockEditorFolderSelection(false);
    }
  }

  /**
   * Looks for ISE.jar, then ise.jar, in the ISE plugin folder. On the first call it loads the
   * adapter class through a PluginClassLoader over the jar and each manifest Class-Path entry
   * under the lib directory. Every call creates a new instance. Any failure is rethrown as
   * IdeDetailedException, and the jar is closed in finally.
   */
  private ISimulatorAdapter loadIseAdapter() throws IdeDetailedException {
    File pluginName = new File(Directories.getPath("plugin"), "ISE");
    File iseJar;
    String targetname = "velsato.ise.core.startup.SimulatorAdapter";
    iseJar = new File(pluginName, "ISE.jar");
    if(iseJar.exists() == false) {
      iseJar = new File(pluginName, "ise.jar");
      if(iseJar.exists() == false) {
        throw new IdeDetailedException("No such file: " + iseJar);
      }
    }
    JarFile jarFile = null;
    try {
      jarFile = new JarFile(iseJar);
      if(this.m_simulatorLauncherClass == null) {
        Attributes attrs = jarFile.getManifest().getMainAttributes();
        String classpath = attrs.getValue(Attributes.Name.CLASS_PATH);
        File canonical = iseJar.getCanonicalFile();
        File[] jars = new File[1];
        jars[0] = canonical;
        PluginClassLoader pcl = new PluginClassLoader(jars);
        if(classpath != null) {
          // Class-Path entries are split on the platform path separator and resolved against the
          // lib directory.
          StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
          while(st.hasMoreTokens() != false) {
            String token = st.nextToken();
            File f = new File(Directories.getPath("lib"), token);
            String abs = f.getAbsolutePath();
            pcl.addPath(abs);
          }
        }
        this.m_simulatorLauncherClass = Class.forName(targetname, true, pcl);
      }
      Thread currentThread = Thread.currentThread();
      ClassLoader oldCL = currentThread.getContextClassLoader();
      // During construction, plugin code that uses the thread's context class loader resolves
      // against the plugin's loader. The old loader is put back afterwards.
      currentThread.setContextClassLoader(this.m_simulatorLauncherClass.getClassLoader());
      Constructor ctor = this.m_simulatorLauncherClass.getConstructor();
      Object obj = ctor.newInstance();
      currentThread.setContextClassLoader(oldCL);
      ISimulatorAdapter adapter = (ISimulatorAdapter) obj;
      return adapter;
    } catch(Exception e) {
      e.printStackTrace();
      throw new IdeDetailedException(e);
    } finally {
      if(jarFile != null) {
        try {
          jarFile.close();
        } catch(IOException e) {
          // ignore
        }
      }
    }
  }

  /**
   * Falls back to activeProject. The opened view becomes the current Configuration in
   * IdeWindowRegistry, and the previous one, if different, is locked.
   */
  public final void showConsole(Project project) {
    if(project == null) project = this.activeProject;
    TerminalViewAdapter adapter = new TerminalViewAdapter(this.m_parentManager, LinkerFactory.getInstance());
    Workspace ws = project.getWorkspace();
    IProperties p = ws.getProperties("console");
    adapter.setProperties(p);
    // A null view leaves the registry and the other views unchanged.
    Configuration view = (Configuration) this.m_parentManager.openView(project, adapter);
    if(view != null) {
      Configuration oldView = IdeWindowRegistry.get();
      if(oldView != null) {
        if(oldView != view) {
          oldView.setActive(false);
        }
      }
      IdeWindowRegistry.set(view);
    }
  }

  public final void debug() {
    this.m_parentManager.debug(this.activeProject);
  }

  public final String getID() {
    return "PROJECT_NAVIGATOR";
  }

  public final ResourceBundle getResourceBundle() {
    return m_resourceBundle;
  }

  public final ImageLoader getImageLoader() {
    return m_imageLoader;
  }

}
