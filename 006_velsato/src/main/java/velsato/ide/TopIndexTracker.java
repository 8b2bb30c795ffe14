package velsato.ide;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

/**
 * Tracks the top index of the text widget, and updates the LineNumberRuler when the
 * text is scrolled. 
 */
public final class TopIndexTracker implements PaintListener
{				
	public final LineSource editor;


	/**
	 * Instantiates a new TopIndexTracker with the given parent editor.
	 */
	public TopIndexTracker(LineSource owner)
	{
		super();
		editor = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events
	 * .PaintEvent)
	 */
	public void paintControl(PaintEvent e)
	{
		int topIndex = editor.editorWidget.getTopIndex();

		// Paint events also arrive without scrolling; the ruler is redrawn only when the top line
		// actually changed.
		if (topIndex != editor.lastTopIndex)
		{
			// This recorded value is what TopIndexRestorer scrolls back to.
			editor.lastTopIndex = topIndex;
			LineSource.getLineNumberRuler(editor).redraw();
		}
	}

}
