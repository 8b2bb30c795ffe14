package velsato.framework.frame.navigators;

import java.util.List;
import java.util.StringTokenizer;

import velsato.util.file.File;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scrollable;

/**
 * This class provides abstract implementations of all neeeded parts of a
 * navigator in the navigator area, which always has a tree shaped structure and
 * it's menu appearance. All implementations of navigators should extend
 * this <code>AbstractNavigator</code> class.
 */
public abstract class AbstractNavigator extends Composite implements INavigator, ISelectionChangedListener {
  /** Resource bundle used to retrieve resources from a .properties file. */
  public static final ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.framework.navigators"); //$NON-NLS-1$

  // -------------------------------------------------------------------------
  /* The viewer showing the contents of the navigator. */
  public StructuredViewer m_contents;
  /* The content provider of the viewer. */
  public ITreeContentProvider m_contentProvider;
  /* The top level menuManager manages the top level menu entries in the */
  /* menubar. */
  public MenuManager m_parentMenuManager;
  /* The menu manager of this navigator's menu. */
  public MenuManager m_menuManager;
  /* The coolbar manager of the parent. */
  public CoolBarManager m_coolBarManager;
  /* Is set to true if the parent of this navigator is activated. */
  private boolean m_isParentActive;
  /* Set to true if this navigator is activated. */
  private boolean m_isActive;
  /* Represents the top level edit menu. */
  public MenuManager m_editMenu;
  /* Represents the global properties of the navigator. */
  public IProperties m_globalProperties;

  // -------------------------------------------------------------------------

  /**
   * Constructor.
   *
   * @param parent Parent composite to which this navigator should belong.
   * @param style The style of the navigator.
   */
  public AbstractNavigator(Composite parent, int style) {
    this(parent, style, true);
  }

  /**
   * Constructor.
   *
   * @param parent Parent composite to which this navigator should belong.
   * @param style The style of the navigator.
   * @param defaultInit Initializes the default components of a navigator.
   */
  public AbstractNavigator(Composite parent, int style, boolean defaultInit) {
    // Abstract methods called during this constructor run before the subclass's field
    // initializers. With defaultInit false, the subclass must call createContents itself once its
    // state is ready.
    super(parent, style);
    if (defaultInit) {
      createContents();
    }
  }

  /**
   * Returns the resource bundle handler of this navigator. All kinds of
   * resources (e.g. icons, strings) can be retrieved by this bundle.
   *
   * @return Resource bundle handler of this navigator.
   */
  public abstract ResourceBundle getResourceBundle();

  // -------------------------------------------------------------------------

  /**
   * Returns the image loader handler of this navigator. Images can be
   * retrieved from this handle.
   *
   * @return Image loader handler of this navigator.
   */
  public abstract ImageLoader getImageLoader();

  // -------------------------------------------------------------------------

  /**
   * Creates the standard content of the navigator.
   */
  public void createContents() {
    // createViewer must assign m_contents, because the lines below use it. Later calls to
    // createActions would add duplicate entries to the same edit menu.
    createViewer();

    createActions();

    setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

    m_contents.setUseHashlookup(true);

    // Two Strings, or two File objects compared by name, sort with case-sensitive compareTo. Mixed
    // or other types use ViewerSorter's default order.
    m_contents.setSorter(new ViewerSorter() {
      @Override
      public final int compare(Viewer v, Object o1, Object o2) {
        if (o1 instanceof String && o2 instanceof String) {
          return o1.toString().compareTo(o2.toString());
        }
        if (o1 instanceof File && o2 instanceof File) {
          return ((File) o1).getName().compareTo(((File) o2).getName());
        }
        return super.compare(v, o1, o2);
      }

    });

    m_contents.addSelectionChangedListener(this);

    // Raises the focus of the navigator when it gets activated.
    addListener(SWT.Activate, new Listener() {
      public final void handleEvent(final Event e) {
        setFocus();
        activated(true);
      }
    });

    addListener(SWT.Deactivate, new Listener() {
      public final void handleEvent(final Event e) {
        activated(m_isParentActive && isVisible());
      }
    });

    addListener(SWT.Show, new Listener() {
      public final void handleEvent(final Event e) {
        activated(m_isParentActive);
      }
    });

    addListener(SWT.Hide, new Listener() {
      public final void handleEvent(final Event e) {
        activated(false);
      }
    });

    final Composite parent = getParent();

    // The parent's events keep m_isParentActive current. The Show and Deactivate handlers above
    // depend on this flag.
    final Listener parentActivate = new Listener() {
      public final void handleEvent(final Event e) {
        m_isParentActive = true;
        if (isVisible()) {
          setFocus();
          activated(true);
        } else
          activated(false);
      }
    };
    parent.addListener(SWT.Activate, parentActivate);

    final Listener parentDeactivate = new Listener() {
      public final void handleEvent(final Event e) {
        m_isParentActive = false;
        activated(false);
      }
    };
    parent.addListener(SWT.Deactivate, parentDeactivate);

    // The parent may outlive this navigator, so its listeners go when this navigator is disposed.
    addListener(SWT.Dispose, new Listener() {
      public final void handleEvent(final Event e) {
        if (!parent.isDisposed()) {
          parent.removeListener(SWT.Activate, parentActivate);
          parent.removeListener(SWT.Deactivate, parentDeactivate);
        }
      }
    });

  }

