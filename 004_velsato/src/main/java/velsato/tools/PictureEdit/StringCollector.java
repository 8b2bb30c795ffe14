package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to collect string items.
 */
public final class StringCollector {

    private List items;
    
    /**
     * Allows collecting an item.
     * @param s The item
     */
    public final void addItem(String s) {
        // The list is created on the first add and stays null while nothing has been collected.
        if (items == null) {
            items = new ArrayList();
        }
        items.add(s);
    }
}
