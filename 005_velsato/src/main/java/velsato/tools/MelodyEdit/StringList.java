package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * A simplified list implementation for <tt>String</tt> objects.
 */
public final class StringList {

  /** The list used to hold the fields. */
  private List items;

  /** 
   * Adds a new item to the end of the list.
   * 
   * @param item the item to add
   */
  public final void add(String item) {
    // The list is created on the first add, so an unused StringList holds no ArrayList.
    if (items == null) {
      items = new ArrayList();
    }
    items.add(item);
  }

}
