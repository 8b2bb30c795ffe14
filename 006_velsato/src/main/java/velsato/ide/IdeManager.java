/*
 * Coordinates the IDE workspace: it keeps one tab manager per open project, builds navigator, view
 * and editor tabs inside the workbench panels, and routes editor, view and project events into
 * dirty tracking, menus, the window title and background builds. getProjectState calls showProject
 * on first use to create a project's folders and navigators. openView and openEditor then create a
 * tab, wire listeners and record an "open" flag in the plug-in's properties. The shared closing
 * flag stops exit handlers from clearing those flags while closeProject or closeWorkspace run, and
 * editorFolderBlocked stops selection changes from being saved or forced while projects load.
 * Dialog helpers run on the SWT display thread, using syncExec when called from another thread,
 * and setWorkbench must run before the other methods because it creates the perspective navigator
 * they use.
 */
package velsato.ide;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import velsato.editor.ConfigurationException;
import velsato.editor.FormatInfo;
import velsato.framework.frame.INavigatorManager;
import velsato.framework.frame.navigators.INavigator;
import velsato.framework.view.AbstractInternalViewAdapter;
import velsato.framework.view.AbstractViewAdapter;
import velsato.framework.view.ViewFrameComposite;
import velsato.framework.view.editors.AbstractViewWindow;
import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.IProgressBar;
import velsato.util.display.ImageStream;
import velsato.util.display.ProgressBarManager;
import velsato.util.display.swt.ImageFactory;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.plugin.compiler.AbstractProblem;
import velsato.util.plugin.compiler.CompilerFactory;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.plugin.editor.AbstractFileEditor;
import velsato.util.plugin.editor.EditorClassReference;
import velsato.util.plugin.editor.EditorEvent;
import velsato.util.plugin.editor.EditorFactory;
import velsato.util.plugin.editor.EditorFileReference;
import velsato.util.plugin.editor.EditorNotFoundException;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.editor.IInternalEditor;
import velsato.util.plugin.editor.IModalEditor;
import velsato.util.plugin.editor.OSFileEditor;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.linker.ArchiveFileLoaderFactory;
import velsato.util.plugin.linker.ArchiveFilePoolFactory;
import velsato.util.plugin.view.BrowserFactory;
import velsato.util.plugin.view.ICommonViewAdapter;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IView;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.IProjectListener;
import velsato.util.project.Project;
import velsato.util.project.ProjectBuilder;
import velsato.util.project.ProjectEvent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ImageStreamLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * <p>Overview: Manager for workspace layout.
 */
public final class IdeManager implements IProjectListener, INavigatorManager {
    /**
     * The logger is looked up by a fixed name string rather than by this class, so its level is
     * configured under that name.
     */
    private static final Log log = LogFactory.getLog("velsato.ide.NavigatorManager");

    /**
     * Both lookups use the "velsato.ide" bundle, so the message keys and image file names used in
     * this class must exist there.
     */
    private static final ResourceBundle messages = ResourceBundleFactory.getResourceBundle("velsato.ide");
    private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide");
   
    /**
     * Set to true only while closeProject or closeWorkspace run. While it is true, the exit and
     * dispose handlers leave each plug-in's "open" property untouched, so what was open at close
     * time stays recorded.
     */
    private boolean closing = false;
    /**
     * While true, saveFolderSelection returns without storing anything, and openView selects a new
     * view tab only when the folder has no selection yet. loadProjects sets it for the length of
     * the load.
     */
    public boolean editorFolderBlocked = false;

    /**
     * The IDE-wide property set. It is handed to navigators and holds the project history, the
     * active project name and dialog settings, so setProperties must run before loadProjects or
     * closeWorkspace.
     */
    private IProperties properties; // property set

    private IdeFrame workbench; // global menu, cool bar, status bar

    /**
     * The workbench panel created by setWorkbench that holds the single perspective tab.
     */
    private TabFolderPanel editorFolder;
    private CTabItem viewTab;

    /**
     * Created by createViewTab. Most public methods dereference it, so they need setWorkbench to
     * have run first.
     */
    public ProjectTableNavigator perspective;
    /**
     * Maps each shown Project to its EditorTabManager. Entries are created by showProject and
     * removed only by closeProject.
     */
    private HashMap projectStates = new HashMap();

    /**
     * The view or editor whose activated event came last. A deactivated event clears it only when
     * that event comes from the same object.
     */
    private IView activeView;
    
    /**
     * Parent of every dialog and target of the wait cursor. This class reads it but never assigns
     * it, so it must be set before dialogs are shown or editors opened.
     */
    public Shell shell;
    
    // Editor ---------------------------------------------------------------
        
    // error display
    public final ImageDescriptor errorIcon = imageLoader.getImageDescriptor("compile_error.gif");
    /**
     * Decorations that editorIcon lays over editor tab icons: errorIcon when the edited file has
     * level 1 problems, warningIcon when it has only level 2 ones.
     */
    public final ImageDescriptor warningIcon = imageLoader.getImageDescriptor("compile_warning.gif");
        
    // constructor ----------------------------------------------------------
        
    static {
        // Editor file references resolve against the "IDE" subdirectory of the plugin path, and
        // getFile builds a new File on each call.
        File p = new File(Directories.getPath("plugin"));
        File e = new File(p, "IDE");
        // Runs once when the class loads. Each child of the "plugins/editors" properties describes
        // one editor, and an entry without a "domain" key is skipped.
        IProperties def = new IdeProperties("plugins/editors");
        String[] domains = def.getChildrenNames();
        List list = new ArrayList();
        for (int i = 0; i < domains.length; i++) {
            IProperties dp = def.getProperties(domains[i]);
            final String domain = dp.get("domain", null);
            final boolean visible = dp.getBoolean("visible", true);
            if (domain == null) continue;
            // An entry with a "file" key becomes a file reference. Otherwise the domain is looked
            // up as an editor class, and the entry is dropped when no class is found.
            String file = dp.get("file", null);
            if (file != null) {
                // The loop values are copied into final locals so that the anonymous reference can
                // capture them; each reference keeps its own copies.
                final String f0 = file ;
                final File f1 = e ;
                final boolean v = visible;
                list.add(new EditorFileReference() {
                    							
                    public final String getDomain(){
                        return domain;
                    }
                        
                    public final File getFile(){
                        return new File(f1, f0);
                    }
                        
                    public final boolean isVisible(){
                        return v;
                    }
                });    						
            } else {
                final Class editorClass = EditorRegistry.findEditorClass(domain);
                if (editorClass == null) continue;
                list.add(new EditorClassReference() {
    							
                    public final Class getIEditorClass(){
                        return editorClass;
                    }
                        
                    public final String getDomain(){
                        return domain;
                    }
    							
                    public final boolean isVisible(){
                        return visible;
                    }
                });    						
            }
    	}
        // add editors to factory
        EditorFactory.setDefaultEditors(list);
    }
    
    /**
     * Each construction installs process-wide defaults into these factories and builders, so
     * building a second manager replaces them with fresh instances.
     */
    public IdeManager() {
        ImageStreamLoaderFactory.setImageLoaderFactory(ImageLoaderFactory.getInstance());
        ProjectBuilder.setDefaultProjectBuilder(new BackgroundProjectBuilder());
        
        CompilerFactory.setCompilerList(CompilerFactoryImpl.getInstance());
        
        ArchiveFileLoaderFactory.setArchiveFileLoaders(new ArchiveFileLoaders());
        ArchiveFilePoolFactory.setFilePoolLoaders(new ArchiveFilePoolLoader());
        // Views opened in separate windows use AbstractViewWindow, and browser views use
        // WebBrowserViewAdapter.
        BrowserFactory.setDefaultViewWindow(AbstractViewWindow.class);

        BrowserFactory.setBrowserClass(WebBrowserViewAdapter.class);
    }
        
    // manager functionality ------------------------------------------------
        
    public final void setWorkbench (IdeFrame cont){
        // The workbench is stored first because createViewTab reads its cool bar and menu
        // managers. Panel 1 becomes the folder that holds the perspective tab.
        this.workbench = cont;
        editorFolder = workbench.createPanel(1, null);
        // Creates the perspective if needed and selects its tab; the updateMenu call below depends
        // on the perspective existing.
        showEditorTab();
        // No project is active yet: the menus, the panels and the title start in that state.
        perspective.updateMenu(null);
    }
    
    private void showEditorTab(){
        createViewTab();
        editorFolder.setSelection(viewTab);
    }
	
    /**
     * The tab and its navigator are rebuilt whenever the tab is absent or disposed, so the
     * perspective field is replaced at the same time. properties may still be null here if
     * setProperties has not run yet; setProperties forwards them later.
     */
    private void createViewTab(){
        if (viewTab == null || viewTab.isDisposed()){
            viewTab = new CTabItem(editorFolder, SWT.NONE); 
			
            perspective = new ProjectTableNavigator(editorFolder, this);
            perspective.setProperties(properties);
            viewTab.setControl(perspective.getControl());
            viewTab.setText(perspective.getDescription());
            viewTab.setImage(perspective.getImage());
            // The navigator is stored on the folder under the tab's label, so it can be looked up
            // by that text.
            editorFolder.setData(viewTab.getText(), perspective);
                    
            perspective.setCoolBarManager(workbench.getCoolBarManager());
            perspective.setMenuManager(workbench.getMenuBarManager());
        }			
    }
    
    /*
     * Called when project path has changed
     */
    public final void pathsChanged() {
        // Only the menu state is refreshed; the navigators are not rebuilt.
        perspective.updateMenu(null);
    }
        
