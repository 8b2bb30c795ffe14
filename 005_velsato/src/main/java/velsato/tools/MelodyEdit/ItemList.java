/*
 * Keeps an ordered list of objects; contains scans it from the start and calls equals on each
 * stored item, so stored items must be non-null, and an empty list yields false.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemList implements ValidatorExtension
{
  public List items = new ArrayList();

  public final boolean contains(Object object)
  {
    Iterator iterator = this.items.iterator();

    Object item;
    do
    {
      if (!iterator.hasNext())
      {
        return false;
      }
    }
    while (!(item = iterator.next()).equals(object));

    return true;
  }

  public final void add(Object object)
  {
    this.items.add(object);
  }
}
