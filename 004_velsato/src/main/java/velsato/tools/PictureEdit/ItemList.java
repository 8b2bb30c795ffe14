/*
 * Collects Library objects in a list that is created on the first add.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.List;

public final class ItemList {

    private List items;

    public ItemList() {
    }

    public final void add(Library library) {
        if(items == null)
            items = new ArrayList();
        items.add(library);
    }
}
