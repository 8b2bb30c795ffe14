package velsato.editor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class provides methods to manage event-listeners.
 */
public final class ListenerRegistry {
	/** The collection of events stored in this source. */
	private ArrayList items = new ArrayList();

	/** Holds references to the registered listeners. */
	private ArrayList listeners = new ArrayList();

	/** The shared instance. */
	private static ListenerRegistry instance;

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance.
	 */
	public static ListenerRegistry getInstance() {
		// Created on first use and shared from then on.
		if (instance == null) {
			instance = new ListenerRegistry();
		}
		return instance;
	}

	/**
	 * Creates the registry.
	 */
	private ListenerRegistry() {
		super();
	}

	/**
	 * Adds an event-listener to this source.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public final void addListener(EventTab listener) {
		// A listener already present by equals is not added again, so it is notified once per
		// event.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Notifies all listeners of an "event added" event.
	 * 
	 * @param event
	 *            The added event.
	 */
	private void fireAdded(LogEvent event) {
		// Listeners are called in registration order. One that throws stops the rest and
		// propagates the exception to the caller.
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			EventTab listener = (EventTab) i.next();
			listener.addEvent(event);
		}
	}

	/**
	 * Notifies all listeners of a "cleared" event.
	 */
	private void fireCleared() {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			EventTab listener = (EventTab) i.next();
			listener.clearEvents();
		}
	}

	/**
	 * Adds an event to this source and notifies the listeners.
	 */
	public final void add(LogEvent pEvent) {
		// The event is stored before listeners are notified. A listener added later is not given
		// earlier events.
		items.add(pEvent);
		fireAdded(pEvent);
	}

	/**
	 * Clears all events of this source and notifies the listeners.
	 */
	public final void clear() {
		items.clear();
		fireCleared();
	}
}
