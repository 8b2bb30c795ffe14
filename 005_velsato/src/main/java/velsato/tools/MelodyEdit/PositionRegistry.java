package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * Keeps a list of items and a table of positions by name.
 */
public final class PositionRegistry {

	/** The added items, created on first use. */
	private List listeners;

	/** The positions by name. */
	private Map positions = new Hashtable();

	public final void addItem(Item item) {
		// The list is created on first add. Duplicate items are kept.
		if (listeners == null)
			listeners = new ArrayList();
		listeners.add(item);
	}

	public final void setPosition(String name, int x, int y) {
		// Hashtable rejects a null name. A repeated name replaces the earlier position.
		positions.put(name, new Point(x, y));
	}
}
