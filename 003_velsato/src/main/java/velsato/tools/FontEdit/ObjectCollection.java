/*
 * List-backed collection of arbitrary objects with an append and a membership lookup.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjectCollection implements StrictValidator {
  public List items = new ArrayList();

  public final boolean containsItem(Object value) {
    Iterator iterator = this.items.iterator();

    Object item;
    // Scans in order and stops at the first item whose equals accepts value; an empty list returns
    // false.
    do {
      if(!iterator.hasNext()) {
        return false;
      }
    } while(!(item = iterator.next()).equals(value));

    return true;
  }

  public final void addItem(Object value) {
    this.items.add(value);
  }
}
