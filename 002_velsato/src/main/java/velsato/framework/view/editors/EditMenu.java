package velsato.framework.view.editors;

import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.Separator;
import velsato.framework.view.action.ViewMenu;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Defines the edit menu with all the traditional commands. This menu
 * is predefined but the Methods clients have to implement are still
 * defined by the client.
 */
public class EditMenu extends ViewMenu {
    /**
     * Reference to action item used for undo
     */
    public ActionItem m_undoItem;

    /**
     * Reference to action item used for redo
     */
    public ActionItem m_redoItem;

    /**
     * Reference to action item used for cut
     */
    public ActionItem m_cutItem;

    /**
     * Reference to action item used for copy
     */
    public ActionItem m_copyItem;

    /**
     * Reference to action item used for paste
     */
    public ActionItem m_pasteItem;

    /**
     * Reference to action item used for delete
     */
    public ActionItem m_deleteItem;

    /**
     * Reference to action item used for properties
     */
    public ActionItem m_propertiesItem;

    /**
     * Path to cut icon
     */
    public static String m_cutIcon = "cut.gif";

    /**
     * Path to delete icon
     */
    public static String m_deleteIcon = "delete_icon.gif";

    /**
     * Path to copy icon
     */
    public static String m_copyIcon = "copy.gif";

    /**
     * Path to paste icon
     */
    public static String m_pasteIcon = "paste.gif";

    /**
     * Path to undo icon
     */
    public static String m_undoIcon = "undo.gif";

    /**
     * Path to redo icon
     */
    public static String m_redoIcon = "redo.gif";

    /**
     * Constructor
     *
     * @param methods User defined methods via IEditMenuMethods interfaces
     */
    public EditMenu(final IEditMenuMethods methods) {
        super(IEditMenuMethods.ID);

        // These inherited fields are assigned after the super call. They must be set before the
        // items are built, because the delete tooltip below reads from the bundle.
        m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.framework.view.editors");
        m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.framework.view.editors");

        // Every item hands its command to the given methods object, which is called only when the
        // item runs.
        m_undoItem = new ActionItem(IEditMenuMethods.ITEM_UNDO, "Ctrl+Z", m_undoIcon) {
                public final void run() {
                    methods.undo();
                }
            };
        // All items start disabled here, and it is up to the client to enable them.
        m_undoItem.setEnabled(false);
        m_undoItem.addLocation(5);

        m_redoItem = new ActionItem(IEditMenuMethods.ITEM_REDO, "Ctrl+Y", m_redoIcon) {
                public final void run() {
                    methods.redo();
                }
            };
        m_redoItem.addLocation(5);
        m_redoItem.setEnabled(false);

        m_cutItem = new ActionItem(IEditMenuMethods.ITEM_CUT, "Ctrl+X", m_cutIcon) {
                public final void run() {
                    methods.cut();
                }
            };
        m_cutItem.setEnabled(false);
        m_cutItem.addLocation(5);

        m_copyItem = new ActionItem(IEditMenuMethods.ITEM_COPY, "Ctrl+C", m_copyIcon) {
                public final void run() {
                    methods.copy();
                }
            };
        m_copyItem.setEnabled(false);
        m_copyItem.addLocation(5);

        m_pasteItem = new ActionItem(IEditMenuMethods.ITEM_PASTE, "Ctrl+V", m_pasteIcon) {
                public final void run() {
                    methods.paste();
                }
            };
        m_pasteItem.setEnabled(false);
        m_pasteItem.addLocation(5);

        m_deleteItem = new ActionItem(IEditMenuMethods.ITEM_DELETE, "Delete", m_deleteIcon) {
                public final void run() {
                    methods.delete();
                }
            };
        m_deleteItem.setEnabled(false);

        // The tooltip text is looked up with the same key that identifies the item.
        m_deleteItem.setToolTipText(m_resourceBundle.getString(
                IEditMenuMethods.ITEM_DELETE));
        m_deleteItem.addLocation(5);

        // Properties has neither a shortcut nor an icon.
        m_propertiesItem = new ActionItem(IEditMenuMethods.ITEM_PROPERTIES) {
                public final void run() {
                    methods.properties();
                }
            };
        m_propertiesItem.setEnabled(false);
        m_propertiesItem.addLocation(1);

        // The order of the addAction calls is the order of the entries. It runs undo and redo,
        // then cut, copy and paste, then delete, then properties, with separators between the
        // groups.
        addAction(m_undoItem);
        addAction(m_redoItem);
        addAction(new Separator(7));
        addAction(m_cutItem);
        addAction(m_copyItem);
        addAction(m_pasteItem);
        addAction(new Separator(3));
        addAction(m_deleteItem);
        addAction(new Separator(3));
        addAction(m_propertiesItem);
    }
}
