package velsato.ide;

import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.graphics.Rectangle;

public final class TextModifyListener implements ExtendedModifyListener
{
	public final SourceEditor editor;

	/**
	 * Creates a new TextModifyListener with the given args.
	 * 
	 * @param owner
	 */
	public TextModifyListener(SourceEditor owner)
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
		int line = editor.textWidget.getLineAtOffset(event.start);

		EditRecord record = new EditRecord(editor, event);

		if (editor.lineChangeListener != null)
		{
			editor.lineChangeListener.onLineChanged(line);
			Rectangle rect = editor.textWidget.getClientArea();
			editor.textWidget.redraw(editor.textWidget.getHorizontalBar().getSelection(), editor.textWidget.getVerticalBar().getSelection(), rect.width, rect.height, false);
		}

		if (SourceEditor.getFileInput(editor) != null)
		{
			if (!SourceEditor.getDocument(editor).isModified(true)) // If the text hasn't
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
		if (record.text.equals(editor.textWidget.getLineDelimiter()))
		{
			int lineStart = editor.textWidget.getOffsetAtLine(line);
			
			// Only the part of the line before the break is scanned, so "    foo|" copies 4
			// spaces.
			int lineLength = event.start - lineStart;
			
			if(lineLength > 0)
			{
				String leadingText = editor.textWidget.getTextRange(lineStart, lineLength);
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
					editor.textWidget.replaceTextRange(event.start + editor.textWidget.getLineDelimiter().length(), 0, tabString);
					// event.length is the delimiter length, so the caret lands after the delimiter
					// and the copied indentation.
					editor.textWidget.setCaretOffset(event.start + event.length + tabLength);
				}					
			}
		}

	}

}