  /**
   * Creates the viewer used by this navigator.
   */
  public abstract void createViewer();

  // -------------------------------------------------------------------------

  /**
   * Executes the action of the default item of the menu inside the navigator.
   * This method must only be called, when the default menu entry is an action
   * item!
   */
  public void openDefault() {
    Menu menu;

    // The index in the SWT menu is used as an index into the manager's items, so the two lists
    // must line up. The default item must also be an ActionContributionItem, or the cast fails.
    if (m_menuManager != null && (menu = m_menuManager.getMenu()) != null) {
      MenuItem defaultItem;
      if ((defaultItem = menu.getDefaultItem()) != null) {
        int index = menu.indexOf(defaultItem);
        ActionContributionItem actionContributionItem = (ActionContributionItem) m_menuManager.getItems()[index];
        actionContributionItem.getAction().run();
      }
    }
  }

  // -------------------------------------------------------------------------

  /**
   * Refreshes the viewer on the display thread. SWT exceptions thrown by the
   * refresh are ignored.
   */
  public void refresh() {
    // On the display thread the refresh runs directly; from other threads syncExec blocks the
    // caller until it finishes. An SWTException, such as one from a disposed widget, is swallowed.
    if (Thread.currentThread() == Display.getDefault().getThread())
      try {
        refreshInternal();
      } catch (SWTException e) {
        return;
      }
    else
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          try {
            refreshInternal();
          } catch (SWTException e) {
            return;
          }
        }
      });
  }

  // -------------------------------------------------------------------------

  /**
   * Refreshes the viewer of this navigator.
   */
  public void refreshInternal() {
    m_contents.refresh();
  }

  // -------------------------------------------------------------------------

  /**
   * Returns the edit menumanager from the toplevel menubar.
   *
   * @return The menumanager managing all edit menu entries for the current
   *         active navigator.
   */
  public MenuManager getEditMenu() {
    // The id includes hashCode so each navigator's edit menu has a distinct id in the shared
    // parent menu manager.
    if (m_editMenu == null)
      m_editMenu = new MenuManager(m_resourceBundle.getString("menu.edit"), //$NON-NLS-1$
          "edit" + hashCode()); //$NON-NLS-1$
    return m_editMenu;
  }

  // -------------------------------------------------------------------------

  /**
   * Creates all available actions of the navigator and adds them to the menu
   * items. The action ids are used to add new nodes to the edit menu.
   */
  public void createActions() {
    // creates all available actions of the navigator
    Action[] actions;
    if ((actions = getActions()) != null) {
      Action action;

      MenuManager editMenuManager = getEditMenu();

      for (int j = 0; j < actions.length; j++) {
        if ((action = actions[j]) != null && action.getId() != null) {
          String id;
          // All tokens except the last name nested submenus, and the last token is not used. For
          // example, "file.new.run" gives the submenus "file" and "new", and the action goes into
          // "new".
          StringTokenizer stringTokenizer = new StringTokenizer(id = action.getId(), "."); //$NON-NLS-1$

          int noTokens = stringTokenizer.countTokens();

          IMenuManager menuManager = editMenuManager;
          for (int i = 0; i < (noTokens - 1); i++) {

            // Submenu ids carry the hashCode suffix so they stay distinct per navigator.
            String menuID = stringTokenizer.nextToken() + hashCode();

            IMenuManager newManager;

            if ((newManager = menuManager.findMenuUsingPath(menuID)) == null) {
              // The substring strips the hashCode suffix back to the bare token, giving the
              // resource key "menu.<token>".
              newManager = new velsato.framework.frame.MenuManager(m_resourceBundle.getString("menu." //$NON-NLS-1$
                  + menuID.substring(0, (menuID.length() - ("" + hashCode()).length()))), menuID); //$NON-NLS-1$
              menuManager.add(newManager);
            }
            menuManager = newManager;
          }

          menuManager.add(action);
        } else if (action == null) {
          editMenuManager.add(new Separator());
        }
      }
    }
  }

  // -------------------------------------------------------------------------

  /**
   * Creates and returns the menu of the navigator.
   *
   * @return The created menu, which is added to the menumanager of the parent
   *         view. <code>null</code> if no menu is needed by the viewer.
   */
  public abstract Menu createMenu();

  // -------------------------------------------------------------------------

  /**
   * Called when the navigator gets activated or deactivated. When activated,
   * the edit menu of this navigator is added to the menu manager of the
   * parent, otherwise it is removed from it.
   *
   * @param activated Activates and shows the menu when set to true.
   */
  public void activated(boolean activated) {
    // This acts only when the state changes. If no parent menu manager is set, the state is not
    // recorded, so a later call can still act.
    if (m_parentMenuManager != null && (m_isActive != activated)) {
      if (m_editMenu != null) {
        if (activated) {
          // adds the new menu only if it isn't already added to the parent menuManager
          if (m_parentMenuManager.find(m_editMenu.getId()) == null) {
            // The edit menu goes in at position 1, after the first top-level menu.
            m_parentMenuManager.insert(1, m_editMenu);
          }
        } else {
          // removes the current menumanager from the parent
          m_parentMenuManager.remove(m_editMenu);
        }
        // updates the complete menumanager of the parent
        m_parentMenuManager.updateAll(true);
      }
      // The state is recorded even without an edit menu, so a later edit menu waits for the next
      // state change.
      m_isActive = activated;
    }
  }

  // -------------------------------------------------------------------------

  /**
   * Returns all actions which are available for that navigator.
   *
   * @return All actions which are available for that navigator
   */
  public abstract Action[] getActions();

  // -------------------------------------------------------------------------

  /**
   * This handler reacts to updates to the menu. It recalculates all menu entries
   * which might have changed.
   *
   * @param selection The current selection containing all selected items of that
   *          navigator.
   */
  public abstract void updateMenu(List selection);

  // -------------------------------------------------------------------------

  /**
   * Returns reference to this object.
   *
   * @return Reference to the <code>Control</code> of this object.
   */
  public Control getControl() {
    return this;
  }

  // -------------------------------------------------------------------------

  /**
   * Stores a reference to the <code>CoolBarManager</code> of the parent view
   * part.
   *
   * @param coolBarManager The reference to the <code>CoolBarManager</code>.
   */
  public void setCoolBarManager(CoolBarManager coolBarManager) {
    this.m_coolBarManager = coolBarManager;
  }

  // -------------------------------------------------------------------------

  /**
   * Stores the reference to the upper part of the menu manager, which is
   * responsible for the main menu.
   *
   * @param menuManager Reference to the menu manager.
   */
  public void setMenuManager(MenuManager menuManager) {
    this.m_parentMenuManager = menuManager;
  }

  // -------------------------------------------------------------------------

  /**
   * Stores the global properties of the navigator.
   *
   * @param globalProperties The context information which is set for all
   *          available viewers.
   */
  public void setProperties(IProperties globalProperties) {
    m_globalProperties = globalProperties;
  }

  // -------------------------------------------------------------------------

  /**
   * Setting the selection of the current navigators by a certain list of
   * objects.
   *
   * @param selection The list of objects that should be the new selection.
   *          <code>null</code> leaves the selection unchanged.
   */
  public void setSelection(List selection) {
    if (selection != null)
      m_contents.setSelection(new StructuredSelection(selection));
  }

  // -------------------------------------------------------------------------

  /**
   * Returns the current scroll values of the scroll of that viewer.
   *
   * @return The current scroll values of a <code>Viewer</code>. Returns (0,0) if
   *         the value could not be retrieved.
   */
  public Point getScrollValue() {
    Control control;
    // A viewer control that is not Scrollable reports (0, 0).
    if ((control = m_contents.getControl()) instanceof Scrollable) {
      int x = ((Scrollable) control).getHorizontalBar().getSelection();
      int y = ((Scrollable) control).getVerticalBar().getSelection();
      return new Point(x, y);
    }
    return new Point(0, 0);
  }

  // -------------------------------------------------------------------------

  /**
   * Sets the current scroll position of the viewer to a certain point.
   *
   * @param scrollValue Reference to the x and y values.
   */
  public void setScrollValue(Point scrollValue) {
    Control control;
    if (scrollValue != null && ((control = m_contents.getControl()) instanceof Scrollable)) {
      ((Scrollable) control).getHorizontalBar().setSelection(scrollValue.x);
      ((Scrollable) control).getVerticalBar().setSelection(scrollValue.y);
    }
  }

  // -------------------------------------------------------------------------

  /**
   * Retrieves the currently selected items of that navigator.
   *
   * @return Currently selected items of that navigator
   */
  public List getSelection() {
    IStructuredSelection structuredSelection = (IStructuredSelection) m_contents.getSelection();
    return (structuredSelection.toList());
  }

  // -------------------------------------------------------------------------

  /**
   * Abstract method which decides what to do after an item or a list of items
   * was selected in the viewer.
   *
   * @param selection The current selection of the navigator.
   */
  public abstract void elementSelected(final List selection);

  // -------------------------------------------------------------------------

  /**
   * Passes the selected elements of the viewer to <code>elementSelected</code>.
   */
  public void selectionChanged(SelectionChangedEvent event) {
    // The cast requires the viewer to deliver an IStructuredSelection.
    elementSelected(((IStructuredSelection) event.getSelection()).toList());
  }
}
