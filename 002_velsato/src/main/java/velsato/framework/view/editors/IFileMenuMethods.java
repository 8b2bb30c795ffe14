package velsato.framework.view.editors;

/**
 * Defines the methods which should be implemented by an user of a
 * FileMenu.
 */
public interface IFileMenuMethods {
    /**
     * Identifier of the menu to access localized texts
     */
    public static final String ID = "menu.file";

    /**
     * Key to identify the new item
     */
    public static final String ITEM_NEW = "menu.new";

    /**
     * Key to identify the open item
     */
    public static final String ITEM_OPEN = "menu.open";

    /**
     * Key to identify the save item
     */
    public static final String ITEM_SAVE = "menu.save";

    /**
     * Key to identify the print item
     */
    public static final String ITEM_PRINT = "menu.print";

    /**
     * Key to identify the close item
     */
    public static final String ITEM_CLOSE = "menu.close";

    /**
     * Key to identify the exit item
     */
    public static final String ITEM_EXIT = "menu.exit";

    /**
     * Save the current data of the component
     *
     * @return false if there is something wrong with saving the data
     *         from the component eg. user canceled the operation
     */
    public boolean save();

    /**
     * Print the current components data
     */
    public void print();

    /**
     * Exit the application; save the "current" data with all loaded components
     *
     * @return False if exit did not happen; true otherwise
     */
    public boolean exit();
}
