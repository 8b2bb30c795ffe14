package velsato.ide;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** 
 * Gives the focus back to the editor's text view whenever an event is
 * received.
 */
public final class FocusRestorer implements Listener
{				
	public final LineSource editor;

	
	/**
	 * Instantiates a new FocusRestorer with the given parent.
	 */
	public FocusRestorer(LineSource owner)
	{
		super();
		editor = owner;
	}

	/** Gives the focus back to the text view */
	public void handleEvent(Event e)
	{
		// Reacts to every event it receives, regardless of type, by refocusing the text view.
		editor.editorWidget.setFocus();
	}
}
