package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects entries in a lazily created list.
 */
public final class ListenerRegistry
{
	private List entries;
    
    public final void addEntry(ListenerEntry entry) {
        // The list is created on the first add, so it stays null until an entry arrives.
        if ( entries == null ) {
            entries = new ArrayList();
        }
        entries.add( entry );
    }
}
