package velsato.framework.view.editors;

import velsato.framework.view.AbstractStatusItem;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.view.IItemChangedListener;
import velsato.util.plugin.view.ItemChangedEvent;

/**
 * Status bar item showing position of the mouse pointer the currently
 * selected and active drawing editor
 */
public class LocationItem extends AbstractStatusItem {
    /** Identifier */
    public static final String ID = "location";

    /** Image showing "position" icon */
    private static ImageStream POSITION_ICON;

    static {
        try {
            // If the image cannot be found, the icon stays null.
            POSITION_ICON = new ImageStream("images/position_icon.gif", 0, null);
        } catch (ImageNotFoundException e) {}
    }

    /** Current x location */
    public int x;

    /** Current y location */
    public int y;

    /**
     * Constructor
     */
    public LocationItem() {
        super(ID, 100);
    }

    /**
     * Returns the position icon, or null if there is no position to show
     */
    @Override
    public ImageStream getImage() {
        // The icon is hidden only when both coordinates are negative.
        if ((y < 0) && (x < 0)) {
            return null;
        } else {
            return POSITION_ICON;
        }
    }

    /**
     * Set the current position
     *
     * @param x Current x location
     * @param y Current y location
     */
    public void setPosition(int x, int y) {
        // An unchanged position notifies no one. Since both coordinates start at 0, a first call
        // with 0, 0 notifies nothing.
        if ((this.x == x) && (this.y == y)) {
            return;
        } else {
            this.x = x;
            this.y = y;
        }

        // Notify all listeners
        for (IItemChangedListener listener : listeners) {
            listener.itemChanged(new ItemChangedEvent(this));
        }
    }

    /**
     * Returns the text for the current position
     */
    @Override
    public String getText() {
        // Negative coordinates are left out, e.g. x=3, y=-1 gives "X: 3". When both are negative,
        // the text is empty.
        if ((x >= 0) && (y < 0)) {
            return "X: " + x;
        } else if ((y >= 0) && (x < 0)) {
            return "Y: " + y;
        } else if ((y >= 0) && (x >= 0)) {
            return "X: " + x + "   Y: " + y;
        }

        return "";
    }
}
