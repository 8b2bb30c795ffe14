/*
 * Shows a project layer's files and editable contents as a tree and runs the file operations of
 * its popup menu: create, open, save, include, import, remove and delete. setProject moves the
 * listener to the layer from createProjectLayer and restores open editors, selection and expanded
 * items from workspace properties kept per layer domain. Selection changes enable actions and
 * rebuild the New submenu and the main window's project/new menu. Adding and deleting run in
 * FileAdder and ContentDeleter threads after tree redraw is switched off, and project events
 * schedule a refresh with asyncExec. createMenu must run before updateNewFileMenu, which fills the
 * submenu it creates.
 */
package velsato.ide;

import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;

import velsato.editor.ContentUpdater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import velsato.framework.frame.INavigatorManager;
import velsato.framework.frame.MenuManager;
import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.util.file.FileUtils;
import velsato.util.plugin.editor.EditorFactory;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.project.IProjectListener;
import velsato.util.project.Project;
import velsato.util.project.ProjectEvent;
import velsato.util.project.ProjectException;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Abstract class for a navigator view
 */
public abstract class AbstractFileNavigator extends AbstractProjectNavigator 
                              implements IProjectListener {
  
  /**
   * Resource bundle
   */
  public static final ResourceBundle m_resourceBundle =
                   ResourceBundleFactory.getResourceBundle
                        ("velsato.ide.navigators");
  
  /**
   * Image loader
   */
  public static final ImageLoader m_imageLoader =
                              ImageLoaderFactory.getImageLoader
                        ("velsato.ide.navigators");
  
  /**
   * Delete action
   */
  public Action deleteAction;
  
  /**
   * Remove action
   */
  public Action removeAction;
  
  /**
   * Select main class action
   */
  public Action mainClassAction;
  
  /**
   * New popup menu
   */
  public MenuManager m_newPopupMenu;
  
  /**
   * Import popup menu
   */
  public MenuManager m_importPopupMenu;
  
  /**
   * Include popup menu
   */
  public MenuManager m_includePopupMenu;
  
  /**
   * Open action
   */
  public Action openAction;
  
  /**
   * Open with action
   */
  public Action openWithAction;
  
  /**
   * Save action
   */
  public Action saveAction;
  
  /**
   * Include file action
   */
  public Action m_includeFileAction;
  
  /**
   * Include directory action
   */
  public Action m_includeDirAction;
  
  /**
   * Import file action
   */
  public ImportFileAction m_importFileAction;
  
  /**
   * Import directory action
   */
  public ImportDirAction m_importDirAction;
  
  /**
   * Properties action
   */
  public Action propertiesAction;
  
  /**
   * Default file action
   */
  public Action m_defaultFileAction;
  
  /**
   * Whether the save action shall be included
   */
  public boolean includeSaveAction;

  /**
   * Returns the resource bundle
   * 
   * @return resource bundle
   */
  @Override
  public ResourceBundle getResourceBundle() {
    return m_resourceBundle;
  }
  
  /**
   * Returns the image loader
   * 
   * @return image loader
   */
  @Override
  public ImageLoader getImageLoader() {
    return m_imageLoader;
  }

  /**
   * Constructor
   * 
   * @param parent parent composite
   * @param parentManager the parent manager
   */
  public AbstractFileNavigator(Composite parent, 
      INavigatorManager parentManager) {
    super(parent, parentManager);
    // createNewFileMenu adds the save action to the popup only while this flag is true, so a
    // subclass that clears it must do so before the menu is built.
    includeSaveAction = true;
    // the tree fills the navigator's tab
    setLayout(new FillLayout());

    // A default selection on a tree item (double-click or Enter) opens every selected element
    // through openSelected, not only the item that received the event.
    getContent().getTree().addSelectionListener(new SelectionAdapter() {
      public final void widgetDefaultSelected(SelectionEvent evt) {
        openSelected();
      }
    });
    
    // The New menus are rebuilt each time the control is shown, so they match the current
    // selection and formats; updateNewFileMenu dereferences m_newPopupMenu, so the popup menu must
    // already exist when the control first shows.
    getControl().addListener(SWT.Show, new Listener() {
      public final void handleEvent(Event evt) {
        updateNewFileMenu();
      }
    });
  }
  
  /**
   * Refreshes the viewer. Invokes refresh() in ITreeContentProvider
   */
  @Override
  public void refreshInternal() {
    super.refreshInternal();
    // Menu state is rebuilt only while the navigator is visible, so a hidden navigator does not
    // rewrite the main window's project/new menu, which updateNewFileMenu clears and refills.
    if(isVisible()) {
      updateMenu(getSelection());
      updateNewFileMenu();
    }
  }

  /**
   * Project has changed (for example opened, closed, removed or added files/editable contents
   * 
   * @param evt project event
   */
  public void onProjectEvent(ProjectEvent evt) {
    // Only the listed event type values lead to a refresh; every other type is ignored. File
    // additions and deletions run on background threads, so these events can arrive off the UI
    // thread, and the refresh is therefore posted to the display with asyncExec.
    switch(evt.getType()) {
      case 1:
      case 2:
      case 8:
      case 16:
      case 256:
        Display display;
        // With no display, or a disposed one, nothing is posted; an SWTException raised while the
        // posted refresh runs, for example on a widget disposed meanwhile, is swallowed.
        if((display = Display.getDefault()) != null &&
           !display.isDisposed()) {
          display.asyncExec(new Runnable() {
            public final void run() {
              try {
                refresh();
              } catch(SWTException exc) {

              }
            }
          });
        }
    }
  }
  
  /**
   * Sets the project
   * 
   * @param project new project object
   */
  @Override
  public void setProject(Project project) {
    // Setting the same project again returns at once, so listeners and restored editors are not
    // registered twice.
    if(m_project == project) {
      return;
    }
    // The listener leaves the old layer before the new one is created, so events of the previous
    // project no longer trigger refreshes of this tree.
    if(m_projectLayer != null) {
      m_projectLayer.removeProjectListener(this);
    }
    m_project = project;
    m_projectLayer = createProjectLayer();
    if(m_projectLayer != null) {
      m_projectLayer.addProjectListener(this);
    }

    m_labelProvider.setProject(m_project);
    // Workspace properties are kept per layer domain in lower case, so a domain "Source" and one
    // named "source" share one property set.
    m_workspaceProperties = m_project.getWorkspace().getProperties(m_projectLayer.getDomain().toLowerCase());
    // The expanded paths are read here but applied only at the end, after the input, editors and
    // selection have been set.
    List expandedPaths = m_workspaceProperties.getList("expandedItems", null);
    
    m_contents.setInput(m_projectLayer);
    IProperties editorsProp = m_workspaceProperties.getProperties("editors");
    // Each child of "editors" is named by a path relative to the project directory: a child
    // "src/a/B.java" is looked up as <project>/src/a/B.java.
    String[] editors = editorsProp.getChildrenNames();
    for(int i = 0; i < editors.length; i++) {
      IProperties editorProp = editorsProp.getProperties(editors[i], null);
      File file;
      if((file = new File(m_project.getPath(), editors[i])).exists()) {
        String canonFile;
        try {
          // The canonical path is compared with the content files below; when canonicalization
          // fails the absolute path is used instead.
          canonFile = file.getCanonicalPath();
        } catch(IOException exc) {
          canonFile = file.getAbsolutePath();
        }
        String editorRef;
        IEditorReference editorReference;
        // Entries saved with open=false, or whose editorRef does not resolve to an editor
        // reference, are skipped but kept; "open" defaults to true when missing.
        if(!editorProp.getBoolean("open", true) ||
           (editorReference = EditorFactory.getEditorReference(editorRef = editorProp.get("editorRef", null))) == null) {
          continue;
        }
        // Every content of the layer is matched against the entry, and each match opens its own
        // editor, so one entry can open several contents.
        IEditableContent[] contents = m_projectLayer.getEditableContents();
        for(int j = 0; j < contents.length; j++) {
          File contentFile;
          if(contents[j] instanceof FileContent) {
            contentFile = ((FileContent)contents[j]).getFile();
          } else {
            // Contents that are not files get a file built from their absolute path and name; the
            // format suffix is appended unless the name already ends with it, ignoring case: name
            // "Icon" with suffix "png" gives "Icon.png", while "icon.PNG" stays as it is.
            String name = contents[j].getName();
            String path = contents[j].getAbsolutePath();
            String fileSuffix;
            if(contents[j].getFormat() != null &&
               (fileSuffix = contents[j].getFormat().getSuffix()) != null &&
               !name.toLowerCase().endsWith(fileSuffix.toLowerCase())) {
              name += "." + fileSuffix;
            }
            contentFile = new File(path, name);
          }
          // A content matches by full path, or by bare name when the entry has no directory part:
          // entry "Main.java" matches any content file named Main.java.
          if(contentFile.toString().equals(canonFile) ||
             contentFile.getName().equals(editors[i])) {
            // When no editor can be opened the entry is removed, so it is not tried again the next
            // time the project is set.
            if(m_parentManager.openEditor(contents[j], editorReference,
                                          m_project, editorProp, getID()) == null) {
              editorProp.remove();
            }
          }
        }
      } else {
        // Entries whose file no longer exists on disk are dropped from the saved editors.
        editorProp.remove();
      }
    }

    List selectedItems;
    // Selected items are stored as path strings; paths findElement cannot resolve are skipped, and
    // the remaining objects, possibly none, become the selection.
    if((selectedItems = m_workspaceProperties.getList("selectedItems", null)) != null) {
      List objectList = new ArrayList();
      Object object;
      String path;
      for(Iterator it = selectedItems.iterator(); it.hasNext();) {
        if((object = findElement((path = it.next().toString()))) != null) {
          objectList.add(object);
        }
      }
      setSelection(objectList);
    }
    
    // Redraw is off while columns are resized and expansion is restored, and it is switched on
    // again only after the New menu update.
    getContent().getControl().setRedraw(false);
    resizeColumnsInternal(true);
    // Clearing the tracked expanded items first keeps the previous project's expansion from
    // carrying over into this one.
    m_expandedItems.clear();
    if(expandedPaths != null) {
      setExpandedPaths(expandedPaths);
    }

    updateNewFileMenu();
    getContent().getControl().setRedraw(true);
  }

  /**
   * Creates a new file
   * 
   * @param objects selected objects
   */
  public void createFile(List objects) {
    NewFileDialog dialog = new NewFileDialog(getShell(), m_project, objects);
    File file;
    // The dialog returns null when the user cancels, and then nothing is added.
    if((file = dialog.createFile()) != null) {
      List files = new ArrayList();
      // The file is wrapped in the project's own File type, the element type addFiles is given
      // here and that getContent is asked for below.
      files.add(new velsato.util.file.File(file));
      // The file is added on the UI thread, so the tree holds its content before that is
      // selected and opened.
      try {
        // A failing add is reported, but the refresh, selection and open below still run.
        m_projectLayer.addFiles(files);
      } catch(ProjectException exc) {
        m_parentManager.error(exc.getMessage(), exc);
      }
      refreshInternal();
      // The list slot is replaced by the layer's content for the new file, so the selection
      // targets the tree element and openSelected opens that content.
      files.set(0, m_projectLayer.getContent((velsato.util.file.File)files.get(0)));
      setSelection(files);
      openSelected();
    }
  }
  
  /**
   * Creates the popup menu
   * 
   * @return the new menu
   */
  @Override
  public Menu createMenu() {
    // Menu
    m_menuManager =
                   new org.eclipse.jface.action.MenuManager();

    Menu menu;

    // The New group is added first and the file actions second, which fixes the popup order: New,
    // Open, Open with, Save, Include, Import, main class, Remove, Delete and Properties.
    createNewFileMenu();
    createFileActions();

    menu = m_menuManager.createContextMenu(getParent());
    m_menuManager.add(new Separator());

    return menu;
  }
  
  /**
   * Creates new file menu
   */
  public void createNewFileMenu() {

    // The open, open with and save actions are created once and reused on later calls, while the
    // New submenu is replaced on every call.
    if(openAction == null) {
      openAction = new Action() {
        {
          setId("open");
          setText(m_resourceBundle.getString("menu.open"));
          setImageDescriptor(m_imageLoader.getImageDescriptor("file_open.gif"));
          setEnabled(false);
        }

        public final void run() {
          openSelected();
        }
      };
    }

    if(openWithAction == null) {
      openWithAction = new Action() {
        {
          setText(m_resourceBundle.getString("menu.open.with"));
          setEnabled(false);
        }

        public final void run() {
          openSelectedWith();
        }
      };
    }

    if(saveAction == null) {
      saveAction = new Action() {
        {
          setId("save");
          setText(m_resourceBundle.getString("menu.save"));
          setImageDescriptor(m_imageLoader.getImageDescriptor("file_save.gif"));
          setEnabled(false);
        }

        public final void run() {
          saveSelected();
        }
      };
    }

    // The submenu is created anew, so updateNewFileMenu fills the one that is currently in the
    // popup.
    m_newPopupMenu = new MenuManager(m_resourceBundle.getString("menu.new"),
                                     "new.popup",
                                     m_imageLoader.getImageDescriptor("file_new.gif"));
    m_menuManager.add(m_newPopupMenu);

    m_menuManager.add(openAction);
    m_menuManager.add(openWithAction);
    m_menuManager.add(new Separator());

    if(includeSaveAction) {
      m_menuManager.add(saveAction);
    }

    // Fills the New submenu just created; it needs m_newPopupMenu, which exists only from this
    // point on.
    updateNewFileMenu();

  }

  /**
   * Creates the include, import, remove and delete actions and adds them, with the properties
   * action a navigator may have set, to the popup menu.
   */
  public void createFileActions() {
    // The delete, remove, include and import actions are all created together, guarded by
    // deleteAction alone, so each of them is built only once.
    if(deleteAction == null) {
      deleteAction = new Action() {
        {
          setId("delete");
          setText(m_resourceBundle.getString("menu.delete"));
          setImageDescriptor(m_imageLoader.getImageDescriptor("delete_icon.gif"));
          setEnabled(false);
        }

        public final void run() {
          // Delete passes true and removes the files from disk as well; Remove at 476 passes false
          // and only takes them out of the project.
          deleteSelected(true);
        }
      };
      removeAction = new Action() {
        {
          setId("remove");
          setText(m_resourceBundle.getString("menu.remove"));
          setEnabled(false);
        }

        public final void run() {
          deleteSelected(false);
        }
      };
      m_includeFileAction = new Action() {
        {
          setText(m_resourceBundle.getString("menu.include.file"));
        }

        public final void run() {
          // Including calls addFile with imported=false, so the chosen files are added where they
          // are and nothing is copied.
          addFile(false, null);
        }
      };
      m_includeDirAction = new Action() {
        {
          setText(m_resourceBundle.getString("menu.include.dir"));
        }

        public final void run() {
          addSourceDir();
        }
      };
      m_importFileAction = new ImportFileAction(this);
      m_importDirAction = new ImportDirAction(this);
    }
    // The include and import submenus are rebuilt on every call, but they hold the same action
    // objects each time.
    m_includePopupMenu = new MenuManager(m_resourceBundle.getString("menu.include"), "include.popup");
    m_includePopupMenu.add(m_includeFileAction);
    m_includePopupMenu.add(m_includeDirAction);
    m_importPopupMenu = new MenuManager(m_resourceBundle.getString("menu.import"), "import.popup");
    m_importPopupMenu.add(m_importFileAction);
    m_importPopupMenu.add(m_importDirAction);
    m_menuManager.add(m_includePopupMenu);
    m_menuManager.add(m_importPopupMenu);
    // mainClassAction and propertiesAction are optional, so a subclass sets them before the menu
    // is built; each gets its separator only when it is present.
    if(mainClassAction != null) {
      m_menuManager.add(new Separator());
      m_menuManager.add(mainClassAction);
    }
    m_menuManager.add(new Separator());
    m_menuManager.add(removeAction);
    m_menuManager.add(deleteAction);
    if(propertiesAction != null) {
      m_menuManager.add(new Separator());
      m_menuManager.add(propertiesAction);
    }
  }

  /**
   * Enables the popup menu's actions for the selection: open for elements of a content, open
   * with for a single one, save for modified contents, remove and delete for contents and
   * directories, properties for files.
   * 
   * @param selection selected elements (may be null)
   */
  @Override
  public void updateMenu(List selection) {
    // Worked case: a selection holding a modified FileContent and a child element of some other
    // content makes openable, modified and file true, but removable false, because the child is
    // neither a content nor a File. An empty or null selection disables everything.
    boolean any = (selection != null) && !selection.isEmpty();
    boolean openable = false;
    boolean modified = false;
    boolean removable = any;
    boolean file = false;
    if(any) {
      for(Iterator it = selection.iterator(); it.hasNext();) {
        Object object = it.next();
        IEditableContent content;
        if((content = findParentEditableContent(object)) != null) {
          openable = true;
          modified |= content.isModified(true);
        }
        removable &= (object instanceof IEditableContent) || (object instanceof File);
        file |= (object instanceof FileContent);
      }
    }
    // A non-null openAction means openWithAction and saveAction exist too, since createNewFileMenu
    // builds all three together; the guard also lets this run before the menu has been created.
    if(openAction != null) {
      openAction.setEnabled(openable);
      // Open with is offered only for a single selected element; opening itself accepts several.
      openWithAction.setEnabled(openable && selection.size() == 1);
      saveAction.setEnabled(modified);
    }
    // removeAction is built in the same block as deleteAction, so testing deleteAction alone
    // covers both.
    if(deleteAction != null) {
      deleteAction.setEnabled(removable);
      removeAction.setEnabled(removable);
    }
    if(propertiesAction != null) {
      propertiesAction.setEnabled(file);
    }
    if(mainClassAction != null) {
      String name = getSelectedMainClassName();
      mainClassAction.setEnabled(name != null);
      // The check mark shows whether the selected element is already the project's main class.
      mainClassAction.setChecked(name != null && name.equals(m_project.getMainClassName()));
    }
  }

  /**
   * The name the project's main class gets when the selected element is made the main class;
   * null where the selection cannot be one. Navigators whose elements can be it override this.
   * 
   * @return main class name or null
   */
  public String getSelectedMainClassName() {
    // The default null disables the main class action and makes applyMainClass return false.
    return null;
  }

  /**
   * Makes the selected element the project's main class, or takes that role from it.
   * 
   * @param on whether the element becomes the main class
   * @return true if it was set; false if the selection cannot be the main class
   */
  public boolean applyMainClass(boolean on) {
    String name = getSelectedMainClassName();
    if(name == null) {
      return false;
    }
    // Switching on sets the name and setSaveMain(true). Switching off clears the name only when
    // the selection holds it: with main class "a.B" and "a.C" selected, off changes nothing, yet
    // the project is still marked changed and refreshed.
    if(on) {
      m_project.setMainClassName(name);
      m_project.setSaveMain(true);
    } else if(name.equals(m_project.getMainClassName())) {
      m_project.setMainClassName("");
      m_project.setSaveMain(false);
    }
    m_project.setChanged(true);
    refresh();
    return true;
  }

  /**
   * The actions the main window's edit menu shows while the navigator is active.
   * 
   * @return the actions, null for a separator
   */
  @Override
  public Action[] getActions() {
    // Null entries stand for separators in the edit menu.
    return new Action[] {openAction, saveAction, null, removeAction, deleteAction, null, propertiesAction};
  }

  /**
   * Returns the "New" menu
   * 
   * @return the new menu
   */
  public MenuManager getNewMenu() {
    // Without a parent menu manager there is no main-window New menu, and updateNewFileMenu fills
    // only the popup.
    if(m_parentMenuManager != null) {
      return (MenuManager)m_parentMenuManager.findMenuUsingPath("project/new");
    }
    return null;
  }

  /**
   * Returns the array of new file actions
   * 
   * @return the array og new file actions
   */
  public Action[] getNewFileActions() {
    // The navigator's own formats are inserted at a moving offset, so they come first in registry
    // order and every other format follows: a registry [X own, Y other, Z own] gives [X, Z, Y].
    // Formats that are hidden or have no href get no action.
    List formats = FileFormatRegistry.getFormats();

    List relevantFileFormats = getFileFormats();
    if(relevantFileFormats == null) {
      relevantFileFormats = new ArrayList();
    }
    
    List actions = new ArrayList();
    String path;
    FormatInfo format;
    IEditorReference editorReference;
    // Show all supported file formats from workspace AND supported editors

    int offset = 0;
    for(Iterator it = formats.iterator(); it.hasNext();) {
      if((format = (FormatInfo)it.next()).isVisible() &&
         (path = format.getHref()) != null) {
        if(relevantFileFormats.contains(format)) { // sort file formats
          // Actions for the navigator's own formats are marked default, which lets
          // updateNewFileMenu separate them from the rest.
          actions.add(offset++, new NewFileAction(this, format, true));
        } else if(m_parentManager != null &&
                  !m_parentManager.isValidNavigatorDomain(path) &&
                  (editorReference = EditorFactory.getEditorReference(path)) != null &&
                  editorReference.isVisible()) {
          actions.add(new NewFileAction(this, format, false));
        }
      }
    }

    return (Action[])actions.toArray(new Action[actions.size()]);
  }
  
  /**
   * Returns the array of new sub file actions
   * 
   * @return the array of new sub file actions
   */
  public Action[] getNewSubFileActions() {
   
    // Only the first selected element is considered; nothing is offered when it is not a content
    // or has no format.
    List selection = getSelection();
        
    Object object = null;
    if(selection != null) {
      if(!selection.isEmpty()) {
        object = selection.get(0);
      }
    }
    
    List actions = new ArrayList();
    
    FormatInfo format;
    if((object instanceof IEditableContent) &&
       (format = ((IEditableContent)object).getFormat()) != null) {
      List children; 
      if((children = format.getItems()) != null && !children.isEmpty()) {
        IEditableContentChild[] ecChildren = ((IEditableContent)object).getChildren();
        // Each child format of the content's format gets an action unless the content already has
        // a child content of that format: with items [P, Q] and an existing child of format P,
        // only Q is offered. Items that are not FormatInfo are ignored.
        for(Iterator it = children.iterator(); it.hasNext();) {
          Object child = it.next();
          FormatInfo childFormat;
          if(child instanceof FormatInfo &&
             (childFormat = (FormatInfo)child) != null) {

            if(ecChildren != null && ecChildren.length > 0) {
              boolean breakFor = false;
              for(int i = 0, n = ecChildren.length; i < n; i++) {
                IEditableContentChild ecChild;
                if((ecChild = ecChildren[i]) instanceof IEditableContent) {
                  IEditableContent ecContent = (IEditableContent)ecChild;
                  FormatInfo contentFormat;
                  breakFor = (contentFormat = ecContent.getFormat()) != null &&
                                 contentFormat.equals(childFormat);
                  if(breakFor) {
                    break;
                  }
                }
              }
              if(breakFor) {
                continue;
              }
            }
            actions.add(getNewSubFileAction((IEditableContent)object , childFormat));
          }
        }
      }
    }
    
    return (Action[])actions.toArray(new Action[actions.size()]);
  }
  
  /**
   * Returns a new file action for the new sub file menu
   * 
   * @param parent the new content's parent content
   * @param format the new content's format
   * 
   * @return the new file action (or sub class therefore)
   */
  public Action getNewSubFileAction(IEditableContent parent,
                                    FormatInfo format) {
    // Subclasses can override this to return their own action type for the sub-file entries.
    return new NewFileAction(this, parent, format);
  }
  
  /**
   * Updates the new file menu
   */
  public void updateNewFileMenu() {
    // The popup's New submenu is emptied on every call and built again below.
    m_newPopupMenu.removeAll();
    MenuManager newMenu;
    
    if((newMenu = getNewMenu()) != null) {
      // NewMenu is later recreated in this method.
      // Remove all items except the "new project" item.
      IContributionItem items[] = newMenu.getItems();
      for(int i = 0; i < items.length; i++) {
        // Separators are removed in any case, so only the item with id "new.project" stays in the
        // main window's New menu.
        if(items[i] instanceof Separator || !("new.project").equals(items[i].getId())) {
          newMenu.remove(items[i]);
        }
      }
    }
    
    Action[] newFileActions = getNewFileActions();
    Action[] newSubFileActions = getNewSubFileActions();
    // Sub-file actions come first, followed by a separator only when there are any, and then the
    // new-file actions.
    Action[] actions = newSubFileActions;
    
    for(int i = 0, n = newSubFileActions.length; i < n; i++) {
      if(newSubFileActions[i] == null) {
        m_newPopupMenu.add(new Separator());
      } else {
        m_newPopupMenu.add(new ActionContributionItem(newSubFileActions[i]));
      }
    }
    
    if(actions.length > 0) {
      m_newPopupMenu.add(new Separator());
    }
    
    // Worked case: for [X default, Z default, Y other], X and Z each set m_defaultFileAction,
    // which ends as Z; at Y the flag is still true, so a separator goes before Y in both menus and
    // the flag is cleared. When the first action is not a default, i is 0 and no separator is
    // added.
    boolean defaultAdded = true;
    for(int i = 0; i < newFileActions.length; i++) {
      if(newFileActions[i] == null) {
        m_newPopupMenu.add(new Separator());
        if(newMenu != null) {
          newMenu.add(new Separator());
        }
      } else {
        if(newFileActions[i] instanceof NewFileAction) {
          if(((NewFileAction)newFileActions[i]).isDefault) {
            m_defaultFileAction = ((NewFileAction)newFileActions[i]);
            defaultAdded = true;
          } else if(defaultAdded) {
            /*
             * Separator, the first part of the list is full.
             */
            defaultAdded = false;
            if(i != 0) {
              m_newPopupMenu.add(new Separator());
              if(newMenu != null) {
                newMenu.add(new Separator());
              }
            }
          }
        }
        m_newPopupMenu.add(new ActionContributionItem(newFileActions[i]));
        if(newMenu != null) {
          // Before the first action a separator is added to the main-window menu, which divides
          // the new-file entries from the kept "new project" item.
          if(i == 0) {
            newMenu.add(new Separator());
          }
          newMenu.add(newFileActions[i]);
        }
      }
    }
    // Forces the popup manager to refresh the items it has just rebuilt.
    m_newPopupMenu.updateAll(true);
  }
  
  /**
   * Returns the project layer
   * 
   * @return project layer
   */
  public abstract AbstractProjectLayer createProjectLayer();

  /**
   * Returns the list of supported file formats
   * 
   * @return list of supported file formats
   */
  public List getFileFormats() {
    // Before a project is set there is no layer, and the result is null.
    if(m_projectLayer != null) {
      return m_projectLayer.getSupportedFileFormats();
    }
    return null;
  }
  
  /**
   * Returns the list of all available FormatInfo-objects, together those of the
   * ProjectLayer and the profile.
   * 
   * @return all FormatInfo objects
   */
  public List getAllFileFormats() {
    // Layer and profile formats are merged through a HashSet, so duplicates are dropped by
    // FormatInfo equality and the result has no fixed order. The result is null when no layer is
    // set.
    if(m_projectLayer != null) {
      List layerFiles = m_projectLayer.getSupportedFileFormats();
      List profileFiles = m_project.getProfile().getFormats();
      Set uniqueFormats = new HashSet();
      if(layerFiles != null) {
        uniqueFormats.addAll(layerFiles);
      }
      if(profileFiles != null) {
        uniqueFormats.addAll(profileFiles);
      }
      return new ArrayList(uniqueFormats);
    }
    return null;
  }
  
  /**
   * Get String representing fileSuffixes of current Project
   * parsed by File.pathSeparator
   * 
   * @return String of fileSuffixes
   */
  public String getFileSuffixes() {
    // Only the layer's formats are used, and each suffix is followed by a separator, including the
    // last one: suffixes [java, txt] on a system using ":" give "*.java:*.txt:". The result is an
    // empty string when there are no formats.
    List allFormats = getFileFormats();
    FormatInfo format;
    String filterExtension = "";
    
    if(allFormats != null) {
      for(Iterator it = allFormats.iterator(); it.hasNext();) {
        if((format = (FormatInfo)it.next()) != null) {
          filterExtension += "*." + format.getSuffix() + File.pathSeparator;
        }
      }
    }
    
    return filterExtension;
  }
  
  /**
   * Add a source directory
   */
  public void addSourceDir() {
    File file = null;
    List objects; 
    Object object; 
    
    // A single selected directory becomes the dialog's start directory when the layer supports
    // directories and it is not yet a source directory; otherwise the last "add.dir" path or the
    // project path is used.
    if(((objects = getSelection()) != null) && (objects.size() == 1) &&
       ((object = objects.get(0)) instanceof File)) {
      if(m_projectLayer.supportsDirectories() &&
         !m_projectLayer.isSourceDirectory((File)object)) {
        file = (File)object;
      }
    }
    
    DirectoryDialog dialog = new DirectoryDialog(getShell());
    
    String filterPath;
    if(file != null) {
      filterPath = file.getAbsolutePath();
    } else if(m_workspaceProperties != null) {
      filterPath = m_workspaceProperties.get("add.dir", m_project.getPath());
    } else {
      filterPath = m_project.getPath();
    }
    
    try {      
      // When canonicalization fails the path is kept as it is.
      filterPath = new File(filterPath).getCanonicalPath();            
    } catch(IOException exc) {
      // Ignore
    }
    dialog.setFilterPath(filterPath);
    
    String newFilterPath;
    
    // The dialog's filter path is stored as the next start directory, and the chosen directory is
    // added in the background by addInternal.
    if((newFilterPath = dialog.open()) != null) {
      if(m_workspaceProperties != null) {
        m_workspaceProperties.put("add.dir", dialog.getFilterPath());
      }
      Vector files = new Vector();
      files.add(new File(newFilterPath));
      addInternal(files);
    }    
  }
  
  /**
   * Imports a directory (or set of files) from outside the project directory.<br>
   * The destination folder depend on the project's file layout!
   * 
   * @param targetDirectory the target directory
   */
  public void importDir(File targetDirectory) {
    DirectoryDialog dialog = new DirectoryDialog(getShell());
    String filterPath;
    // The start directory is the last "add.dir" path, or the project path when no workspace
    // properties exist.
    if(m_workspaceProperties != null) {
      filterPath = m_workspaceProperties.get("add.dir", m_project.getPath());
    } else {
      filterPath = m_project.getPath();
    }
    
    try {      
      filterPath = new File(filterPath).getCanonicalPath();
    } catch(IOException exc) {
      // Ignore
    }
    dialog.setFilterPath(filterPath);
    
    String importDir;
    if((importDir = dialog.open()) != null) {
      // The whole import runs only inside this block, so without workspace properties a chosen
      // directory is not imported.
      if(m_workspaceProperties != null) {
        m_workspaceProperties.put("add.dir", dialog.getFilterPath());

        File importDirFile = new File(importDir);
        List exclFilters = m_projectLayer.getExclusionFileFilters();
        // All files below the chosen directory are listed, leaving out those matched by the
        // layer's exclusion filters.
        List filesToImport = FileUtils.listDirectoryExcluding(importDirFile,
                                                              exclFilters,
                                                              true);
        List importedFiles = new Vector();
        
        // Copies go to "src" or "rsc" under the project directory unless a target directory is
        // given, which then takes the place of both.
        File workspaceTargetDir = new File(m_project.getPath(), "src");
        File resourcesDirFile = new File(m_project.getPath(), "rsc");
        File targetFileDir;
        File currentFile;
        File targetFile;
        File importedFile;
        String packageName;
        boolean overwriteAll = false;
        MessageDialog messageDialog;
        for(Iterator it = filesToImport.iterator(); it.hasNext();) {
          currentFile = (File)it.next();
          /* 
           * Put .java files into the source directory, so they're recognized as sources.
           * Other Files, i.e. images in "rsc". 
           */
          if(currentFile.getName().endsWith(".java")) {
            /*
             * Extract package name from java file.
             */
            if((packageName = getPackageName(currentFile)) != null) {
              // Package "a.b" becomes the relative directory a/b, so the file goes to src/a/b, or
              // to a/b under the target directory.
              String relDirPath = packageName.replace('.', File.separatorChar);
              targetFileDir = new File(targetDirectory != null ? targetDirectory : workspaceTargetDir, relDirPath);
            } else { // copy in "src/"
              targetFileDir = targetDirectory != null ? targetDirectory : workspaceTargetDir;
            }
          } else {
            /*
             * Keep the path relative to the imported directory.
             */
            String relPath = currentFile.getAbsolutePath().substring(importDirFile.getAbsolutePath().length());
            // Importing /x/dir, the file /x/dir/img/i.png gives relPath "/img/i.png", so it lands
            // in rsc/img, keeping its position below the imported directory.
            targetFileDir = new File(targetDirectory != null ? targetDirectory : resourcesDirFile, relPath).getParentFile();
          }
          try {
            targetFile = new File(targetFileDir, currentFile.getName());
            // A target equal to the source would be copied onto itself; it is reported and
            // skipped.
            if(targetFile.getAbsolutePath().equals(currentFile.getAbsolutePath())) {
              // Error: Cannot copy file to itself
              m_parentManager.error(m_resourceBundle.getString("error.cannot.copy.file.on.itself").replace("< file>", targetFile.toString().replace('\\', '/')), (String)null);
              continue;
            }
            // The dialog's result decides: 32 sets overwriteAll and copies, 128 skips this file,
            // and any other value copies just this one. Once overwriteAll is set, later existing
            // targets are overwritten without asking.
            if(!overwriteAll && targetFile.exists()) {
              messageDialog = new MessageDialog(getShell(), 228);
              messageDialog.setButtonText(64, m_resourceBundle.getString("file.overwrite"));
              messageDialog.setButtonText(32, m_resourceBundle.getString("file.overwrite.all"));
              messageDialog.setButtonText(128, m_resourceBundle.getString("file.skip"));
              messageDialog.setText(m_resourceBundle.getString("headline.question"));
              messageDialog.setMessage(m_resourceBundle.getString("message.file.already.exists").replace("< file>", targetFile.toString().replace('\\', '/')));
              switch(messageDialog.open()) {
                case 32:
                  overwriteAll = true;
                  break;
                case 128:
                  continue;
                default:
                  break;
              }
            }

            // Directories are created before copying; a copy that returns null is not added to the
            // project.
            targetFileDir.mkdirs();
            if((importedFile = FileUtils.copyFile(currentFile, targetFile)) != null) {
              importedFiles.add(importedFile);
            }
          } catch(IOException exc) {
            // A copy error is reported and the loop goes on with the next file.
            m_parentManager.error(m_resourceBundle.getString("error.could.not.copy.file").replace("< file>", currentFile.toString().replace('\\', '/')), exc);
          }
        }
        // All copied files are added in one background FileAdder run.
        addInternal(importedFiles);
      }
    }    
  }
  
  /**
   * Extracts the package name from a java File.<br />
   * Does not verify if the Java File is valid. 
   * 
   * @param javaFile the java filename
   * 
   * @return the package name of the given java class (otherwise null)
   */
  public String getPackageName(File javaFile) {
    // Only ".java" names are parsed; any exception from the parser gives null, which places the
    // file at the root of the target directory.
    if(javaFile.getName().endsWith(".java")) {
      ContentUpdater parser = new ContentUpdater();

      try {
        return parser.parse(
            new velsato.util.file.File(javaFile)).getPackageName();
      } catch(Exception e) {
        // Ignore exception
      }
    }
    return null;
  }
  
  /**
   * Sets the filter names and extensions depending on the platform.<br />
   * On gtk one filter per file format is shown, on other platforms one
   * filter for all resource files.
   * 
   * @param dialog the dialog to add the filter names
   */
  public void setFilterNames(FileDialog dialog) {
    List allExtensions = getAllFileFormats();
    FormatInfo format;
    String[] dialogFilterNames;
    String[] dialogFilterExtensions;
    
    // On gtk the first filter is "all files" and entry i holds format i-1: one format of type
    // "Java" with suffix "java" gives the names [all files, Java] and the extensions [all-files
    // filter, "*.java"].
    if("gtk".equals(SWT.getPlatform())) {
      dialogFilterExtensions = new String[(dialogFilterNames = new String[allExtensions.size() + 1]).length];

      int i = 0;
      
      dialogFilterNames[0] = m_resourceBundle.getString("dialog.filter.all.files");
      dialogFilterExtensions[0] = m_resourceBundle.getString("filter.all.files");
      
      for(i = 1; i < dialogFilterNames.length; i++) {
        format = (FormatInfo)allExtensions.get(i - 1);
        dialogFilterNames[i] = format.getType();
        dialogFilterExtensions[i] = format.getSuffix();
        if(!dialogFilterExtensions[i].startsWith("*.")) {
          dialogFilterExtensions[i] = "*." + dialogFilterExtensions[i];
        }
      }
    } else {
      // Other platforms
      String resourceFiles = "";
      int cnt;
      String suffix;
      
      // cnt counts the formats after the current one, so the separator is added between suffixes
      // but not after the last: [java, "*.txt"] gives "*.java;*.txt" with ";" as separator.
      // Suffixes that already start with "*." are kept as they are.
      cnt = allExtensions.size() - 1;
      for(Iterator it = allExtensions.iterator(); it.hasNext();) {
        format = (FormatInfo)it.next();
        
        if(!(suffix = format.getSuffix()).startsWith("*.")) {
          suffix = "*." + suffix;
        }
        
        resourceFiles += suffix;
        
        // Don't add last path separator
        if(cnt > 0) {
          resourceFiles += File.pathSeparator;
        }
        cnt--;
      }
      
      dialogFilterNames = new String[] { 
          m_resourceBundle.getString("dialog.filter.resource.files"),
          m_resourceBundle.getString("dialog.filter.all.files")
      };
      dialogFilterExtensions = new String[] {
          resourceFiles,
          m_resourceBundle.getString("filter.all.files")
        };
    }
    
    dialog.setFilterNames(dialogFilterNames);
    dialog.setFilterExtensions(dialogFilterExtensions);
  }
  
  /**
   * Adds files chosen in a file dialog. When importing, files of a known
   * format are copied into the source directory, others into the resource
   * directory.
   * 
   * @param imported should the file be imported (or included)?
   * @param targetDirectory the target directory
   */
  public void addFile(boolean imported,
                      File targetDirectory) {
    // The dialog allows several files to be selected at once.
    FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
    setFilterNames(dialog);
    
    String filterPath;
    if(m_workspaceProperties != null) {
      filterPath = m_workspaceProperties.get("add.file", m_project.getPath());
    } else {
      filterPath = m_project.getPath();
    }
    
    try {      
      filterPath = new File(filterPath).getCanonicalPath();
    } catch(IOException exc) {
      // Ignore
    }
    dialog.setFilterPath(filterPath);
    
    if((dialog.open()) != null) {
      // Files are added only inside this block, so without workspace properties nothing happens
      // after the dialog closes.
      if(m_workspaceProperties != null) {
        m_workspaceProperties.put("add.file", dialog.getFilterPath());
        String[] fileNames = dialog.getFileNames();
        List importedFiles = new Vector();

        File currentFile;
        File workspaceTargetDirFile = new File(m_project.getPath(), "src");
        File resourcesDirFile = new File(m_project.getPath(), "rsc");
        File targetFile;
        File importedFile;
        boolean overwriteAll = false;
        MessageDialog messageDialog;
        // The valid extensions are the suffixes of all layer and profile formats, compared as
        // stored against the lower-cased suffix of each chosen name.
        List validFormats = getAllFileFormats();
        List validExtensions = new ArrayList();
        if(validFormats != null) {
          FormatInfo validFormat;
          for(int i = 0, n = validFormats.size(); i < n; i++) {
            if((validFormat = (FormatInfo)validFormats.get(i)) != null) {
              validExtensions.add(validFormat.getSuffix());
            }
          }
        }
        
        for(int i = 0; i < fileNames.length; i++) {
          currentFile = new File(dialog.getFilterPath(),
                                 fileNames[i]);
          // Included files are added from where they are, without copying.
          if(!imported) { // it can be an array of Resources
            importedFiles.add(currentFile);
          } else {
            File importedFileDir;
            String fileSuffix;
            String currentFileName = currentFile.getName();
            // Only extensions
            int splitIndex = currentFileName.lastIndexOf(".");
            // The suffix is taken after the last dot and lower-cased: "Foo.JAVA" gives "java",
            // while "README" has no suffix and goes to the resource directory.
            if(splitIndex > -1) {
              // index
              fileSuffix = currentFile.getName().substring(splitIndex + 1).toLowerCase();
            } else { //no suffix
              fileSuffix = null;
            }
            if(fileSuffix != null && validExtensions.contains(fileSuffix)) {
              /*
               *  Known extension, copy into the source directory.
               */
              String packageName;
              // A known extension still goes through getPackageName, which parses only ".java"
              // files, so other known files land at the root of the source or target directory.
              if((packageName = getPackageName(currentFile)) != null) {
                String relDirPath = packageName.replace('.', File.separatorChar);
                importedFileDir = new File(targetDirectory != null ? targetDirectory : workspaceTargetDirFile, relDirPath);
              } else {
                importedFileDir = targetDirectory != null ? targetDirectory : workspaceTargetDirFile;
              }
            } else {
              /*
               *  Unknown extension, copy into the resource directory.
               */
              importedFileDir = targetDirectory != null ? targetDirectory : resourcesDirFile;
            }
            try {
              targetFile = new File(importedFileDir, currentFile.getName());
              
              if(targetFile.getAbsolutePath().equals(currentFile.getAbsolutePath())) {
                // Error: Cannot copy file to itself
                m_parentManager.error(m_resourceBundle.getString("error.cannot.copy.file.on.itself").replace("< file>", targetFile.toString().replace('\\', '/')), (String)null);
                continue;
              }
              // The same overwrite dialog as in importDir: 32 overwrites this and all later files,
              // 128 skips this one, and any other value overwrites just this one.
              if(!overwriteAll && targetFile.exists()) {
                messageDialog = new MessageDialog(getShell(), 228);
                messageDialog.setButtonText(64, m_resourceBundle.getString("file.overwrite"));
                messageDialog.setButtonText(32, m_resourceBundle.getString("file.overwrite.all"));
                messageDialog.setButtonText(128, m_resourceBundle.getString("file.skip"));
                messageDialog.setText(m_resourceBundle.getString("headline.question"));
                messageDialog.setMessage(m_resourceBundle.getString("message.file.already.exists").replace("< file>", targetFile.toString().replace('\\', '/')));
                switch(messageDialog.open()) {
                  case 32:
                    overwriteAll = true;
                    break;
                  case 128:
                    continue;
                  default:
                    break;
                }
              }

              importedFileDir.mkdirs();
              if((importedFile = FileUtils.copyFile(currentFile, targetFile)) != null) {
                importedFiles.add(importedFile);
              }
            } catch(IOException exc) {
              m_parentManager.error(m_resourceBundle.getString("error.could.not.copy.file").replace("< file>", currentFile.toString().replace('\\', '/')), exc);
            }
          }
        }
        // Included files and successful copies are added together in one background run.
        addInternal(importedFiles);
      }
    }
  }
  
  /**
   * Adds a file object into the navigator
   * 
   * @param objects object to add
   */
  public void addInternal(List objects) {
    // The current expansion is stored, and the thread gets its own copy of it. Redraw is switched
    // off and the wait cursor shown; FileAdder turns both back on through the UI thread once the
    // files are added.
    m_expandedItems = getExpandedPaths();
    // clone it doing so
    List expandedPaths = new ArrayList(m_expandedItems);
    // disable updates during
    getContent().getTree().setRedraw(false);
    setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
    
    new FileAdder(this, objects, expandedPaths).start();
  }

  /**
   * Checks whether the content is open
   * 
   * @param content content object
   * @return true if open
   */
  public boolean isOpen(IEditableContent content) {
    return m_parentManager.isOpen(content, m_project);
  }
  
  /**
   * An element has been selected
   * 
   * @param objects selected objects
   */
  @Override
  public void elementSelected(List objects) {
    
    // The selection's paths are stored as "selectedItems", which setProject reads back when the
    // project is set again.
    updateMenu(objects);
    updateNewFileMenu();
    
    m_workspaceProperties.putList("selectedItems", getSelectionPaths(objects));
    
    // For a single selected element the code climbs to the nearest enclosing content and returns
    // silently when there is none. A non-empty content has its editor brought forward, and the
    // selected element is sent to that editor as a view event.
    if(objects.size() == 1) {
      Object object = objects.get(0);

      if(object instanceof IEditableContentChild) {
        Object selectedObject = object;
        /*
         *  step up until we find an editable content
         */
        IEditableContentChild tmpEcc = (IEditableContentChild)object;
        while(tmpEcc != null) {
          if(tmpEcc instanceof IEditableContent) {
            break;
          }
          IEditableContentChild parent;
          if((parent = tmpEcc.getParent()) != null) {
            tmpEcc = parent;
          } else {
            break;
          }
        }
        if(!(tmpEcc instanceof IEditableContent)) {
          return;
        }
        IEditableContent ec = (IEditableContent)tmpEcc;
        IEditor editor;
        if(!ec.isEmpty() &&
            (editor = m_parentManager.showEditor(ec, m_project)) != null &&
            (selectedObject != null)) {
          editor.onViewEvent(new ViewEvent(128, selectedObject));
        }
      }
    }
  }
  
  /**
   * Returns the object if it is an editable content.
   * 
   * @param object object
   * 
   * @return editable content or null
   */
  public IEditableContent getParentEditableContent(Object object) {
    // Unlike findParentEditableContent, this does not climb parents; any other object gives null.
    if(object instanceof IEditableContent) {
      return (IEditableContent)object;
    }

    return null;
  }
  
  /**
   * Get problem list for a file
   * 
   * @param file file
   * @return problem list
   */
  public List getProblemList(velsato.util.file.File file) {
    // The default null means no problem list; openContent and openSelectedWith pass the result to
    // each editor they open.
    return null;
  }
  
  /**
   * Returns problem list for content
   * 
   * @param content content
   * @return problem list
   */
  public List getProblemList(IEditableContent content) {
    return null;
  }
  
  /**
   * Opens the selected objects with a specific editor
   */
  public void openSelectedWith() {
    List selection;
    
    if((selection = getSelection()) == null) {
      return;
    }
    
    Object object;
    IEditableContent content;
    Iterator it = selection.iterator();
    // Only the first selected element is used, and only when it is a non-empty content.
    if(it.hasNext() && (object = it.next()) instanceof IEditableContent && !(content = (IEditableContent)object).isEmpty()) {

      IProperties editorsProps = m_workspaceProperties.getProperties("editors");
      String filePath;
      // The editor property key is the path relative to the project directory plus the name, with
      // "/" separators, the same form of key that setProject reads; if getRelativeDirectory yields
      // "src/a" for B.java, the key is "src/a/B.java".
      String name = content.getName();
      String path;
      if(content instanceof FileContent) {
        name = ((FileContent)content).getFile().getName();
        path = FileUtils.getRelativeDirectory(new File(m_project.getPath()),
                                              ((FileContent)content).getFile());
      } else {
        path = content.getAbsolutePath().replace('\\', '/');
        String fileSuffix;
        // As in setProject, a format suffix missing from the name, ignoring case, is appended to
        // it.
        if(content.getFormat() != null &&
           (fileSuffix = content.getFormat().getSuffix()) != null &&
           !name.toLowerCase().endsWith(fileSuffix.toLowerCase())) {
          name += "." + fileSuffix;
        }
        
        path = FileUtils.getRelativeDirectory(new File(m_project.getPath()), new File(path));
      }
      filePath = new File(path, name).getPath().replace('\\', '/');
      IProperties editorProps = editorsProps.getProperties(filePath,
                                                           null);
      FormatInfo format;
      AssociationDialog dialog = new AssociationDialog(getShell(), content,
                                                       (format = content.getFormat()),
                                                       m_globalProperties, m_parentManager);
      // Nothing opens unless the association dialog returns SWT.OK.
      if(dialog.open() != SWT.OK) {
        return;
      }
      IEditor editor;
      // The editor reference chosen in the dialog is passed explicitly, unlike openContent, which
      // passes null.
      if((editor = m_parentManager.openEditor(content, dialog.selectedEditor.getEditorReference(), 
                                              m_project, editorProps, getID())) != null) {
        editor.setProblemList(getProblemList(content));
      }
    }
  }

  /**
   * Saves the selected objects
   */
  public void saveSelected() {
    List selection;
    
    if((selection = getSelection()) == null) {
      return;
    }
    
    Object object;
    IEditableContent content;
    IEditor editor;
    Iterator it = selection.iterator();
    while(it.hasNext()) {
      // Only modified contents with an open editor are saved; other selected elements are skipped
      // without notice.
      if((object = it.next()) instanceof IEditableContent && (content = (IEditableContent)object).isModified(true) && (editor = m_parentManager.getOpenEditor(content, m_project)) != null) {
        editor.save();
      }
    }
  }

  //Find the prior parent or equal if it IS a parent:
  public IEditableContent findParentEditableContent(Object object) {
    // For a chain child c, parent d, parent content E, the climb stops at E and E is returned. It
    // also stops at the top when no content is found, and then the result is null unless the
    // object itself is a content.
    if(object instanceof IEditableContentChild) {
      IEditableContentChild priorObject = (IEditableContentChild)object;
      while(priorObject != null) {
        if(priorObject instanceof IEditableContent) {
          break;
        }
        IEditableContentChild parent;
        if((parent = priorObject.getParent()) != null) {
          priorObject = parent;
        } else {
          break;
        }
      }
      if(priorObject instanceof IEditableContent) {
        object = priorObject;
      }
    }
    if(object instanceof IEditableContent) {
      return (IEditableContent)object;
    } else {
      return null;
    }
  }
  
  /**
   * Opens the specified content.
   * 
   * @param content content to open
   */
  public void openContent(Object content) {
    Object priorObject = null;
    // The selected element is kept so that the opened editor can be told which element was chosen.
    if(content instanceof IEditableContentChild) {
      priorObject = content;
    }
    IEditableContent parent;
    // Null and empty contents are not opened.
    if(!((parent = findParentEditableContent(content)) instanceof IEditableContent) || parent.isEmpty()) {
      return;
    }
    IProperties editorsProps = m_workspaceProperties.getProperties("editors");
    String filePath;
    String name = parent.getName();
    String path;
    if(parent instanceof FileContent) {
      FileContent fc = ((FileContent)parent);
      velsato.util.file.File f = fc.getFile();
      name = f.getName();
      path = FileUtils.getRelativeDirectory(new File(m_project.getPath()), f);
    } else {
      path = parent.getAbsolutePath().replace('\\', '/');
      String fileSuffix;
      if(parent.getFormat() != null &&
         (fileSuffix = parent.getFormat().getSuffix()) != null &&
         !name.toLowerCase().endsWith(fileSuffix.toLowerCase())) {
        name += "." + fileSuffix;
      }
      path = FileUtils.getRelativeDirectory(new File(m_project.getPath()), new File(path));
    }
    // The editor property key is built as in openSelectedWith, so an editor restored by setProject
    // gets back its saved properties.
    filePath = new File(path, name).getPath().replace('\\', '/');
    IProperties editorProps = editorsProps.getProperties(filePath,
                                                         null);
    
    IEditor editor;
    // No editor reference is passed here, unlike openSelectedWith, which passes the user's choice.
    if((editor = m_parentManager.openEditor(parent, null, m_project,
                                            editorProps, getID())) != null) {
      if(priorObject != null) {
        editor.onViewEvent(new ViewEvent(128, priorObject));
      }
      editor.setProblemList(getProblemList(parent));
    }
  }
  
  /**
   * Opens selected objects
   */
  public void openSelected() {
    List selection = getSelection();

    if(selection == null) {
      return;
    }

    for(Iterator it = selection.iterator(); it.hasNext();) {
      openContent(it.next());
    }
  }
  
  /**
   * Marks the selected class as main class
   * 
   * @param on value to be set
   * @return true if value has been set; false if object is not applicable to be main class
   */
  public abstract boolean setMainClass(boolean on);

  /**
   * Returns the selected directory (package)
   * 
   * @return selected directory or null if incorrect selection
   */
  public File getSelectedDirectory() {
    List objects;
    if((objects = getSelection()) == null) {
      return null;
    }
    
    File directory = null;
    Object object;
    for(Iterator it = objects.iterator(); it.hasNext();) {
      object = it.next();
      // Each element climbs content-provider parents to its nearest File, and all of them must
      // share one: two files in a/ give a, while one in a/ and one in b/ give null. Elements with
      // no File ancestor are ignored, so an empty selection gives null.
      while(object != null && !(object instanceof File)) {
        object = m_contentProvider.getParent(object);
      }
      if(object != null) {
        if(directory == null || object.equals(directory)) {
          directory = (File)object;
        } else {
          return null;
        }
      }
    }

    return directory;
  }
  
  /**
   * Fills the specified file list with the files of the specified directory and sub directories
   * 
   * @param dir directory
   * @param files file list
   */
  private void fillFileList(File dir, List files) {
    // Contents are collected from the whole subtree: each content is added, and each sub directory
    // is descended into.
    Object[] elements = m_contentProvider.getElements(dir);
    for(int i = 0; elements != null && i < elements.length; i++) {
      if(elements[i] instanceof IEditableContent) {
        files.add((IEditableContent)elements[i]);
      } else if(elements[i] instanceof File) {
        fillFileList((File)elements[i], files);
      }
    }
  }
  
  /**
   * Deletes the selected objects
   * 
   * @param fromDisk whether the files shall also be removed from disk
   */
  public void deleteSelected(final boolean fromDisk) {
    List selection;
    
    if((selection = getSelection()) == null) {
      return;
    }
    
    Iterator it = selection.iterator();
    Object object;
    List<File> directories = new Vector<File>();
    List<IEditableContent> contents = new Vector<IEditableContent>();
    // A copy of the expansion is kept because removeExpandedPath drops the selected paths below;
    // cancelling restores this copy.
    ArrayList expandedPaths = new ArrayList(m_expandedItems);
    while(it.hasNext()) {
      object = it.next();
      removeExpandedPath(makePath(object));
      if(object instanceof IEditableContent) {
        contents.add((IEditableContent)object);
      } else if(object instanceof File) {
        // Only source directories are handed to the layer for removal, but the contents under
        // every selected directory are collected.
        if(m_projectLayer.isSourceDirectory((File)object)) {
          directories.add(new velsato.util.file.File((File)object));
        }
        fillFileList((File)object, contents);
      }
    }
    
    if(fromDisk) {
      // The confirmation text is singular or plural by the number of collected contents; deleting
      // asks a warning yes/no question, and removing uses ask.
      String message = m_resourceBundle.getString(contents.size() == 1 ?
                                                    "question.really.delete.file" :
                                                    "question.really.delete.files");
      if(m_parentManager.showMessage(message, SWT.ICON_WARNING | SWT.YES | SWT.NO) == SWT.NO) {
        m_expandedItems = expandedPaths;
        return;
      }
    } else {
      if(!m_parentManager.ask(m_resourceBundle.getString(contents.size() == 1 ?
                                                         "question.really.remove.file" :
                                                        "question.really.remove.files"))) {
        m_expandedItems = expandedPaths;
        return;
      }
    }

    IEditor editor;
    IProperties editorsProps = m_workspaceProperties.getProperties("editors");
    // An open editor of each content, and of its direct child contents, must exit. When one
    // refuses, the deletion stops there; the editors already closed stay closed and their saved
    // properties are already removed.
    for(it = contents.iterator(); it.hasNext();) {
      object = it.next();
      // The saved editor entry is looked up by the content's string form with "/" separators.
      IProperties editorProps = editorsProps.getProperties(object.toString().replace('\\', '/'), null);
      if((editor = m_parentManager.getOpenEditor((IEditableContent)object, m_project)) != null &&
         !editor.exit()) {
        return;
      }
      if(editorProps != null) {
        editorProps.remove();
      }

      IEditableContentChild[] children;
      IEditableContent tmpContent;
      if((children = ((IEditableContent)object).getChildren()) != null) {
        for(int i = 0, n = children.length; i < n; i++) {
          if(children[i] instanceof IEditableContent) {
            tmpContent = (IEditableContent)children[i];
            if((editor = m_parentManager.getOpenEditor(tmpContent, m_project)) != null &&
               !editor.exit()) {
              return;
            }
            IProperties childProps = editorsProps.getProperties(tmpContent.toString().replace('\\', '/'), null);
            if(childProps != null) {
              childProps.remove();
            }
          }
        }
      }
    }
    
    // Redraw stays off until ContentDeleter switches it back on through the UI thread.
    getContent().getTree().setRedraw(false);
    new ContentDeleter(this, contents, fromDisk, directories).start();
  } 
}
