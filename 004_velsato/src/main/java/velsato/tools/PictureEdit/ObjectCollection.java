/*
 * Restriction that accepts a value only when some listed item equals it.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <code>Restriction</code> implementation where only explicitly listed
 * values are accepted.
 * 
 */
public class ObjectCollection implements Restriction {

public List items = new ArrayList();

/**
 * Checks items in list order with each item's equals. An empty list accepts nothing.
 */
public final boolean accepts(Object aValue) {
	Iterator it = items.iterator();
	while (it.hasNext()) {
		final Object current = it.next();
		if (current.equals(aValue))
			return true;
	}
	return false;
}

public final void addItem(Object object) {
	items.add(object);
}

}