    public final void debug(Project project) {
        if (project == null) return; // no active proj.

        // While a background build runs, an indeterminate progress window (progress -1) is
        // registered as the current bar so that waitForBuild can show its text there. The window
        // is unregistered and closed before the error dialog opens.
        if (ProjectBuilder.getDefaultProjectBuilder().isBuilding(project)) {
            ProgressWindow window = new ProgressWindow(Display.getDefault().getActiveShell());
            ProgressBarManager.setCurrentProgressBar(window);
            window.open();
            window.setProgress(-1);
            waitForBuild(project);
            ProgressBarManager.setCurrentProgressBar(null);
            window.close();
        }

        ErrorDialog dialog = new ErrorDialog(shell, project, this);
        dialog.open();
    }

    public final Object openView(Project project, ICommonViewAdapter adapter){
        if (project == null) {
            return null;
        }
        // getProjectState may create the project's folders and navigators on first use, which also
        // switches the workbench panels to this project.
        final EditorTabManager tabs = getProjectState(project);

        // A view already open for this adapter is brought to the front instead of being opened
        // twice, and its label is stored for restoreEditorFolderSelection.
        if (tabs.hasViewTab(adapter)) {
            tabs.secondaryTabFolder.setSelection(tabs.getViewTab(adapter));
            tabs.secondaryTabFolder.setFocus();
            saveFolderSelection(project);
            return null;
        }
		
        // An adapter without properties gets the workspace property set named after the adapter,
        // so the "open" flag written below is kept per workspace.
        if (adapter.getProperties() == null){
            adapter.setProperties(project.getWorkspace().getProperties(adapter.getName()));
        }
		
        ImageStream icon = adapter.getIcon();
        // A 16×16 image owned by this method; the first dispose listener below releases it
        // together with the tab.
        final Image image = ImageFactory.getImage(icon, 16, 16);
        // The tab is inserted at the index the tab manager gives for this adapter and is
        // registered before any step that can fail. Each failure path below therefore removes it
        // from the manager again and disposes it.
        final CTabItem tab = new CTabItem (tabs.secondaryTabFolder, SWT.CLOSE, tabs.getViewInsertIndex(adapter));
        tabs.putViewTab(adapter, tab);
        if (image != null) tab.setImage(image);
        tab.setText(adapter.getDisplayName());
		
        final ViewFrameComposite frameComposite = 
            new ViewFrameComposite(tabs.secondaryTabFolder, SWT.NONE);
            // The frame hosts the view and contributes the view's menu to the workbench menu bar.
            frameComposite.setView(adapter);
            frameComposite.setMenuManager(workbench.getMenuBarManager());
        tab.setControl(frameComposite);
        tabs.secondaryTabFolder.layout();
		
		
        //set project before using
        if(adapter instanceof AbstractInternalViewAdapter){
          try {
            ((AbstractInternalViewAdapter)adapter).setProject(project);
          }
          catch (ViewException e) {
            tabs.removeViewTab(adapter);
            tab.dispose();
            return null;
          }
        }

        // create the view 
        Object view = null;
        try {
          // Any Throwable from open is caught. In that case the "open" flag is stored as false,
          // the error dialog is shown, and the tab is taken away again.
          view = adapter.open(frameComposite.getEditorFrame());
          adapter.getProperties().putBoolean("open", true);
        }
        catch (Throwable e) {
          adapter.getProperties().putBoolean("open", false);
          error(e.getMessage(), e);
          tabs.removeViewTab(adapter);
          tab.dispose();
          tabs.secondaryTabFolder.redraw();
          return null;
        }
		
        // Menu actions are added only after a successful open.
        frameComposite.createActions(); // add editor menu		
        // The adapter is the tab's default data, which getOpenView and the tab visibility listener
        // read. The object returned by open is kept under the key "view".
        tab.setData(adapter);
        tab.setData("view", view);
		
        adapter.addEditorListener(new IViewListener(){
                
            public final void onViewEvent(final ViewEvent event){
                // Events can arrive on any thread. On the display thread they are handled at once;
                // otherwise they are queued with asyncExec, so the sending thread does not wait
                // for the handling.
                if(Thread.currentThread() == Display.getDefault().getThread()) {
                    handleEvent(event);
                    return;
                }
                    
                Display.getDefault().asyncExec(new Runnable() {
                    public final void run() {
                        handleEvent(event);
                    }
                });
            }

            private void handleEvent(ViewEvent event) {
                switch (event.getType()) {
				
                    case 1: // activated
                    activeView = adapter;
                    workbench.setStatusItems(adapter.getStatusContributionItems());
                    break;
					
                    case 2: // deactivated
                    if (adapter == activeView){
                        workbench.refreshLayout();
                        activeView = null;
                    }
                    break;
					
                    // While the frame is alive, the menu is refreshed and the case ends. If the
                    // frame is already disposed, control falls into the exited case below, which
                    // removes the tab.
                    case 16: // editor menu changed
                    if (frameComposite != null && !frameComposite.isDisposed()) {
                        frameComposite.editorMenuChanged();
                        break;
                    }
					
                    case 8: // exited
                    // Each step sits in its own try, so the folder is made visible again even when
                    // hiding it or disposing the tab throws.
                    if (tab != null && !tab.isDisposed()) {
                        CTabFolder folder = tab.getParent();
                        try {
                            folder.setVisible(false);
                        } catch (Exception ex) {}
                        try {
                            if (!tab.isDisposed()) tab.dispose();
                        } catch (Exception ex) {}
                        try {
                            folder.setVisible(true);
                        } catch (Exception ex) {}
                        tabs.removeViewTab(adapter);
                        // While closing is true, the stored "open" flag stays true.
                        if (!closing) adapter.getProperties().putBoolean("open", false);
                    }
                    break;

                    case 256: // selection request
                    // Meta bit 8 asks for a project. The choice from ProjectSelectDialog is placed
                    // on the event when the dialog returns 0; otherwise the event object is left
                    // as it was.
                    if ((event.getMeta() & 8) != 0){
                        ProjectSelectDialog dialog =
                            new ProjectSelectDialog(shell, perspective.getOpenProjects());
                        if (dialog.open() == 0){
                          event.setObject(dialog.selectedProject);
                        }
                    }
					
                }
            }
        });
        // Whatever path disposes the tab, this listener releases its image and frame and clears
        // both data slots.
        tab.addDisposeListener(new DisposeListener() {
                
            public final void widgetDisposed(DisposeEvent e) {
                if (image != null) image.dispose();
                frameComposite.dispose();
                tab.setData(null);
                tab.setData("view", null);
            }
        });
        // Messages from the view go to showMessage with an icon flag added, and that flag also
        // picks the dialog title. For example, showError with SWT.YES | SWT.NO shows a yes/no
        // dialog titled with "headline.error".
        adapter.setMessageListener(
            new IMessageListener(){
                public final int showMessage(String text, int type){
                    return IdeManager.this.showMessage(text, type | SWT.ICON_WARNING);
                }    		    			
			    			
                public final int showError(String text, int type){
                    return IdeManager.this.showMessage(text, type | SWT.ICON_ERROR);
                }
    			
                public final int showQuestion(String text, int type){
                    return IdeManager.this.showMessage(text, type | SWT.ICON_QUESTION);
                }
            }
        );			
        tabs.secondaryTabFolder.layout();
        // While the folder is blocked, the new tab is selected only when nothing is selected yet,
        // so loading projects does not pull the selection away from the restored tab.
        if(!editorFolderBlocked || tabs.secondaryTabFolder.getSelection() == null){
          tabs.secondaryTabFolder.setSelection(tab);
          tabs.secondaryTabFolder.setFocus();
        }
        // The label is stored even when the new tab was not selected; saveFolderSelection itself
        // returns early while the folder is blocked.
        saveFolderSelection(project);
        // Each opened view adds its own listener to the shared folder, and the listener acts only
        // for its own tab. It is removed again when its tab is disposed.
        final CTabFolder viewFolder = tabs.secondaryTabFolder;
        final CTabFolder2Adapter viewCloseListener = new CTabFolder2Adapter(){
            // Pressing the tab's close button removes the view from the tab manager and asks it to
            // exit. The folder still closes the tab, because event.doit is left unchanged.
            public final void close(CTabFolderEvent event){
                if (event.item == tab){
                  tabs.removeViewTab(adapter);
                  adapter.exit();
                  if (!closing) adapter.getProperties().putBoolean("open", false);
                }
            }
        };
        viewFolder.addCTabFolder2Listener(viewCloseListener);
        // Removing the listener when its tab goes away stops the shared folder from collecting
        // listeners of closed views.
        tab.addDisposeListener(new DisposeListener(){
            public final void widgetDisposed(DisposeEvent e) {
                if(!viewFolder.isDisposed()) viewFolder.removeCTabFolder2Listener(viewCloseListener);
            }
        });

        // Returns the object from adapter.open, or null when the view was already open or could
        // not be opened.
        return view;
    }
    
    /*
     * Blocks selection of the editor folder until the property of this manager,
     * "editorFolderBlocked", is false 
     */
    public final void blockEditorFolderSelection(boolean editorFolderBlocked) {
      this.editorFolderBlocked = editorFolderBlocked;
    }

    public final void restoreEditorFolderSelection(Project project) {
      // Works only on projects that are already shown; for an unknown project the selection is
      // left as it is.
      EditorTabManager tabs = (EditorTabManager) projectStates.get(project);
        
      if (tabs != null) {
        IProperties uiProperties = project.getWorkspace().getProperties("folders");
        String selectedFolder = uiProperties.get("selected.folder", null);
        if (selectedFolder != null) {  
          // A tab matches when its label equals the stored one, or equals it after one trailing
          // "*" (the mark createEditorTab adds to modified editors) is removed. For example, a
          // stored "Main.java" selects a tab labelled "Main.java*". The first match wins.
          CTabItem[] items = tabs.secondaryTabFolder.getItems();
          for (int i = 0; i < items.length; i++) {
            String label = items[i].getText();
            if( label != null
                && (label.equals(selectedFolder) 
                    || (   label.endsWith("*")
                        && label.substring(0, label.length()-1).equals(selectedFolder)))){
              tabs.secondaryTabFolder.setSelection(i);
              break;
            }
          } 
        }
      }
    }

