package velsato.tools.MelodyEdit;

import java.util.ArrayList;

/**
 * NamedItemList
 * This class is used to store a sequence of Links under a name.
 * 
 * @see ArrayList
 */
public final class NamedItemList {
    /**
     * name of this item list
     */
    public String name;

    /**
     * The Items.
     */
    public ArrayList items;
    
    /**
     * Check for usage
     * @return true if this NamedItemList contains items
     */
    public final boolean hasItems() {
        return items != null && !items.isEmpty();
    }
    
    /**
     * Add a item 
     * @param item the Link to add
     */
    public final void addItem(Link item) {
        // A new list is created when items is null and also when it exists but is empty.
        if (!hasItems()) {
            items = new ArrayList();
        }
        items.add(item);
    }
}
