package velsato.framework.view.editors;

import velsato.framework.view.action.ActionItem;
import velsato.framework.view.action.Separator;
import velsato.framework.view.action.ViewMenu;
import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Defines the file menu with traditional commands like save. This menu
 * is predefined but the Methods clients have to implement are still
 * defined by the client.
 */
public class FileMenu extends ViewMenu {
    /**
     * Reference to action item used for saving
     */
    public ActionItem m_saveItem;

    /**
     * Reference to action item used for printing
     */
    public ActionItem m_printItem;

    /**
     * Reference to action item used for closing the client
     */
    public ActionItem m_closeItem;

    /**
     * Reference to image loader
     */
    public ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.framework.view.editors");

    /**
     * Path to save icon
     */
    public static String m_saveIcon = "file_save.gif";

    /**
     * Path to print icon
     */
    public static String m_printIcon = "print.gif";

    /**
     * Constructor
     *
     * @param methods User defined methods via IFileMenuMethods interfaces
     */
    public FileMenu(final IFileMenuMethods methods) {
        super(IFileMenuMethods.ID);

        // The loader must be assigned before the items below, whose icons are fetched from it
        // here.
        m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.framework.view.editors");
        m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.framework.view.editors");

        m_saveItem = new ActionItem(IFileMenuMethods.ITEM_SAVE, 0,
                "Ctrl+S", m_imageLoader.getImageStream(m_saveIcon)) {
                public final void run() {
                    methods.save();
                }
            };
        // Save starts disabled, while print and close are not disabled here.
        m_saveItem.setEnabled(false);
        m_saveItem.addLocation(5);

        m_printItem = new ActionItem(IFileMenuMethods.ITEM_PRINT, 0,
                null, m_imageLoader.getImageStream(m_printIcon)) {
                public final void run() {
                    methods.print();
                }
            };
        m_printItem.addLocation(5);

        // The close item calls exit(), and its boolean result is not used. The cast selects the
        // constructor taking an ImageStream, since this item has no icon.
        m_closeItem = new ActionItem(IFileMenuMethods.ITEM_CLOSE, 0,
                "Ctrl+W", (ImageStream)null) {
                public final void run() {
                    methods.exit();
                }
            };
        m_closeItem.addLocation(1);

        // Entries appear in this order, with a separator before close.
        addAction(m_saveItem);
        addAction(m_printItem);
        addAction(new Separator(1));
        addAction(m_closeItem);
    }
}