    /**
     * Stores the selected tab's label in the workspace's "folders" properties under
     * "selected.folder". The label may carry the "*" modified mark, which
     * restoreEditorFolderSelection accepts.
     */
    private void saveFolderSelection(Project project) {    
      if (editorFolderBlocked) return;
      
      EditorTabManager tabs = (EditorTabManager) projectStates.get(project);
      if (tabs != null) {
        IProperties uiProperties = project.getWorkspace().getProperties("folders");
        uiProperties.put("selected.folder", tabs.secondaryTabFolder.getSelection().getText());
      }
    }


        
    /**
     * With a null project, the editors of every shown project are gathered into one new list;
     * otherwise the given project's editors are copied. Either way, callers get a new list they
     * may change.
     */
    public final List getOpenEditors(Project proj) {
        if (proj == null) {
            List list = new ArrayList();
            // Walks only projects that already have a tab manager, so no folders are created here.
            Set projectSet = projectStates.keySet();
            for (Iterator it = projectSet.iterator(); it.hasNext();){
                Project project = (Project) it.next();
            	EditorTabManager tabs = (EditorTabManager) projectStates.get(project);
            	list.addAll(tabs.getAllEditors());
            }
            return list;
        }
        else {
            // getProjectState creates the project's folders when they do not exist yet.
            EditorTabManager tabs = getProjectState(proj);
            return (new ArrayList(tabs.getAllEditors()));
        }
    }

    public final boolean isModified(IEditableContent content, Project project) {
        // Asks the project's tab manager; getProjectState creates that state first if the project
        // was not shown before.
        EditorTabManager tabs = getProjectState(project);
        return tabs.isDirty(content);
    }
    
    public final IEditor getOpenEditor (IEditableContent content, Project project){
      // Linear search by content.equals over the project's editors. Null or empty content returns
      // null without touching the project state.
      if (content == null || content.isEmpty()) return null;
      EditorTabManager tabs = getProjectState(project);
      List editors = tabs.getAllEditors();
      for (int i = 0; i < editors.size(); i++){
          IEditor editor = (IEditor)editors.get(i);
          if (content.equals(editor.getContent())){
              return editor;
          }
      }
      return null;
    }
    
    public final boolean isOpen(IEditableContent content, Project project){
      // The same search as getOpenEditor, reduced to a yes or no answer.
      if (content == null || content.isEmpty()) return false;
      EditorTabManager tabs = getProjectState(project);
      List editors = tabs.getAllEditors();
      for (int i = 0; i < editors.size(); i++){
        IEditor editor = (IEditor)editors.get(i);
        if (content.equals(editor.getContent())){
          return true;
        }
      }
      return false;
    }

	  public final void setModified(IEditableContent content, Project project){
        // Marks or unmarks the content in the project's tab manager only; unlike the editor event
        // handlers, this does not refresh the navigators.
        EditorTabManager tabs = getProjectState(project);
        if (tabs != null){
            tabs.markDirty(content);
        }
    }
	  
    public final void setUnModified(IEditableContent content, Project project){
        EditorTabManager tabs = getProjectState(project);
        if (tabs != null){
            tabs.unmarkDirty(content);
        }
    }

    public final IEditor showEditor(IEditableContent content, Project project){
      // Brings an already open editor for this content to the front without creating one, and
      // returns null when none is open.
      if (content == null || content.isEmpty()) return null;
      // look for opened editors
      EditorTabManager tabs = getProjectState(project);
      List editors = tabs.getAllEditors();
      for (int i = 0; i < editors.size(); i++){
        IEditor editor = (IEditor)editors.get(i);
        if (content.equals(editor.getContent())) {
          // Editors based on AbstractFileEditor or OSFileEditor are returned without any tab being
          // selected.
          if (editor instanceof AbstractFileEditor 
                || editor instanceof OSFileEditor) {
            return editor;
          }
          // The stored value is the tab for tab-based editors or the window's shell for modal
          // ones, and only tabs are selected here.
          Object handle = tabs.getEditorValue(editor);
          if (handle instanceof CTabItem){
            CTabItem item = (CTabItem)handle;
            CTabFolder folder = item.getParent();
            if (folder.getSelection() != item) {
              folder.setSelection(item);
              saveFolderSelection(project);
            }
          }
          return editor;
        } 
      }
      return null;
    }
        
    public final IEditor openEditor(IEditableContent content, IEditorReference ref, final Project project, IProperties properties, final String category) {
        // Reuses a matching open editor when it can. Otherwise it creates one through
        // EditorFactory, asking the user for an association or an editor file when needed, then
        // builds a tab or modal window, wires events and opens the editor. Returns null on cancel
        // or failure.
        if (content == null || content.isEmpty()) return null;

        // look for opened editors
        EditorTabManager tabs = getProjectState(project);
        List editors = tabs.getAllEditors();
        for (int i = 0; i < editors.size(); i++){
            IEditor editor = (IEditor)editors.get(i);
            if (content.equals(editor.getContent())) {
                // An open editor for equal content is reused when no reference is requested or
                // when its reference equals the requested one.
                if (ref == null || ref.equals(editor.getEditorReference())){
                    if (editor instanceof AbstractFileEditor 
                        || editor instanceof OSFileEditor) {
                        // File and OS editors are not reused: the search ends here and a new
                        // editor is created below.
                        break;
                    }
                    Object handle = tabs.getEditorValue(editor);
                    if (handle instanceof CTabItem){
                        CTabItem item = (CTabItem)handle;
                        CTabFolder folder = item.getParent();
                        if (folder.getSelection() != item) {
                            folder.setSelection(item);
                            saveFolderSelection(project);
                        }
                    }
                    return editor;
                } else if (!editor.exit()){
                    return null;
                }
            }
        }
        
        // create new editor
        IEditor editor = null;
        // try first by file reference
        if(ref != null){
          // Any exception while creating from the reference is ignored, and the loop below then
          // tries by content.
          try {
            editor = EditorFactory.getEditor(ref);
          }
          catch (Exception e) {
          }
        }
        // Repeats until an editor exists. Each association chosen in a dialog leads to another try
        // by content, and every other outcome returns null.
        while (editor == null) {
            try {
                // then try by content format
                editor = EditorFactory.getEditor(content);
            } catch (ViewException viewEx) {
                // A format on the exception lets the user associate an editor with it. Without a
                // format, an error naming the content and its domain is shown.
                FormatInfo format = viewEx.getFormat();
                if (format != null) {
                    final AssociationDialog assconc = new AssociationDialog(this.shell, content, format, this.properties, this);
                    if (assconc.open() == SWT.OK) {
                        editor = assconc.selectedEditor;
                        tabs.refreshNavigators();
                        // next try will take place
                    } else {
                        return null;
                    }
                }
                else {
                    // Matcher.quoteReplacement stops "$" and "\" in the content name from being
                    // read as group references by replaceAll.
                    showMessage(
                        messages.getString("error.editor.reference.not.found")
                            .replaceAll("< file>", Matcher.quoteReplacement(content.getName()))
                            .replaceAll("<editor>", content.getDomain()),
                        SWT.ICON_ERROR);
                    return null;
                }
            } catch (ConfigurationException confEx) {
    			// Configuration problems open the association dialog only for file content, and
    			// without a format.
    			if (content instanceof FileContent) {
                    final AssociationDialog assconc = new AssociationDialog(this.shell, content, null, this.properties, this);
                    if (assconc.open() == SWT.OK) {
                        editor = assconc.selectedEditor;
                        tabs.refreshNavigators();
                        // next try will take place
                    } else {
                        return null;
                    }
                }
                else {
                    showMessage(
                        messages.getString("error.editor.reference.not.found")
                            .replaceAll("< file>", Matcher.quoteReplacement(content.getName()))
                            .replaceAll("<editor>", content.getDomain()),
                        SWT.ICON_ERROR);
                    return null;
                }
            } catch (EditorNotFoundException e) {
                // show error and a FileDialog
                EditorFileReference fileReference = (EditorFileReference)e.getEditorReference();

                // The editor file path is shown with backslashes turned into forward slashes.
                showMessage(
                            messages.getString("error.editor.reference.not.found")
                            .replaceAll("< file>", Matcher.quoteReplacement(content.getName()))
                            .replaceAll("<editor>", Matcher.quoteReplacement(fileReference.getFile().toString().replace('\\', '/'))), 
                            SWT.ICON_ERROR);

            	
                // Keeps asking for an editor file until updateEditorReference accepts one;
                // cancelling the file dialog returns null.
                while (editor == null) {
                    FileDialog fileDialog;
                    fileDialog = new FileDialog(this.shell, SWT.OPEN);

                    fileDialog.setFileName(fileReference.getFile().getName());
    			
                    String fileStr = fileDialog.open();
                    if (fileStr == null) return null;

                    editor = EditorFactory.updateEditorReference(fileReference, new File(fileStr));

                    if (editor == null) {
                        showMessage(messages.getString("error.not.a.valid.executable"), SWT.ICON_ERROR);
	                }
                }
            }
        }

        // initialize editor

        if (editor == null) return null;

        // Prepare tab header
        String header = null;
        // Nested content is labelled with its display text plus the name of its topmost ancestor
        // below any FileContent. For example, content "run" inside "Task" inside a file gives "run
        // - Task". Other content is labelled with its own name.
        if(content.getParent() != null && !(content.getParent() instanceof FileContent)) {
            IEditableContent parent = content.getParent();
            while(parent.getParent() != null 
                    && !(parent.getParent() instanceof FileContent)) {
                parent = parent.getParent();
            }
            header = content.getDisplayText() + " - " + parent.getName();
        }
        else {
            header = content.getName();
        }

        // Prepare data associated with tab
		if(editor instanceof IInternalEditor){
		  ((IInternalEditor)editor).setProject(project);
		}

        // The wait cursor is cleared again on the success path and on every error exit below.
        Cursor waitCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);
        shell.setCursor(waitCursor);
        
