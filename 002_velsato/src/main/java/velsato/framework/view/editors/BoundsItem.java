package velsato.framework.view.editors;

import velsato.framework.view.AbstractStatusItem;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.display.Rectangle;
import velsato.util.plugin.view.IItemChangedListener;
import velsato.util.plugin.view.ItemChangedEvent;

/**
 * Status bar item showing position and size of the current selection in
 * the currently selected and active drawing editor
 */
public class BoundsItem extends AbstractStatusItem {
    /** Identifier */
    public static final String ID = "bounds";

    /** Image showing "bounds" icon */
    private static ImageStream BOUNDS_ICON;

    /** Image showing "position" icon */
    private static ImageStream POSITION_ICON;

    static {
        // If an image cannot be found, its icon stays null, so getImage then returns null even
        // when there is something to show.
        try {
            BOUNDS_ICON = new ImageStream("images/bounds_icon.gif", 0, null);
            POSITION_ICON = new ImageStream("images/position_icon.gif", 0, null);
        } catch (ImageNotFoundException e) {}
    }

    /** Current x location */
    public int x;

    /** Current y location */
    public int y;

    /** Current width setting */
    public int width;

    /** Current height setting */
    public int height;

    /** Is it just a position or bounds information? */
    public boolean isPosition = false;

    /**
     * Constructor
     */
    public BoundsItem() {
        super(ID);
    }

    /**
     * Returns the icon for the current position or bounds, or null if
     * there is nothing to show
     */
    @Override
    public ImageStream getImage() {
        // In position mode a negative coordinate counts as absent. The icon is dropped only when
        // both coordinates are absent.
        if (isPosition) {
            if ((y < 0) && (x < 0)) {
                return null;
            } else {
                return POSITION_ICON;
            }
        } else {
            // Bounds with a zero or negative width or height show neither icon nor text.
            if ((width <= 0) || (height <= 0)) {
                return null;
            } else {
                return BOUNDS_ICON;
            }
        }
    }

    /**
     * Returns the text for the current position or bounds
     */
    @Override
    public String getText() {
        if (isPosition) {
            // Only the non-negative coordinates are shown, e.g. x=5, y=-1 gives "x=5". When both
            // are negative, none of these branches match and the text is empty.
            if ((x >= 0) && (y < 0)) {
                return "x=" + x;
            } else if ((y >= 0) && (x < 0)) {
                return "y=" + y;
            } else if ((y >= 0) && (x >= 0)) {
                return "x=" + x + ", y=" + y;
            }
        } else {
            if ((width > 0) && (height > 0)) {
                // For example x=10, y=20, width 30, height 40 gives "x=10, y=20   (30 x 40)".
                return "x=" + x + ", y=" + y + "" + "   (" + width + " x " +
                height + ")";
            }
        }

        return "";
    }

    /**
     * Set the current position
     *
     * @param x Current x location
     * @param y Current y location
     */
    public void setPosition(int x, int y) {
        this.isPosition = true;
        this.x = x;
        this.y = y;
        // Clears the previous bounds size so the item holds only the position.
        width = 0;
        height = 0;

        // Notify all listeners
        for (IItemChangedListener listener : listeners) {
            listener.itemChanged(new ItemChangedEvent(this));
        }
    }

    /**
     * Set bounds of current selection
     *
     * @param x      X location of current selection
     * @param y      Y location of current selection
     * @param width  Width of current selection
     * @param height Height of current selection
     */
    public void setBounds(int x, int y, int width, int height) {
        this.isPosition = false;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // Notify all listeners
        for (IItemChangedListener listener : listeners) {
            listener.itemChanged(new ItemChangedEvent(this));
        }
    }

    /**
     * Set bounds of current selection
     *
     * @param rectangle Bounds of current selection
     */
    public void setBounds(Rectangle rectangle) {
        // The rectangle must not be null.
        setBounds(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }
}
