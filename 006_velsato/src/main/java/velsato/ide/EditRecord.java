package velsato.ide;

import org.eclipse.swt.custom.ExtendedModifyEvent;

/**
 * Records a single edit of the text widget: where it happened, the replaced
 * text and the inserted text.
 */
public final class EditRecord
{
	public String text;

	public String replacedText;

	public int start;

	public int line;

	public int topIndex;

	/**
	 * Creates a new EditRecord from the given modify event, reading the
	 * inserted text from the owner's text widget.
	 * 
	 * @param owner
	 *            The editor whose text widget was modified
	 * @param event
	 *            The modify event
	 */
	public EditRecord(LineSource owner, ExtendedModifyEvent event)
	{
		super();

		this.start = event.start;
		this.replacedText = event.replacedText;

		// A pure deletion (length 0) or a negative start leaves text empty; the removed text is in
		// replacedText.
		if((this.start >= 0) && (event.length > 0))
		{
			// The end offset is inclusive, hence -1: start 10 with length 5 reads offsets 10 to
			// 14.
			this.text = owner.editorWidget.getText(this.start, this.start + event.length - 1);
		}
		else
		{
			this.text = ""; //$NON-NLS-1$
		}

		// Line and top index are read after the change has been applied.
		this.line = owner.editorWidget.getLineAtOffset(event.start);
		this.topIndex = owner.editorWidget.getTopIndex();
	}

}