        final IEditor current = editor;
        Class frameType = null;
        // A Throwable here leaves frameType null. A non-modal editor then gets no tab, and open is
        // not called on it below.
        try{
          frameType = current.getParentFrameType();
        }
        catch(Throwable e){
          
        }
        
        Object handle = null;
        ViewFrameComposite frame = null;
        CTabItem tabItem = null;
        final AbstractViewWindow window;
        
        Image image = null;
        // Modal editors get their own window and never a tab. All other editors get a tab in the
        // project's secondary folder, shaped by the frame type they ask for.
        if (editor instanceof IModalEditor){
          window = createModalWindow(current, properties);
        }
        else{
          window = null;
          if (frameType != null){
            // Panel 8 stays hidden while the editor is built. It is shown again on success and on
            // every failure path.
            workbench.setPanelVisible(8, false);
            image = editorIcon(content, current, project);
  
            try{
              // Composite editors receive the frame's inner editor composite as their open handle.
              if (frameType == Composite.class){
                Object[] handles = createEditorTab(header, image, 0, project, current);
                frame = (ViewFrameComposite)handles[0];
                handle = frame.getEditorFrame();
                tabItem = (CTabItem)handles[1];
              }
              else if (frameType == Frame.class){
                // AWT editors need an SWT.EMBEDDED composite, from which SWT_AWT.new_Frame builds
                // the Frame passed to open. If that fails, the tab is removed, the error is shown,
                // and cursor and panel are restored.
                Object[] handles = createEditorTab(header, image, SWT.EMBEDDED, project, current);
                frame = (ViewFrameComposite)handles[0];
                tabItem = (CTabItem)handles[1];
                
                Frame swtFrame = null;
                try{
                    swtFrame = SWT_AWT.new_Frame(frame);
                }
                catch (Throwable e) {
                    swtFrame = null;
                    tabItem.dispose();
                    tabItem = null;
                    error(e.getMessage(), e);
                    shell.setCursor(null);
                    workbench.setPanelVisible(8, true);
                    return null;
                }
                handle = swtFrame;
              }
              else{ // other object types, no frame defined
                // For any other frame type a tab is created, but its frame and item are not kept,
                // so handle stays null.
                createEditorTab(header, image, 0, project, current);
              }
            }
            catch(Throwable e){
              // When building the tab fails, the partly built tab and its image are released,
              // handle and tabItem are set to null, and the method goes on without a tab.
              e.printStackTrace();
              if(tabItem != null) tabItem.dispose();
              handle = null;
              tabItem = null;              
              if(image != null && !image.isDisposed()) image.dispose(); 
            }
			  
            // The close button closes an editor tab only when exit() agrees; if exit returns
            // false, doit is set to false and the tab stays.
            if(tabItem != null){
              final CTabItem tab = tabItem;
              final CTabFolder tabFolder = tabItem.getParent();
              final CTabFolder2Adapter closeListener =
                  new CTabFolder2Adapter(){
  
                    public final void close(CTabFolderEvent event) {
                      if(event.item == tab){
                        if(!current.exit()){
						    event.doit = false; // do not close tab
						  }
                        
				      }
                    }
                  }
              ;
              tabFolder.addCTabFolder2Listener(closeListener);
              // The folder outlives the tab, so the close listener is removed once the tab is
              // disposed.
              tab.addDisposeListener(new DisposeListener(){
                public final void widgetDisposed(DisposeEvent e) {
                  if(!tabFolder.isDisposed()) tabFolder.removeCTabFolder2Listener(closeListener);
                }
              });
            }
          }
        }
        
        try{
        	
          // Routes editor messages the same way as views: each call adds an icon flag before
          // reaching showMessage.
          current.setMessageListener(
              new IMessageListener(){
                  public final int showMessage(String text, int type){
                      return IdeManager.this.showMessage(text, type | SWT.ICON_WARNING);
                  }    		    			
  			    			
                  public final int showError(String text, int type){
                      return IdeManager.this.showMessage(text, type | SWT.ICON_ERROR);
                  }
      			
                  public final int showQuestion(String text, int type){
                      return IdeManager.this.showMessage(text, type | SWT.ICON_QUESTION);
                  }
              }
            );
          // Final copies for the listener below, fixed to whatever the tab building above
          // produced.
          final ViewFrameComposite editorFrame = frame;
          final Object editorHandle = handle;
          final CTabItem editorTab = tabItem;
	        current.addEditorListener(new IViewListener(){
	                
	          public final void onViewEvent(final ViewEvent event){
	            // Unlike views, editor events from other threads use syncExec. The sending thread
	            // waits and then sees any changes made to the event, such as meta bit 1 being
	            // removed when a save question is cancelled.
	            if(Thread.currentThread() == Display.getDefault().getThread()) {
	              handleEvent(event);
	              return;
	            }
	              
	            Display.getDefault().syncExec(new Runnable() {
	                      public final void run() {
	                          handleEvent(event);
	                      }
	            });
	          }
	            
	          private void handleEvent(ViewEvent event) {
	            switch (event.getType()) {
					case 1: { // activated
					activeView = current;
					workbench.setStatusItems(current.getStatusContributionItems());
					// When the editor belongs to a navigator category, that navigator selects the
					// editor's content.
					String category = tabs.getCategoryForEditor(current);
					if(category != null){
					  tabs.selectNavigator(category, current.getContent());	
					}
					break;
					}
	        		
					case 2: // deactivated
					if (current == activeView) {
	                    workbench.refreshLayout();
	                    activeView = null;
	                }
	                break;
	        			
					case 16: // editor menu changed
					if (editorFrame != null && !editorFrame.isDisposed()) {
	                    editorFrame.editorMenuChanged();
	                    break;
	                }

					case 4: { // content requested
				  // Meta bit 2 asks whether to save. YES saves now, CANCEL clears meta bit 1 so
				  // the content keeps its dirty state, and any other answer leaves saving to the
				  // project layer.
				  if(event.isMeta(2)){
						switch(showHint(messages.getString("question.editor.changed.save").replaceFirst("< file>", Matcher.quoteReplacement("\""+((IEditableContent)event.getObject()).getName()+"\"")))){
							case SWT.YES: current.save(); // save here
							break;
							case SWT.CANCEL: event.removeMeta(1); // do not save
							default: // save in project layer later
						}
					}
					IEditableContent content = (IEditableContent)event.getObject();
					// Meta bit 1 releases the content: its modified state is cleared in the
					// content and in the tab manager, navigators are refreshed, and a modal
					// editor's window is disposed.
					if(event.isMeta(1)){
					  // unmark dirties on exit
						content.setModified(false);
						tabs.unmarkDirty(content);
						tabs.refreshNavigators();
						if(window != null){
						  disposeModalEditor(window, properties, tabs, current, category);
						}
					}
					break;
					}
	        			
					case 8: // exited
					// Only editors opened with a handle get their tab disposed here; modal editors
					// are cleaned up through the content-requested case.
					if(editorHandle != null){
					  disposeEditorTab(editorTab, properties, tabs, current, category, editorHandle);
					}
	                break;
					// route view events
					case 512: {
				  // Forwards the event to every other open editor in any project that holds the
				  // very same reference object (compared with ==), never back to the sender.
				  List editors = getOpenEditors(null);
				  IEditorReference ref = current.getEditorReference();
				  for (Iterator it = editors.iterator(); it.hasNext();) {
					IEditor e = (IEditor)it.next();
					if (ref == e.getEditorReference() && e != current){
						e.onViewEvent(event);
					}
				  }
				  break;
					}
						
					case 65536: { // content modified
					IEditableContent content = (IEditableContent)event.getObject();
					// The content is marked dirty only on its first modification, so the
					// navigators and the menu refresh once rather than on every change.
					if (!tabs.isDirty(content)){
						tabs.markDirty(content);  // save dirty states
						tabs.refreshNavigators();
						perspective.updateMenu(null);
					}
					break;
					}
	            			
					// Both types clear the dirty mark. 393216 is 0x60000, so the test (type &
					// 0x60000) == 0x60000 below holds only for it; 131072 is 0x20000 and fails
					// that test.
					case 131072:
					case 393216: { // file unmodified or open file changed
					IEditableContent content = (IEditableContent)event.getObject();
					tabs.unmarkDirty(content);
					AbstractProjectLayer layer = null;
					if(current instanceof IInternalEditor) {
					  String editorCategory = tabs.getCategoryForEditor(current);
						// The editor's own navigator category takes priority, and the category
						// passed to openEditor is the fallback.
						String layerCategory = editorCategory == null ? category : editorCategory;
						layer = project.getProjectLayer(layerCategory);
						// Only for an open-file-changed event where the project has that layer and
						// the content is a temporary file: the file is made permanent and the
						// project is marked changed.
						if(((event.getType() & 0x60000) == 0x60000)
								&& project.hasProjectLayer(layerCategory) && (content instanceof FileContent)
								&&  ((FileContent)content).getFile().isTemporary()) {
							
							((FileContent)content).getFile().setTemporary(false);
							project.setChanged(true);	
						}
					}
					if (log.isDebugEnabled()){
					  log.debug(this+" fileUnmodified");
					}
					// For example, 131072 gives needsUpdate true and a build process with flag 1,
					// while 393216 gives false and flag 0. layer stays null for editors that are
					// not IInternalEditor.
					final boolean needsUpdate = 
					  !((event.getType() & 0x60000) == 0x60000);
					                    
					ProjectBuilder.getDefaultProjectBuilder().addBuildProcess(project, layer, needsUpdate ? 1 : 0);
					break;
					}
	            }
	          }
	        });
	        // The editor's properties come from the domain-named child of the properties passed
	        // in, and the domain is also stored as "editorRef" for tab editors.
	        IEditorReference editorRef = current.getEditorReference();
	        String domain = null;
	        if (editorRef != null){
	        	domain = editorRef.getDomain();
	        	current.setProperties(properties.getProperties(domain, null));
	        }
	        // A handle means a tab editor, opened into its frame; otherwise a modal window is
	        // opened. setContent always comes after open.
	        if(handle != null){
	          current.open(handle);
	        }
	        else if(window != null){
	          window.open();
	        }
	        current.setContent(content);
	        if(frame != null){
	          frame.createActions(); // add editor menu
	        }
	        // The tab manager stores the tab, or the window's shell for modal editors, as the
	        // editor's value; showEditor and refreshEditorIcons rely on that difference.
	        tabs.putEditorValue(current, (tabItem != null) ? tabItem : (window != null) ? window.getShell() : null, category);
	        if(tabItem != null && domain != null){ // tab editors only
	          properties.put("editorRef", domain);
	        }
	        // The editor is recorded as open only after open and setContent have succeeded.
	        properties.putBoolean("open", true);
        }
        catch (ViewException recovered) {
		  }
		  catch (UnsupportedContentException createError) {
		    // For unsupported content, the error is shown, exit unregisters the editor's
		    // listeners, and the cursor and panel are restored.
		    error(createError.getMessage(), createError);
		    current.exit(); // remove all registered listeners
		    shell.setCursor(null);
		    workbench.setPanelVisible(8, true);
		    return null;
		  }
		  catch (Throwable anyError){
		    // For any other failure, the editor's tab or window is cleaned up, the error is logged
		    // and shown with the editor's name, and null is returned.
		    try{
		      if(current != null && handle != null){
			    // Tab cleanup runs when a handle was created, modal cleanup when a window exists.
			    // Failures during cleanup are ignored so that the error is still reported.
			    disposeEditorTab(tabItem, properties, tabs, current, category, handle);
			  }
			  else if(current != null && window != null){
			    disposeModalEditor(window, properties, tabs, current, category);
			    current.exit(); // remove all registered listeners
			  }
		    }
		    catch(Exception ignored){
		      
		    }
            try{
		      // Logging can fail too; that failure goes to standard error so that the error dialog
		      // below is still shown.
		      log.error(messages.getString("error.in.editor.plugin").replaceAll("<editor>", current.getName()), anyError);
		  	}
		  	catch(Throwable errorReported){ // on error reporting
              System.err.println(errorReported.getMessage());  
              errorReported.printStackTrace();
		    }
		    error(messages.getString("error.in.editor.plugin").replaceAll("<editor>", current.getName()), anyError);
		    shell.setCursor(null);
		    workbench.setPanelVisible(8, true);
		    return null;
		  }
		
