package velsato.ide;

import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.graphics.Rectangle;

public final class TextModifyListener implements ExtendedModifyListener
{
	public final LineSource editor;

	/**
	 * Creates a new TextModifyListener with the given args.
	 * 
	 * @param owner
	 */
	public TextModifyListener(LineSource owner)
	{
		editor = owner;
	}

	
	/**
	 * Records the edit, marks the file as modified, repaints the text view
	 * and carries the indentation of a line over to a newly inserted line.
	 * 
	 * @param event
	 *            The ExtendedModifyEvent
	 */
	public void modifyText(ExtendedModifyEvent event)
	{
		int line = editor.editorWidget.getLineAtOffset(event.start);

		EditRecord record = new EditRecord(editor, event);

		if (editor.lineStyleAdapter != null)
		{
			editor.lineStyleAdapter.setLineIndex(line);
			Rectangle rect = editor.editorWidget.getClientArea();
			editor.editorWidget.redraw(rect.x, rect.y, rect.width, rect.height, false);
		}

		if (LineSource.getFileInput(editor) != null)
		{
			if (!LineSource.getDocument(editor).isModified(true)) // If the text hasn't
			// been modified yet
			{
				editor.setFileModified();
			}
		}

		if(! editor.ignoreNextModify)
		{
			editor.recordEdit(record);
		}
		editor.ignoreNextModify = false;


		editor.updateActions();

		// Auto-indent applies only when exactly one line delimiter was inserted, i.e. Enter was
		// pressed.
		if (record.text.equals(editor.editorWidget.getLineDelimiter()))
		{
			int lineStart = editor.editorWidget.getOffsetAtLine(line);
			
			// Only the part of the line before the break is scanned, so "    foo|" copies 4
			// spaces.
			int lineLength = event.start - lineStart;
			
			if(lineLength > 0)
			{
				String leadingText = editor.editorWidget.getTextRange(lineStart, lineLength);
				int tabLength = 0;
				while((tabLength < lineLength) && Character.isWhitespace(leadingText.charAt(tabLength)))
				{
					tabLength++;
				}
				if(tabLength > 0)
				{
					String tabString = leadingText.substring(0, tabLength);
					// The indentation is appended to the same record object passed to recordEdit
					// above.
					record.text = record.text + tabString;
					// The insertion below fires this listener again; the flag keeps that second
					// event out of the edit history.
					editor.ignoreNextModify = true;
					// Insert the indentation after the new line and move the caret behind it
					editor.editorWidget.replaceTextRange(event.start + editor.editorWidget.getLineDelimiter().length(), 0, tabString);
					// event.length is the delimiter length, so the caret lands after the delimiter
					// and the copied indentation.
					editor.editorWidget.setCaretOffset(event.start + event.length + tabLength);
				}					
			}
		}

	}

}
