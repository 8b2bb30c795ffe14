package velsato.framework.view.editors;

/**
 * Defines the methods which should be implemented by an user of an
 * EditMenu.
 */
public interface IEditMenuMethods {
    /**
     * Identifier of the menu to access localized texts
     */
    public static final String ID = "menu.edit";

    /**
     * Key to identify the undo item
     */
    public static final String ITEM_UNDO = "menu.undo";

    /**
     * Key to identify the redo item
     */
    public static final String ITEM_REDO = "menu.redo";

    /**
     * Key to identify the cut item
     */
    public static final String ITEM_CUT = "menu.cut";

    /**
     * Key to identify the copy item
     */
    public static final String ITEM_COPY = "menu.copy";

    /**
     * Key to identify the paste item
     */
    public static final String ITEM_PASTE = "menu.paste";

    /**
     * Key to identify the delete item
     */
    public static final String ITEM_DELETE = "menu.delete";

    /**
     * Key to identify the properties item
     */
    public static final String ITEM_PROPERTIES = "menu.properties";

    /**
     * Cut data out of the current data of the current component and
     * copy it into the paste board. The data in the current model
     * should be deleted.
     */
    public void cut();

    /**
     * Copy the current selection into the paste board but keep the UI
     * data intact.
     */
    public void copy();

    /**
     * Paste "current" data from paste board into data model of current
     * component.
     */
    public void paste();

    /**
     * Undo last step
     */
    public void undo();

    /**
     * Redo last undone step
     */
    public void redo();

    /**
     * Delete the current selection
     */
    public void delete();

    /**
     * Show the properties of the current selection
     */
    public void properties();
}
