/*
 * Named group whose item list is created on the first add.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;

public final class GroupList {
  public String name;
  public ArrayList items;

  public final boolean hasItems() {
    return this.items != null && !this.items.isEmpty();
  }

  public final void addItem(Item item) {
    // An empty list also counts as having no items, so it is replaced by a fresh list before the
    // add.
    if(!this.hasItems()) {
      this.items = new ArrayList();
    }

    this.items.add(item);
  }
}
