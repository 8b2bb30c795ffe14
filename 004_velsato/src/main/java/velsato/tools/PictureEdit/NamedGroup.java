package velsato.tools.PictureEdit;

import java.util.ArrayList;

/**
 * A simple collection of connections.
 */
public final class NamedGroup {

/**
 * Name of this group. May be <code>null</code>.
 */
public String name;

/**
 * The connections that are members of this group.
 */
public ArrayList items;

/**
 * Determines if there are members of this group.
 * 
 * @return <code>true</code> if the collection containing the members is
 *         neither <code>null</code> nor empty.
 */
public final boolean hasItems() {
    if (items == null || items.isEmpty()) {
        return false;
    } else {
        return true;
    }
}

/**
 * Add a new connection. The items associated with this group will be initalized
 * with an empty <code>ArrayList</code> in case there are no members yet.
 * 
 * @param item
 *            The new connection, which becomes part of this group.
 */
public final void addItem(Connection item) {
    // hasItems is false for an empty list too, so an existing empty list is replaced by a new one
    // before the add; no other item is lost.
    if (!hasItems())
        items = new ArrayList();
    
    items.add(item);
}

}
