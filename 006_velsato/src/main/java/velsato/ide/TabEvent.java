package velsato.ide;

import java.util.EventObject;

import org.eclipse.swt.custom.CTabItem;

/**
 * Used to forward tab item actions.
 */
public final class TabEvent
    extends EventObject
{
    /** Generated serial version UID. */
    private static final long serialVersionUID = 1L;

    /** Reference to the source tab. */
    public CTabItem tab;


    /**
     * Creates an new instance of the velsato.ide.TabEvent class.
     * @param source The tab folder that has fired the event
     * @param tabItem The affected tab
     */
    public TabEvent(TabFolderPanel source, CTabItem tabItem)
    {
        // The tab folder becomes the event source. EventObject rejects a null source with
        // IllegalArgumentException.
        super(source);
        tab = tabItem;
    }
}
