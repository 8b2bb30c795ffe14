package velsato.ide;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * An extension of the SWT TraverseListener class that lets the TAB key
 * indent text in the editor instead of moving the focus.
 */

public final class TraverseTabListener implements TraverseListener
{

	public final LineSource editor;


	/**
	 * Creates a new TraverseTabListener with the given args.
	 */
	public TraverseTabListener(LineSource owner)
	{
		super();
		editor = owner;
	}

	/**
	 * Handles TAB and SHIFT-TAB keys pressed within the text view. Once the
	 * key has been handled, the event is modified so that it does not
	 * traverse.
	 * 
	 * @param e
	 *            The TraverseEvent
	 */
	public void keyTraversed(TraverseEvent e)
	{
		if (e.keyCode == SWT.TAB)
		{
			boolean traverse = false;
			// Only an exact modifier match is handled; Tab with Ctrl or Alt falls to default and
			// traverses normally.
			switch (e.stateMask)
			{
				default:
					break;

				case SWT.SHIFT:
					traverse = true;
					// Shift-Tab is always consumed, whatever indentLines returns.
					editor.indentLines(true);
					break;

				case SWT.NONE:
					// Plain Tab is consumed only when indentLines reports it handled the key;
					// otherwise the focus moves on.
					traverse = editor.indentLines(false);
					break;
			}

			if (traverse)
			{
				// Clearing the character stops a tab from also being typed.
				e.character = 0;
				e.detail = SWT.TRAVERSE_NONE;
				e.stateMask = SWT.NONE;
				e.doit = true;
			}
		}

	}

}
