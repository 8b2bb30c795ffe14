package velsato.ide;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Listens for changes to the top line index, and restores the previous index */
public final class TopIndexRestorer implements Listener
{				
	public final LineSource editor;

	
	/** Instantiates a new TopIndexRestorer with the given parent editor */
	public TopIndexRestorer(LineSource owner)
	{
		super();
		editor = owner;
	}

	/** Restores the correct top line index */
	public void handleEvent(Event e)
	{
		// A negative lastTopIndex means no position has been recorded yet, so the widget is left
		// where it is.
		if ((editor.lastTopIndex >= 0)
				&& (editor.editorWidget.getTopIndex() != editor.lastTopIndex))
		{
			editor.editorWidget.setTopIndex(editor.lastTopIndex);
		}
	}
	
}
