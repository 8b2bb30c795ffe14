package velsato.ide;

import java.util.ArrayList;
import java.util.List;

/**
 * The class descriptions read from a linker information file.
 */
public final class ItemList {

	/** The name of the list, may be null. */
	public final String name;

	/** The {@link ClassDescriptor}s in document order. */
	public final List items = new ArrayList();

	public ItemList(String name) {
		this.name = name;
	}
}
