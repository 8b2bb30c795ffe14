/*
 * Turns the copy, cut and selection actions of a shared LineSource on or off as the editor's
 * selection changes. It caches the last selection count on that LineSource and acts only when the
 * count changes.
 */
package velsato.ide;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Updates the edit buttons in the toolbar and menubar
 */
public final class SelectionStateListener extends SelectionAdapter
{
	public final LineSource editor;

	public SelectionStateListener(LineSource owner)
	{
		super();
		editor = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt
	 * .events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e)
	{
		int selectionCount = editor.editorWidget.getSelectionCount();

		// Updates happen only when the count moves between values, so extending a selection keeps
		// the earlier single-line state.
		if (selectionCount != editor.lastSelectionCount)
		{
			editor.lastSelectionCount = selectionCount;

			if (editor.lastSelectionCount > 0)
			{
				editor.toolbarCopyItem.setEnabled(true);
				editor.selectionItem.setEnabled(true);
				editor.findActionItem("menu.cut").setEnabled(true);
				editor.findActionItem("menu.copy").setEnabled(true);
				Point selRange = editor.editorWidget.getSelection();
				LineSource.getSingleLineAction(editor).setEnabled(
						editor.editorWidget.getLineAtOffset(selRange.x) == editor.editorWidget
								.getLineAtOffset(selRange.y));
			}
			else
			{
				editor.toolbarCopyItem.setEnabled(false);
				editor.selectionItem.setEnabled(false);
				editor.findActionItem("menu.cut").setEnabled(false);
				editor.findActionItem("menu.copy").setEnabled(false);
				// An empty selection always re-enables it.
				LineSource.getSingleLineAction(editor).setEnabled(true);
			}
		}

	}

}
