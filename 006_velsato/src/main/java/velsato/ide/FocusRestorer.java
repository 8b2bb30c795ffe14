package velsato.ide;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** 
 * Gives the focus back to the editor's text view whenever an event is
 * received.
 */
public final class FocusRestorer implements Listener
{				
	public final SourceEditor editor;

	
	/**
	 * Instantiates a new FocusRestorer with the given parent.
	 */
	public FocusRestorer(SourceEditor owner)
	{
		super();
		editor = owner;
	}

	/** Gives the focus back to the text view */
	public void handleEvent(Event e)
	{
		// Reacts to every event it receives, regardless of type, by refocusing the text view.
		editor.textWidget.setFocus();
	}
}
