/*
 * Hosts one child editor per content domain, each in its own tab of an SWT CTabFolder placed in
 * the left area of the frame, and acts as the parent adapter of those children. openContent
 * accepts only XMLEditableContent and builds a tab for each child content through
 * createEditorTabItem. That method looks the editor up in EditorFactory by domain, records it in
 * m_openEditors under that domain, and stores the tab item on the folder under the same key.
 * hasEditor and switchEditor read the folder key while getCurrentEditor reads the tab's "domain"
 * data, so the two must stay in step. Actions, status items and lookups are merged with or taken
 * from the editor of the selected tab. Child events pass through fireEvent, which keeps the
 * save-all action and tab titles current and then hands them on to this editor's own parent
 * adapter.
 */
package velsato.framework.view.editors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.framework.view.ViewFrame;
import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.ViewMenu;
import velsato.util.component.XMLEditableContent;
import velsato.util.plugin.editor.EditorClassReference;
import velsato.util.plugin.editor.EditorEvent;
import velsato.util.plugin.editor.EditorFactory;
import velsato.util.plugin.editor.EditorNotFoundException;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.IEditorAdapter;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.editor.IInternalEditor;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.plugin.view.action.IViewAction;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.AbstractEditableContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class MultiEdit extends AbstractEditor implements IEditorAdapter {

    /**
     * Open child editors keyed by domain. Only createEditorTabItem fills it, and while it is empty
     * save, hasEditor, onMenuSet and update return early.
     */
    public HashMap m_openEditors = new HashMap();

    public static final String ID_ADD_DOMAIN_TOOLBAR = "add.domain.toolbar";
    public static final String ID_MULTI_FILE_MENU = "multi.file.menu";
    public CTabFolder m_tabFolder;

    public MultiEdit(final IViewFrame frame, final IProperties properties, final Project project) {
        super(frame, properties, project);
        // Only the left area is used; it becomes the parent of the tab folder below.
        frame.setBottomVisible(false);
        frame.setRightVisible(false);

        m_tabFolder = new CTabFolder((Composite) m_frame.getLeft(), SWT.FLAT | SWT.TOP | SWT.BORDER);

        // A user tab change alters which child getCurrentEditor returns, and with it the actions
        // and status items this editor reports. The parent adapter is sent codes 16 and 64
        // directly, the same pair that switchEditor and addDomainEditor send.
        m_tabFolder.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                m_parentAdapter.fireEvent(16);
                m_parentAdapter.fireEvent(64);
            }
        });

    }

    /**
     * Returns no domains here, so createMenu adds no add-domain toolbar and updateAddDomainToolBar
     * does nothing. An override must return domains whose positions match those of getIconNames
     * and getToolTips.
     */
    public String[] getAllowedDomains() {
        return new String[0];
    }

    public String[] getIconNames() {
        return new String[0];
    }

    public String[] getToolTips() {
        return new String[0];
    }

    /**
     * Builds the save-all menu, which starts disabled and is enabled by fireEvent once content
     * reports a change. When there are allowed domains, it also builds one toolbar action per
     * domain whose ID is the domain itself; updateAddDomainToolBar later finds and removes these
     * by that ID.
     */
    public void createMenu() {
        ViewMenu viewMenu = new ViewMenu(MultiEdit.ID_MULTI_FILE_MENU);

        ActionItem action = new ActionItem("save.all", 0, "save_all.gif") {
            @Override
            public final void run() {
                MultiEdit.this.save();
            }
        };

        action.addLocation(4);
        action.setEnabled(false);

        viewMenu.addAction(action);

        addEditorMenu(viewMenu);

        String[] domains = getAllowedDomains();

        if ((domains != null) && (domains.length > 0)) {
            final String[] iconNames = getIconNames();
            String[] toolTips = getToolTips();

            viewMenu = new ViewMenu(ID_ADD_DOMAIN_TOOLBAR);

            for (int i = 0; i < domains.length; i++) {
                // Copied into a final local so each anonymous action adds its own domain.
                final String domain = domains[i];
                String iconName = null;
                // A missing or too-short icon array leaves the icon null instead of failing the
                // whole menu.
                try {
                    iconName = iconNames[i];
                }
                catch (Exception ex1) {
                }

                action = new ActionItem(domains[i], 0, iconName) {
                    @Override
                    public final void run() {
                        MultiEdit.this.addDomainEditor(domain);
                    }
                };

                // A missing tooltip entry or resource key only leaves the action without a
                // tooltip.
                try {
                    action.setToolTipText(m_resourceBundle.getString(toolTips[i]));
                }
                catch (Exception ex2) {
                }

                action.addLocation(8);

                viewMenu.addAction(action);
            }
            this.addEditorMenu(viewMenu);
        }
    }

    /**
     * Saves this editor first, and saves the children only if that succeeds; the children's own
     * results are ignored. setFileSaved then marks the whole content saved. With no open children
     * nothing is saved and false is returned.
     */
    public boolean save() {
        if (this.m_openEditors.isEmpty()) {
            return false;
        }
        if (super.save()) {
            Iterator it = this.m_openEditors.values().iterator();
            while (it.hasNext()) {
                AbstractEditor ed = (AbstractEditor) it.next();
                ed.save();
            }
        }
        else {
            return false;
        }
        setFileSaved();
        return true;
    }

    /**
     * Own actions take precedence; only an ID unknown here is looked up among the selected child's
     * actions.
     */
    public IViewAction findActionItem(final String actionID) {
        IViewAction item;
        if ((item = super.findActionItem(actionID)) == null) {

            AbstractEditor ed = getCurrentEditor();
            if (ed != null) {
                return ed.findActionItem(actionID);
            }
        }
        return item;
    }

    /**
     * With a tab selected, returns this editor's menus followed by those child menus whose IDs
     * this editor does not already define, so a shared ID keeps this editor's entry. With no
     * selection, only this editor's menus are returned.
     */
    public IViewMenu[] getActions() {
        AbstractEditor ed = getCurrentEditor();
        if (ed != null) {
            List items = new ArrayList(m_actions);
            IViewMenu[] itmm = ed.getActions();
            for (int i = 0; i < itmm.length; i++) {
                IViewMenu viewMenu = itmm[i];
                if (super.findActionItem(viewMenu.getID()) == null) {
                    items.add(viewMenu);
                }
            }
            itmm = new IViewMenu[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itmm[i] = (IViewMenu) items.get(i);
            }
            return itmm;
        }

        return super.getActions();
    }

    /**
     * Status items come wholly from the selected child when there is one and are never merged with
     * this editor's.
     */
    public IStatusContributionItem[] getStatusContributionItems() {
        AbstractEditor ed = getCurrentEditor();
        if (ed != null) {
            return ed.getStatusContributionItems();
        }
        return super.getStatusContributionItems();
    }

    public IStatusContributionItem findStatusContributionItem(final String itemID) {
        AbstractEditor ed = getCurrentEditor();
        if (ed != null) {
            return ed.findStatusContributionItem(itemID);
        }
        return super.findStatusContributionItem(itemID);
    }

    /**
     * Reads the tab item that createEditorTabItem stored on the folder under the domain key.
     */
    public boolean hasEditor(final String domain) {
        if (this.m_openEditors.isEmpty()) {
            return false;
        }

        Object obj = this.m_tabFolder.getData(domain);
        if (obj != null) {
            return true;
        }

        return false;
    }

    /**
     * Unknown domains are ignored. SWT's programmatic setSelection does not notify selection
     * listeners, so the constructor's listener does not run and the two events are sent here
     * instead, only when the selection really changes.
     */
    public void switchEditor(final String domain) {
        if (!hasEditor(domain)) {
            return;
        }

        CTabItem item = (CTabItem) this.m_tabFolder.getData(domain);

        if (this.m_tabFolder.getSelection() != item) {
            this.m_tabFolder.setSelection(item);
            this.fireEvent(16);
            this.fireEvent(64);
        }
    }

    /**
     * Gives every child the current popup menu. This is skipped while no children are open or the
     * content is missing or empty.
     */
    public void onMenuSet() {
        if (this.m_openEditors.isEmpty()) {
            return;
        }
        if ((this.m_content == null) || (this.m_content.isEmpty())) {
            return;
        }

        if (this.m_content != null) {
            Iterator it = this.m_openEditors.values().iterator();
            while (it.hasNext()) {
                AbstractEditor ed = (AbstractEditor) it.next();
                ed.setMenu(this.getPopupMenu());

            }
        }
    }

    private void closeAll() {
    }

    public void openContent(final IEditableContent content, final ViewEvent event) throws UnsupportedContentException {
        closeAll();
        // Content of any other type is rejected with a message whose <editor> placeholder is
        // replaced by the parent adapter's name.
        if ((content instanceof XMLEditableContent) == false) {
            throw new UnsupportedContentException(content.getName()
                    + ": "
                    + this.m_resourceBundle.getString("error.unsupported.content").replaceAll("<editor>",
                            this.getParentAdapter().getName()));
        }
        this.m_content = content;

        // Each child that is itself editable content gets a tab for its own domain; null children
        // produce no tabs. Any failure stops the opening and is rethrown as
        // UnsupportedContentException with the cause attached.
        IEditableContentChild[] c = this.m_content.getChildren();
        if (c != null) {
            for (int i = 0; i < c.length; i++) {
                if (c[i] instanceof IEditableContent) {
                    try {
                        this.createEditorTabItem(((IEditableContent) c[i]).getDomain(), (IEditableContent) c[i]);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        throw new UnsupportedContentException(
                                content.getName()
                                        + ": "
                                        + this.m_resourceBundle.getString("error.unsupported.content").replaceAll(
                                                "<editor>", this.getParentAdapter().getName()), ex);

                    }
                }
            }
        }

        // Once the tabs exist, this clears the externally-changed flag and lets a type-128 event
        // pick the starting tab. It then forces the content to unmodified, so opening never leaves
        // it marked as changed. The false argument keeps the toolbar update from notifying the
        // parent.
        this.m_content.resetExternallyChanged();
        this.onViewEvent(event);
        this.m_content.setModified(false);
        updateAddDomainToolBar(false);
    }

    /**
     * Only an EditorClassReference produces a tab; any other reference returns without doing
     * anything. The editor must be an IInternalEditor and open must return an AbstractEditor, or
     * the casts throw ClassCastException.
     */
    public void createEditorTabItem(final String domain, final IEditableContent content)
            throws EditorNotFoundException, ViewException, UnsupportedContentException {
        IEditor editor;
        IEditorReference ref = EditorFactory.getEditorReference(domain);
        if (ref instanceof EditorClassReference) {
            editor = EditorFactory.getEditor(ref);
            editor.setMenu(this.getPopupMenu());

            CTabItem tabItem = new CTabItem(this.m_tabFolder, SWT.NONE);
            // Each child gets its own ViewFrame inside the tab as the composite it opens into.
            ViewFrame parent = new ViewFrame(this.m_tabFolder, SWT.NONE);
            tabItem.setControl(parent);
            // The domain is stored twice. The tab copy serves getCurrentEditor and
            // updateTabFolderNames; the folder copy serves hasEditor and switchEditor.
            tabItem.setData("domain", domain);
            tabItem.setText(this.m_resourceBundle.getString(domain, 3));
            this.m_tabFolder.setData(domain, tabItem);

            AbstractEditor ed;

            editor.setProperties(m_properties);
            ((IInternalEditor) editor).setProject(m_project);
            ed = (AbstractEditor) editor.open(parent);
            editor.setContent(content);
            // Makes this editor the child's adapter, so the child's events arrive at fireEvent
            // here.
            ed.setParentAdapter(this);
            this.m_openEditors.put(domain, ed);
            // The newest tab is selected, so after openContent the last child's tab is current
            // unless the view event switches it.
            m_tabFolder.setSelection(tabItem);
        }
    }

    public void onViewEvent(final ViewEvent event) {
        // Type 128 with an object switches to the tab whose domain equals the object's string
        // form.
        if ((event != null) && (event.getType() == 128) && (event.getObject() != null)) {
            this.switchEditor(event.getObject().toString());
        }
    }

    public void cleanup() {
    }

    /**
     * Null when there is no folder, no selected tab, or no editor registered for the selected
     * tab's domain.
     */
    public AbstractEditor getCurrentEditor() {
        if (this.m_tabFolder == null) {
            return null;
        }

        CTabItem item;
        if ((item = this.m_tabFolder.getSelection()) != null) {
            String domain = (String) item.getData("domain");
            return (AbstractEditor) this.m_openEditors.get(domain);
        }

        return null;
    }

    /**
     * Updates every child; always returns true, including when nothing is open.
     */
    public boolean update() {
        if (this.m_openEditors.isEmpty()) {
            return true;
        }
        if ((this.m_content == null) || (this.m_content.isEmpty())) {
            return true;
        }

        if (this.m_content != null) {
            Iterator it = this.m_openEditors.values().iterator();
            while (it.hasNext()) {
                AbstractEditor ed = (AbstractEditor) it.next();
                ed.update();
            }
        }
        return true;
    }

    public void createStatusBar() {
    }

    public void setProblemList(final List problemList) {

    };

    public void addProblemList(final List problemList) {

    };

    public void print() {
    }

    /**
     * Titles start as the domain's resource text. Here they are replaced by the resource text for
     * the content's name, with a trailing * while isModified(true) reports changes.
     */
    private void updateTabFolderNames() {
        CTabItem[] items = this.m_tabFolder.getItems();
        for (int i = 0; i < items.length; i++) {
            CTabItem item = items[i];
            String domain = (String) item.getData("domain");

            AbstractEditor ed = (AbstractEditor) this.m_openEditors.get(domain);
            if (ed != null) {
                if ((ed.getContent()) != null) {
                    IEditableContent content = ed.getContent();
                    String name = this.m_resourceBundle.getString(content.getName(), 3);
                    if (content.isModified(true)) {
                        name += "*";
                    }
                    item.setText(name);
                }
            }
        }
    }

    /**
     * A type of exactly 65536, sent by setFileModified, enables save-all and refreshes titles
     * before forwarding. Any type with bit 0x20000 set, such as 131072 from setFileUnModified or
     * 393216 (0x60000) from setFileSaved, recomputes the whole content's modified state. Save-all
     * follows that state; if some part is still modified the event is dropped, otherwise it is
     * forwarded carrying m_content.
     */
    public void fireEvent(final EditorEvent event) {
        int type = event.getType();
        if (type == 65536) {
            this.findActionItem("save.all").setEnabled(true);
            updateTabFolderNames();
        }
        else if ((type & 0x20000) != 0) {
            boolean modified = this.m_content.isModified(true);
            this.findActionItem("save.all").setEnabled(modified);

            updateTabFolderNames();

            if (modified) {
                return;
            }
            event.setObject(this.m_content);
        }

        Object obj;
        // An event carrying a child's content is rewritten to carry the whole content, so the
        // parent adapter sees m_content in place of any child content.
        if ((obj = event.getObject()) instanceof IEditableContent) {
            event.setObject(this.m_content);
        }

        this.m_parentAdapter.fireEvent(event);
    }

    public void fireEvent(final int type) {
        this.fireEvent(new EditorEvent(type, null));

    }

    public void fireEvent(final int type, final Object object) {
        this.fireEvent(new EditorEvent(type, object));
    }

    public boolean fileClosing(final boolean cancelable) {
        // The parent adapter must itself be an IEditorAdapter, or this cast throws.
        return ((IEditorAdapter) this.m_parentAdapter).fileClosing(cancelable);

    }

    public void viewClosed() {
        this.m_parentAdapter.viewClosed();
    }

    public int showError(final String message, final int style) {
        return this.m_parentAdapter.showError(message, style);
    }

    public int showQuestion(final String message, final int style) {
        return this.m_parentAdapter.showQuestion(message, style);
    }

    public int showWarning(final String message, final int style) {
        return this.m_parentAdapter.showWarning(message, style);
    }

    public void activated() {
        this.m_parentAdapter.activated();
    }

    public void deactivated() {
        this.m_parentAdapter.deactivated();
    }

    /**
     * Marks the whole content modified; fireEvent then enables save-all and updates the titles.
     */
    public void setFileModified() {
        this.m_content.setModified(true);
        this.fireEvent(65536, this.m_content);
    }

    public void setFileUnModified() {
        this.m_content.setModified(false);
        this.m_content.resetExternallyChanged();
        this.fireEvent(131072, this.m_content);
    }

    /**
     * Same as setFileUnModified but with code 393216, which also has the 0x20000 bit, so fireEvent
     * treats it the same way.
     */
    public void setFileSaved() {
        this.m_content.setModified(false);
        this.m_content.resetExternallyChanged();
        this.fireEvent(393216, this.m_content);
    }

    /**
     * Only when XMLEditableContent is loaded and the domain is not yet open is a new empty content
     * created, appended to the XML content and given a tab, after which the whole is marked
     * modified. Otherwise the domain's existing tab, if any, is selected. If the empty content
     * cannot be created, the method returns before touching the toolbar.
     */
    public void addDomainEditor(final String domain) {
        if (m_content != null && (m_content instanceof XMLEditableContent) && !hasEditor(domain)) {
            IEditableContent content;
            if ((content = this.createEditableContent(domain)) == null) {
                return;
            }
            ((XMLEditableContent) m_content).addEditableContent(content);
            try {
                this.createEditorTabItem(domain, content);
                this.fireEvent(16);
                this.fireEvent(64);
                setFileModified();
            }
            catch (EditorNotFoundException ex) {
                ex.printStackTrace();
            }
            catch (ViewException ex) {
                ex.printStackTrace();
            }
            catch (UnsupportedContentException ex) {
                ex.printStackTrace();
            }
        }
        else {
            this.switchEditor(domain);
        }
        // Removes the domain's add button now that its tab exists, notifying the parent.
        this.updateAddDomainToolBar(true);
    }

    /**
     * Returns null when the editor is not an IInternalEditor or when lookup or creation throws.
     * The empty content uses the frame's shell and the current content's parent layer. It is
     * parented to the current content when it is an AbstractEditableContent.
     */
    public IEditableContent createEditableContent(final String domain) {
        IEditor editor;
        IEditorReference ref = EditorFactory.getEditorReference(domain);

        try {
            if ((editor = EditorFactory.getEditor(ref)) instanceof IInternalEditor) {
                ((IInternalEditor) editor).setProject(m_project);
                IEditableContent content = ((IInternalEditor) editor)
                        .createEmptyContent(((Composite) m_frame.getLeft()).getShell(), null, m_content
                                .getParentLayer(), false, null, null);

                if (content instanceof AbstractEditableContent) {
                    ((AbstractEditableContent) content).setParent(m_content);
                }

                return content;
            }
        }
        catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * For each allowed domain that already has a tab, removes its add action, found by the domain
     * used as its ID. With fireEvent true, the parent gets code 16 once per such domain.
     */
    public void updateAddDomainToolBar(boolean fireEvent) {
        String[] domains = getAllowedDomains();
        if ((domains != null) && (domains.length > 0)) {
            ViewMenu viewMenu = (ViewMenu) this.findActionItem(ID_ADD_DOMAIN_TOOLBAR);

            for (int i = 0; i < domains.length; i++) {
                if (hasEditor(domains[i])) {
                    viewMenu.removeAction(findActionItem(domains[i]));
                    if (fireEvent) {
                        this.m_parentAdapter.fireEvent(16);
                    }
                }
            }
        }
    }

    /**
     * Takes the parent adapter's name; getDisplayName returns the same value.
     */
    public String getName() {
        return m_parentAdapter.getName();
    }

    public String getDisplayName() {
        return this.getName();
    }

    /**
     * Images and texts, including tab titles and error messages, come from resources registered
     * under this package's name.
     */
    public ImageLoader createImageLoader() {
        return ImageLoaderFactory.getImageLoader("velsato.framework.view.editors");
    }

    public ResourceBundle createResourceBundle() {
        return ResourceBundleFactory.getResourceBundle("velsato.framework.view.editors");
    }

    public void actionExecuted(IViewAction action) {}
}