        // On success the panel is shown again, the new tab is selected and focused, its label is
        // saved, and the cursor is reset.
        workbench.setPanelVisible(8, true);
		if(tabItem != null && !tabItem.isDisposed()){
          tabItem.getParent().setSelection(tabItem);
		  tabItem.getParent().setFocus();
		  saveFolderSelection(project);
		}
		shell.setCursor(null);
        return editor;
    }

    /**
     * Stores "open" as false unless closing, drops the editor from its category in the tab manager
     * when hasEditorInCategory reports it, disposes the window's shell, and refreshes the menu.
     */
    private void disposeModalEditor(AbstractViewWindow window, IProperties properties, EditorTabManager tabs, IEditor current, String category){
      if(!closing) properties.putBoolean("open", false);	
      boolean isLastEditor = false;
      if(tabs != null){
	    isLastEditor = tabs.hasEditorInCategory(current, category);
        if(isLastEditor) tabs.removeEditorValue(current, category);
      }
      if(window != null && window.getShell() != null && !window.getShell().isDisposed()){
        window.getShell().dispose();
      }
      perspective.updateMenu(null);
    }
    
    /**
     * The same bookkeeping as disposeModalEditor, for tab editors. An AWT handle that is still
     * displayable is disabled and disposed before its tab goes.
     */
    private void disposeEditorTab(CTabItem tab, IProperties properties, EditorTabManager tabs, IEditor current, String category, Object handle){
      if(!closing) properties.putBoolean("open", false);	
      boolean isLastEditor = false;
      if(tabs != null){
        isLastEditor = tabs.hasEditorInCategory(current, category);
        if(isLastEditor) tabs.removeEditorValue(current, category);
      }
      if(handle != null && handle instanceof Frame
        && handle != null && ((Frame)handle).isDisplayable()){
        ((Frame)handle).setEnabled(false);
        ((Frame)handle).dispose();
      }
      // Each step has its own try, so the folder is made visible again even when hiding it or
      // disposing the tab throws.
      if(tab != null && !tab.isDisposed()){
        CTabFolder folder = tab.getParent();
        try{
          folder.setVisible(false);
        }
        catch(Exception ignored){}
        try{
          if(!tab.isDisposed()) tab.dispose();
        }
        catch(Exception ignored){}
        try{
          folder.setVisible(true);
        }
        catch(Exception ignored){}
      }
      perspective.updateMenu(null);
    }
    
    /**
     * Builds a tab icon that the caller then owns. Problems are looked up only in the project's
     * "java" layer: level 1 problems give the error decoration, otherwise level 2 problems give
     * the warning one, otherwise the plain icon is used. Without that layer the icon is plain, and
     * when the editor has no icon the result is null.
     */
    private Image editorIcon(IEditableContent content, IEditor editor, Project project){
        // editor icon creation according edited element
        AbstractProjectLayer layer = project.getProjectLayer("java"); 
        ImageStream icon = editor.getIcon();
        if(icon == null) return null;
        if(layer != null){
          ImageDescriptor desc, deco = null;
          velsato.util.file.File file = layer.getFile(content); 
          if(file != null && layer.hasProblems(file, 1, null)){
            deco = errorIcon;
          }
          else{
            if(file != null && layer.hasProblems(file, 2, null)){
              deco = warningIcon;
            }
            else{
              return imageLoader.getImage(icon, 16, 16);
            }	
          }
          desc = imageLoader.getImageDescriptor(icon, 16, 16);
          // The decoration's image data is combined with the 16×16 icon's data by
          // ImageFactory.copyInto, which is given SWT.LEFT and SWT.BOTTOM.
          org.eclipse.swt.graphics.Image image = ImageFactory.copyInto(deco.getImageData(), desc.getImageData(), SWT.LEFT, SWT.BOTTOM);
          return image;
        }
        return imageLoader.getImage(icon, 16, 16);
    }
    
	  private AbstractViewWindow createModalWindow(final IEditor editor, IProperties properties){
	    // The window shows the editor's icon, and the editor gets the same properties object as
	    // the window.
	    AbstractViewWindow window = new AbstractViewWindow(shell, properties){
		    
         public final ImageStream getIcon(){
            return editor.getIcon();
        }
	    };
	    editor.setProperties(properties);
	    window.setView(editor);
	    return window;
	  }
    
    private Object[] createEditorTab(final String header, final Image image, int style, final Project project, final IEditor editor){
      // Creates a closable tab and frame for the editor in the project's secondary folder and
      // returns them as {frame, tab}. The tab owns the image it is given: disposing the tab
      // disposes its current image and the frame.
      final EditorTabManager tabs = getProjectState(project);
      final CTabItem tab = new CTabItem (tabs.secondaryTabFolder, SWT.CLOSE);
      if(header != null) tab.setText(header);
      if(image != null && !image.isDisposed()) tab.setImage(image);
      final ViewFrameComposite frame = new ViewFrameComposite(tabs.secondaryTabFolder, style);
      tab.addDisposeListener(new DisposeListener(){
        public final void widgetDisposed(DisposeEvent e) {
          // The image is read at dispose time, so if refreshEditorIcons swapped in a new icon,
          // that newer one is the one released.
          Image shown = tab.getImage();
          if(shown != null && !shown.isDisposed()) shown.dispose();
          frame.dispose();
        }
      });
      frame.setView(editor);
      frame.setMenuManager(workbench.getMenuBarManager());
      tab.setControl(frame);
      tab.setData(editor);
      tabs.secondaryTabFolder.layout();
    
      try{
        editor.addEditorListener(new IViewListener() {
        public final void onViewEvent(ViewEvent event) {
        	// Only EditorEvent instances change the label: a modified event appends "*", while
        	// unmodified and open-file-changed events restore the header. Updates go through
        	// asyncExec and skip a tab that is already disposed.
        	if(!(event instanceof EditorEvent)) return;
        	switch(event.getType()){
        	  case 131072: // file unmodified
              case 393216: // open file changed
                if(header != null) Display.getDefault().asyncExec(new Runnable(){
                  public final void run(){
                    if(!tab.isDisposed()){
                      tab.setText(header);
                    }
                    // Navigators are refreshed only when the mark is removed.
                    tabs.refreshNavigators();
                  }
                });
                break;
        	  case 65536: // file modified
        	    if(header != null) Display.getDefault().asyncExec(new Runnable(){
        	      public final void run(){
        	        if(!tab.isDisposed()){
                      tab.setText(header + '*');
        	        }
                  }
        	    });
        	  break;
        	}
        }
      });
	}
	catch(Throwable bug){
	 
	}
      // Callers read index 0 as the ViewFrameComposite and index 1 as the CTabItem.
      return new Object[]{frame, tab};      
    }
    
    public final void setProperties(IProperties properties) {
        // Also forwarded to the perspective when it exists; navigators created later receive the
        // properties in addNavigatorTab.
        this.properties = properties;
        if(perspective != null){
          perspective.setProperties(properties);
        }
    }        

    public final void saveProject(Project project) {
        perspective.saveProject(project);
    }

    /**
     * Editors are asked to exit first, then views, and the first refusal stops the close and
     * returns false. Only when all agree is the project disposed, its state removed and both
     * folders disposed. A project without state returns true untouched.
     */
    public final boolean closeProject(Project project) {
        // closing keeps the "open" flags of editors and views unchanged while they exit, so they
        // stay recorded as open.
        closing = true;

        EditorTabManager tabs = (EditorTabManager) projectStates.get(project);
    	if (tabs != null) {
            List editors = tabs.getAllEditors();
            for (Iterator it = editors.iterator(); it.hasNext();){
                IEditor editor = (IEditor) it.next();
                if (editor != null && !editor.exit()){
                    closing = false;
                    return false;
                }
            }
            List views = tabs.getCommonViewAdapters();
            for (Iterator it = views.iterator(); it.hasNext();){
                ICommonViewAdapter view = (ICommonViewAdapter) it.next();
                if (view != null && !view.exit()){
                    closing = false;
                    return false;
                }
            }
            project.dispose();
            projectStates.remove(project);
            tabs.secondaryTabFolder.dispose();
            tabs.mainTabFolder.dispose();            
        }
        closing = false;
        return true;
    }


    public final boolean isValidNavigatorDomain(String domain) {
        return NavigatorFactory.hasNavigator(domain);
    }

    /**
     * Creates the navigator for a layer domain in the project's main folder. A null navigator
     * shows a warning naming the project, a detailed exception shows its detail message, and in
     * both cases no tab is added.
     */
    private void loadNavigator(String domain, EditorTabManager tabs, Project project) {
        ProjectNavigator navigator;
        try {
            navigator = NavigatorFactory.createNavigator(domain, tabs.mainTabFolder, this);
            if (navigator == null) {
                showMessage(messages.getString("warning.no.such.navigator").replaceAll("<project>", project.getName()), SWT.ICON_WARNING);
                return;
            }
        } catch (IdeDetailedException e) {
            error(e.getMessage(), e.getDetailMessage());
            return; // fail
        }

        // The tab is added before the navigator receives its project.
        addNavigatorTab(navigator, tabs);
        navigator.setProject(project);
    }

    /*
     * Adds a tab for the navigator to the project's main folder
     */
    private void addNavigatorTab(INavigator navigator, EditorTabManager tabs) {
        // The properties are set both before and after the cool bar and menu managers.
        // registerNavigator comes last, once the tab's data already holds the navigator.
        navigator.setProperties(properties);
        CTabItem item = new CTabItem (tabs.mainTabFolder, SWT.NONE);
        item.setControl(navigator.getControl());
        item.setText(navigator.getDescription());
        item.setImage(navigator.getImage());
        navigator.setCoolBarManager(workbench.getCoolBarManager());
        navigator.setMenuManager(workbench.getMenuBarManager());
        navigator.setProperties(properties);
        item.setData(navigator);
        tabs.registerNavigator(navigator);
    }

    public final void refreshPerspective() {
        perspective.refresh(null);
    }
    
    // Related device browsing utilities ----------------------------

    public final void showDeviceBrowser(){
        // The device browser opens in its own window, using the "device.view" child of the
        // properties.
        final DeviceBrowserView browser = 
          new DeviceBrowserView((INavigatorManager)this, LinkerFactory.getInstance());
        AbstractViewWindow window = new AbstractViewWindow(this.shell, properties){
        	
            public final ImageStream getIcon(){
                return browser.getIcon();
            }
        };
        browser.setProperties(properties.getProperties("device.view"));
        window.setView(browser);
        browser.addEditorListener(new IViewListener() {
            public final void onViewEvent(ViewEvent event){
                int eventType = event.getType();
                // Only events with bit 0x100 set are handled. Meta bit 8 asks for a project
                // through ProjectSelectDialog, as in openView; meta bit 4 passes the event's
                // Partition to perspective.download. If both bits are set, only the project
                // request runs, because of the return.
                if ((eventType & 0x100) != 0){
                    int meta = event.getMeta();            	
                    if ((meta & 8) != 0){
                        // project selection                                    
                        ProjectSelectDialog dialog =
                            new ProjectSelectDialog(shell, perspective.getOpenProjects());
                        if (dialog.open() == 0){
                            event.setObject(dialog.selectedProject);
                        }
                        return;
                    }
                    if ((meta & 4) != 0){
                        Partition node = (Partition)event.getObject();
                        perspective.download(node);
                    }
                }
            }
        });
        window.open();
    }    
        
    private EditorTabManager getProjectState (Project project){
        // Creates the project's state on demand through showProject, which also makes that project
        // the one shown in the workbench. For a null project, showProject clears the panels and
        // null is returned.
        if (!projectStates.containsKey(project)){
            showProject(project);
        } 
        return (EditorTabManager) projectStates.get(project);
    }

    public final ICommonViewAdapter getOpenView(String name, Project project){
      // Looks only at projects already shown, and returns the adapter stored as data on the view
      // tab with that name, or null.
      if (project == null) return null;
      EditorTabManager tabs = (EditorTabManager) projectStates.get(project);
      if (tabs != null && tabs.hasViewTabNamed(name)) {
          return (ICommonViewAdapter)tabs.getViewTabByName(name).getData();
      }
      return null;
    }

    /**
     * Shows a project's folders in the workbench, creating them on first use; a null project
     * clears them. In every case the perspective folder is added and the window title is updated.
     */
    public final void  showProject (final Project proj) {
        if (proj != null) {
            EditorTabManager tabs =
                (EditorTabManager) projectStates.get(proj);
            if (tabs != null) {
              
              // switch to the hardware configuration of this project's console
			  Configuration activeHW = IdeWindowRegistry.get();
			  // The hardware configuration in IdeWindowRegistry follows the shown project, whose
			  // console tab stores its configuration as "view" data. A different active
			  // configuration is deactivated and cleared, then the project's own is registered and
			  // activated. For example, with A active and B in the console, A goes off and B on;
			  // if B is already active, nothing changes.
			  Configuration mostRecentHW = null;
			  
			  if(tabs.hasViewTabNamed(TerminalViewAdapter.consoleLabel)){
			    CTabItem terminalTab = tabs.getViewTabByName(TerminalViewAdapter.consoleLabel);
  			    mostRecentHW = (Configuration)terminalTab.getData("view");
			  }
			  
  			  if(activeHW != null && activeHW != mostRecentHW){
  			    activeHW.setActive(false);
  			    IdeWindowRegistry.set(null);
  			  }
  			  if(mostRecentHW != null && activeHW != mostRecentHW){
  			    IdeWindowRegistry.set(mostRecentHW);
  			    mostRecentHW.setActive(true);
  			  }
              
              // Both existing folders are added back to the workbench, the secondary one before
              // the main one.
              workbench.addPanel(tabs.secondaryTabFolder);
              workbench.addPanel(tabs.mainTabFolder);
            }
            else {
                // initialize state: create folders and navigators

                final EditorTabManager newTabs = new EditorTabManager();
                // The state is stored before the folders and navigators are built, so
                // getProjectState finds it from this point on.
                projectStates.put(proj, newTabs);

                // init folders
                newTabs.mainTabFolder = workbench.createPanel(2,
                                                              new NavigatorLifecycleListener() {
                                                                  // The expand and collapse commands of the main panel
                                                                  // act on the selected navigator's tree.
                                                                  public final void expandAll(){
                                                                      newTabs.expandSelectedTree();
                                                                  }
                                                                  public final void collapseAll(){
                                                                      newTabs.collapseSelectedTree();
                                                                  }
                                                              });
                // The project's views and editors live in this folder, which is created as panel
                // 4.
                newTabs.secondaryTabFolder = workbench.createPanel(4,null);
                newTabs.secondaryTabFolder.addSelectionListener(new SelectionAdapter(){
                    public final void widgetSelected(SelectionEvent e){
						// Every selection change saves the folder label, and view tabs also give
						// keyboard focus to their control.
						saveFolderSelection(proj);
						Object data = e.item.getData();
                        if (data instanceof IView){
							((CTabItem)e.item).getControl().forceFocus();
                        }
                    }
                });
            newTabs.secondaryTabFolder.m_tabVisibleStateChangeListener = new TabVisibleStateListener() {
					  
			  // resumes the view attached to the tab when the tab becomes visible
			  public final void tabShown (TabEvent event) {
				Object data = event.tab.getData();
				if(data instanceof AbstractViewAdapter){
				  ((AbstractViewAdapter)data).shown();
				}
			  }
			  
			  public final void tabHidden (TabEvent event) {
				Object data = event.tab.getData();
				if(data instanceof AbstractViewAdapter){
				  ((AbstractViewAdapter)data).hidden(); // suspend view life cycle
				}
			  }
            };
                // create plugin-based navigators
                List layers = proj.listVisibleProjectLayers();
                // One navigator is loaded per visible project layer, in list order.
                for (Iterator it = layers.iterator(); it.hasNext();){
                    AbstractProjectLayer layer = (AbstractProjectLayer) it.next();
                    loadNavigator (layer.getDomain(), newTabs, proj);
                }
        		
                newTabs.selectLastProjectTab();
            }
        }
        else {
            // just show emptiness
            workbench.removePanel(2);
            // 2 and 4 are the panel numbers under which showProject creates a project's main and
            // secondary folders.
            workbench.removePanel(4);
        }
        workbench.addPanel(editorFolder);
        updateTitle(proj);
    }

    public final void refreshNavigators(){
        // Uses the perspective's active project; when there is none, nothing happens.
        Project project = perspective.activeProject;
        if (project != null){
            EditorTabManager tabs = getProjectState(project);
            tabs.refreshNavigators();  // save dirty states
        }
    }

    private void updateTitle (Project project) {
        // The title is "[", then the canonical file path (or the name when the project has no
        // file), then "*]" when changed or "]" otherwise; a changed project named demo without a
        // file gives "[demo*]". An IOException leaves the title null. With no project, "(" plus
        // the unregistered text plus ")" appears only when no key files are registered.
        String title = null;
        if (project != null) {
            try {
                title ="[" +
                    ((project.getFile() != null) ? project.getFile().getCanonicalPath() : 
                        project.getName()) + (project.hasChanged() ? "*]" : "]");
            }
            catch (IOException e){
                title = null;
            }
        } else if (KeyFileRegistry.getKeyFiles().isEmpty()){
          title = "(" + messages.getString("unregistered") + ")";
        }
        workbench.setTitle(title);
    }

    public final void error (final String errMsg, final Throwable e) {
        // Nothing is shown when both the message and the throwable are null. Detailed exceptions
        // show their own detail message; others show the throwable. Off the display thread,
        // syncExec waits until the dialog closes.
        if (errMsg == null && e == null) return; // nothing to display

        Runnable displayDetailed = new Runnable() {
                public final void run() {
                    final MessageDialog dialog = new MessageDialog(shell, SWT.OK | SWT.ICON_ERROR);
                    dialog.setText (messages.getString("headline.error"));
                    if (e instanceof AbstractDetailedException) {
                        // show message and detail
                        dialog.setMessage(errMsg, ((AbstractDetailedException)e).getDetailMessage());
                    }
                    else {
                        dialog.setMessage(errMsg, e);
                    }
                    dialog.open();
                }
            };

        if (Thread.currentThread() == Display.getDefault().getThread()) {
            displayDetailed.run();
        }
        else {
            Display.getDefault().syncExec(displayDetailed);
        }
    }

    public final int showErrorList(final String errMsg, final Project project, final AbstractProjectLayer layer, final Class projectType, final int style) {


        // A one-element array carries the result out of the Runnable, which cannot assign a local
        // variable.
        final int[] result = new int[1];

        Runnable displayErrorList = new Runnable(){
            public final void run(){
                // Links each AbstractProblem to the layer it came from, so
                // ProblemSelectionListener can act on a chosen problem in the right layer.
                HashMap problemMap = new HashMap(); // for selection result

                List errorList = null;
                if (layer != null) {
                    errorList = layer.getProblems((File)null, 1,
                                                  projectType);
                    if(errorList == null){
                        result [0] = SWT.OK;
                        return;
                    } else {
                        Iterator it = errorList.iterator();
                        while (it.hasNext()) {
                            IProblem p = (IProblem) it.next();
                            if (p instanceof AbstractProblem){
                                problemMap.put((AbstractProblem) p, layer);
                            }
                        }
                    }
                }
                else {
                    // collect problems from all project layers
                    errorList = new ArrayList();

                    Iterator layers = project.listAllProjectLayers().iterator();
                    while(layers.hasNext()) {
                        AbstractProjectLayer proj = (AbstractProjectLayer) layers.next();
                        List l =
                            proj.getProblems((File)null, 1,
                                             projectType);
                        if(l != null) {
                            Iterator it = l.iterator();

                            while(it.hasNext()) {
                                IProblem p = (IProblem) it.next();
                                errorList.add(p);

                                // handle error map
                                if (p instanceof AbstractProblem){
                                    problemMap.put((AbstractProblem)p, proj);
                                }
                            }
                        }
                    }
                }

                MessageDialog dialog = new MessageDialog(shell, style);
                // The dialog keeps its own settings under "errordialog".
                dialog.setProperties(properties.getProperties("errordialog"));
                dialog.setText (messages.getString("headline.error"));
                dialog.setMessage(errMsg, errorList);

                // handle error selection
                dialog.addSelectionListener(
                    new ProblemSelectionListener(IdeManager.this, project, problemMap, errorList));

                // open modal error dialog
                result[0] = dialog.open();
            }
        };

        if (Thread.currentThread() == Display.getDefault().getThread()) {
            displayErrorList.run();
        }
        else {
            Display.getDefault().syncExec(displayErrorList);
        }

        return (result[0]);
    }
    
    public final void error (final String errMsg, final String detailMsg) {
        // Like the throwable variant but with a text detail; only a null message suppresses the
        // dialog.
        if (errMsg == null) return;

        Runnable displayDetailed = new Runnable() {
                public final void run() {
                    final MessageDialog dialog = new MessageDialog(shell, SWT.OK | SWT.ICON_ERROR);
                    dialog.setText (messages.getString("headline.error"));

                    dialog.setMessage(errMsg, detailMsg);

                    dialog.open();
                }
            };

        if (Thread.currentThread() == Display.getDefault().getThread()) {
            displayDetailed.run();
        }
        else {
            Display.getDefault().syncExec(displayDetailed);
        }
    }

    /**
     * Warning routine
     *
     * @param warningMsg
     * @param detailMsg
     * @param block whether the dialog blocks on open
     */
    public final void warning (final String warningMsg, final String detailMsg, final boolean block) {
        // With block false, open can return before the dialog closes; off the display thread the
        // caller still waits for open through syncExec.
        if (warningMsg == null) return;

        Runnable displayDetailed = new Runnable() {
                public final void run() {
                    final MessageDialog dialog = new MessageDialog(shell, SWT.OK | SWT.ICON_WARNING);
                    dialog.setText (messages.getString("headline.warning"));

                    dialog.setMessage(warningMsg, detailMsg);

                    dialog.setBlockOnOpen(block);
                    dialog.open();
                }
            };

        if (Thread.currentThread() == Display.getDefault().getThread()) {
            displayDetailed.run();
        }
        else {
            Display.getDefault().syncExec(displayDetailed);
        }
    }

    public final int showMessage(final String message, final int type){
        // Returns the dialog's button result, or SWT.YES with no dialog when the message is null.
        // The title follows the first icon flag found, checked in the order error, question,
        // warning, so ICON_ERROR | ICON_WARNING is titled as an error. Without these flags the
        // plain message headline is used.
        if (message == null) return SWT.YES;

        final int[] result = new int[1];

        String title = null;
        if ((type & SWT.ICON_ERROR) == SWT.ICON_ERROR){
            title = messages.getString("headline.error");
        }
        else if ((type & SWT.ICON_QUESTION) == SWT.ICON_QUESTION){
            title = messages.getString("headline.question");
        }
        else if ((type & SWT.ICON_WARNING) == SWT.ICON_WARNING){
            title = messages.getString("headline.warning");
        }
        else {
            title = messages.getString("headline.message");
        }

        final String headline = title;

        Runnable displayDetailed = new Runnable() {
                public final void run() {
                    final MessageDialog dialog = new MessageDialog(shell, type);
                    dialog.setText (headline);

                    dialog.setMessage(message);

                    result[0] = dialog.open();
                }
            };

        if (Thread.currentThread() == Display.getDefault().getThread()) {
            displayDetailed.run();
        }
        else {
            Display.getDefault().syncExec(displayDetailed);
        }

        return (result[0]);
    }

    public final boolean ask(final String message){
        // Returns true only for SWT.YES, and returns true without a dialog when the message is
        // null.
        if (message == null) return true;

        final int[] result = new int[1];

        Runnable display = new Runnable() {
                public final void run() {
                    final MessageDialog dialog = 
                      new MessageDialog(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    dialog.setText (messages.getString("headline.question"));

                    dialog.setMessage(message);

                    result[0] = dialog.open();
                }
            };

        if (Thread.currentThread() == Display.getDefault().getThread()) {
            display.run();
        }
        else {
            Display.getDefault().syncExec(display);
        }
        
        if(result[0] == SWT.YES) return true;
        return false;
    }

    public final List getOpenProjects() {
        return perspective.getOpenProjects();
    }

    /**
     * Loads the projects from the history, then the ones passed in, and then selects the
     * previously active project by name. Returns whether any project is open afterwards.
     */
    public final boolean loadProjects(IProgressBar bar, List projectFiles) {
        List recent = properties.getList("ide.project.history", new ArrayList());
        List paths = new ArrayList(); // AbsolutePaths

        for (Iterator it = recent.iterator(); it.hasNext();){
            String next = it.next().toString();
            // Paths are made absolute so that the same file coming from the history and from
            // projectFiles compares equal.
            paths.add((new File(next)).getAbsolutePath());
        }

        if(projectFiles != null) {
            for (Iterator it = projectFiles.iterator(); it.hasNext();){
                String path = new File(it.next().toString()).getAbsolutePath();
                // A passed file already in the history is moved to the end, so each path loads
                // once: history [a, b] with files [a] gives [b, a].
                paths.remove(path);
                paths.add(path);
            }
        } 

        int size = paths.size();
        if (size > 0 && bar != null) {
            bar.setMinimum(0);
            // The bar runs from 0 to size + 1 and advances by one before each project loads.
            bar.setMaximum(size + 1);
            bar.setText(messages.getString("message.loading.project.files"));
        }

		// Blocking during the load stops the selection changes made by loading from being saved
		// over the stored folder selection.
		editorFolderBlocked = true;
        for (int i = 0; i < size; i++) {
            if (bar != null) bar.setProgress(i+1);
            perspective.loadProject(paths.get(i).toString(), bar, false);
        }

		String projectName = properties.get("ide.active.project", null);
		if(projectName != null){
		  List selectedList = new ArrayList();
		  List projects = perspective.getOpenProjects();
		  for (Iterator it = projects.iterator(); it.hasNext();) {
			Project project = (Project) it.next();
			// The first open project whose name equals the stored name exactly is selected.
			if(project.getName().equals(projectName)){
			  selectedList.add(project);
			  perspective.setSelection(selectedList);
			  break;
			}
		  }
		}	
		editorFolderBlocked = false;

        if (perspective.getOpenProjects().isEmpty()) {
            return false;
        }
        
        return true;
    }

    /**
     * Shows a hint dialog with yes, no and cancel buttons.
     *
     * @param hint the message to give as feedback
     * @return the button pressed
     */
    public final int showHint(final String hint) {

        // Returns SWT.YES, SWT.NO or SWT.CANCEL from the message box; openEditor's save question
        // relies on these three values.
        final int[] result = new int[1];

        Runnable display = new Runnable() {
                public final void run() {
					MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
                    box.setText(messages.getString("headline.hint"));
					
					box.setMessage(hint);
					result[0] = box.open();
                }
            };

        if(Thread.currentThread() == Display.getDefault().getThread()){
            display.run();
        }
        else{
            Display.getDefault().syncExec(display);
        }
        return result[0];
    }

    private static void waitForBuild(Project proj) {
		// Waits while the project builds. On the display thread it keeps dispatching events and
		// stops early if the display is disposed; on other threads it polls every 100 ms and
		// ignores interrupts. The current progress bar shows "waiting.for" and the project name,
		// and the text is cleared afterwards.
		IProgressBar bar = ProgressBarManager.getCurrentProgressBar();
		if(bar != null) bar.setText(messages.getString("waiting.for")+" "+proj.getName());
		if (ProjectBuilder.getDefaultProjectBuilder().isBuilding(proj)) {
			final Display display = Display.getDefault();
        	if(Thread.currentThread() == display.getThread()) {
				while (!display.isDisposed() && ProjectBuilder.getDefaultProjectBuilder().isBuilding(proj)) {
			    	if (!display.readAndDispatch()) display.sleep();
				}
			}
			else{
				do{
					try{
					 Thread.sleep(100);
					}
					catch(InterruptedException ex){
						
					}
				}while(ProjectBuilder.getDefaultProjectBuilder().isBuilding(proj));
			}
        }
		if(bar != null){
			bar.setText("");
		}
    }
	
    public final boolean closeWorkspace(){
      // Closes every open project's editors and views, saves each project, and writes the files
      // that still exist as the history read by loadProjects. Returns false if an editor or view
      // refuses to exit. Without a perspective it returns true at once.
      if(perspective == null) return true;
        closing = true;

        List projectList = perspective.getOpenProjects();

        // show last active project per default
        Project activeProject = perspective.activeProject;
        if (activeProject != null) {
            // Stored so that the next loadProjects reselects this project.
            properties.put("ide.active.project", activeProject.getName());
        }

        // save open project infos
        List files = new ArrayList(); // files to open after closing in the next run
        
        // The progress window stays open for the whole close, and every exit path unregisters and
        // closes it.
        ProgressWindow window = new ProgressWindow(Display.getDefault().getActiveShell(), 32);
	    window.setTitle(messages.getString("closing")+" VelsaTo/IDE...");
		ProgressBarManager.setCurrentProgressBar(window);
        window.open();
        window.setProgress(-1);
			
		for (Iterator iter = projectList.iterator(); iter.hasNext(); ) {
			Project project = (Project) iter.next();

			// The project's build must finish before its editors exit and it is saved.
			waitForBuild(project);

			EditorTabManager tabs = (EditorTabManager) projectStates.get(project);
	        if (tabs != null) {
		        List editors = tabs.getAllEditors();
		        for (Iterator editorIter = editors.iterator(); editorIter.hasNext(); ){
		            IEditor editor = (IEditor) editorIter.next();
		            if (editor != null && !editor.exit()){
		                closing = false;
						ProgressBarManager.setCurrentProgressBar(null);
				        window.close();
		                return false;
		            }
		        }
		        List views = tabs.getCommonViewAdapters();
		        for (Iterator viewIter = views.iterator(); viewIter.hasNext();){
		            ICommonViewAdapter view = (ICommonViewAdapter) viewIter.next();
		            if (view != null && !view.exit()){
		                closing = false;
						ProgressBarManager.setCurrentProgressBar(null);
				        window.close();
		                return false;
		            }
		        }
			}

			// If a changed project fails to save, the close stops and the exception is rethrown
			// after the state is restored. For an unchanged project, save errors are only printed.
			if(project.hasChanged()) {
				try{
					perspective.saveProject(project);
				}
				catch(RuntimeException e){
					closing = false;
					ProgressBarManager.setCurrentProgressBar(null);
					window.close();
					throw e;
				}
			}
			else{
				try{
					perspective.saveProject(project);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
	        
            File file;
            // Only projects whose file still exists on disk go into the history.
            if ((file = project.getFile()) != null) {
            	String path = file.getAbsolutePath();
                if (new File(path).exists()) { 
                    files.add(file.getAbsolutePath());
	        	}
            }
		}
		ProgressBarManager.setCurrentProgressBar(null);
	    window.close();
		// The history is written only after every project has closed, and it replaces the previous
		// list.
		properties.putList("ide.project.history", files);
        closing = false;
        return true;
    }

    public final void refreshEditorIcons(final Project project, AbstractProjectLayer layer) {
        // Handles each internal editor whose navigator has a project layer equal to the given one,
        // or any layer when the given one is null. For file content, the problem list at level 3
        // is set, and the tab or window icon is rebuilt with editorIcon. The old image is disposed
        // after the new one is set.
        EditorTabManager tabs = (EditorTabManager) projectStates.get(project);
        if (tabs != null){
            tabs.refreshNavigators();
            List editors = tabs.getAllEditors();
            for (int i = 0; i < editors.size(); i++){
                IEditor current = (IEditor)editors.get(i);
                if(current instanceof IInternalEditor){
                  Object handle = tabs.getEditorValue(current);
                  CTabItem tab;
                  Shell iconHandle;
                  if(handle instanceof CTabItem){ // composite based editors
                    tab = (CTabItem)handle;
                    if(!tab.isDisposed() && current != null){
                      IEditableContent content = current.getContent();
                      INavigator adapter = tabs.getNavigatorForEditor(current);
                      if(content != null && adapter instanceof ProjectNavigator){
                        AbstractProjectLayer pLayer = ((ProjectNavigator)adapter).getProjectLayer();
                        if( pLayer != null
                            && (layer == null || (layer != null &&  pLayer == layer) ) ){
                            if(content instanceof FileContent){
                              current.setProblemList(pLayer.getProblems(((FileContent)content).getFile(), 3, null));
                            }
                            Image deleteMe = tab.getImage();
                            tab.setImage(editorIcon(content, current, project));
                            if(deleteMe != null && !deleteMe.isDisposed()) deleteMe.dispose();
                          }
                        }
                      }
                    }
                    else if(handle instanceof Shell){
                      iconHandle = (Shell)handle;
                    if(!iconHandle.isDisposed() && current != null){
                      IEditableContent content = current.getContent();
                      INavigator adapter = tabs.getNavigatorForEditor(current);
                      if(content != null && adapter instanceof ProjectNavigator){
                        AbstractProjectLayer pLayer = ((ProjectNavigator)adapter).getProjectLayer();
                        if( pLayer != null
                            && (layer == null || (layer != null &&  pLayer == layer) ) ){
                            if(content instanceof FileContent){
                              current.setProblemList(pLayer.getProblems(((FileContent)content).getFile(), 3, null));
                            }
                            Image deleteMe = iconHandle.getImage();
                            iconHandle.setImage(editorIcon(content, current, project));
                            if(deleteMe != null && !deleteMe.isDisposed()) deleteMe.dispose();
                          }
                        }
                      }
                    }
                }
            }
        } 
    }

    
    public final void onProjectEvent(final ProjectEvent event) {
		try{
        // Project events are handled later, on the display thread. Type 1 saves a changed project
        // and then, like 2 and 64, refreshes editor icons; 8 and 16 show the project and return;
        // 32 shows an error when a message or detail exists. The title is updated afterwards only
        // for the active project.
        Display.getDefault().asyncExec (new Runnable() {
                public final void run() {
                    int type =  event.getType();
                    Project proj = (Project) event.getSource();

                    switch (type) {
                    case 1:
                        if (proj.hasChanged()) {
                            saveProject(proj);
                        }
                        // falls through
                    case 2:
                    case 64:
                        refreshEditorIcons(proj, event.getAgentLayer());
                        break;
                    case 8:
                    case 16:
                        showProject(proj);
                        return; // title is updated by showProject
                    case 32:
                        if (event.getMessage() != null || event.getDetailMessage() != null) {
                            error(event.getMessage(), event.getDetailMessage());
                        }
                        break;
                    default:
                        break;
                    }
                    
                    
                    // update title
                    if (perspective.activeProject == proj) {
                        updateTitle(proj);
                    }
                }
            });
		}
		catch(NullPointerException display){ // disposed

		}
    }

    /**
     * Updates the active project if none of its contents is dirty and
     * reactivates the current hardware configuration.
     */
    public final void setActivated(boolean active) {
        if(active) {
	        Project project = perspective.activeProject;
			// getProjectState may create the active project's state first. The hardware
			// configuration is reactivated even when the project is not updated because of dirty
			// content.
			EditorTabManager tabs = getProjectState(project);
			if(tabs != null  && !tabs.hasDirtyContent()){
	            if (log.isDebugEnabled()){
					log.debug(this+" setActivated");
				}
        		project.update(false);
	        }
	        // activate hw controls
			Configuration window = IdeWindowRegistry.get();
			if(window != null){
  			   window.setActive(true);
			}
        }
	}

    /**
     * @return the current Properties
     */
    public final IProperties getProperties() {
        return properties;
    }

    /**
     * The tab managers of the open projects, by project.
     */
    public static HashMap getProjectStates(IdeManager manager) {
        // Returns the manager's own map, not a copy, so changes made by callers act on the
        // manager's state.
        return manager.projectStates;
    }
}
