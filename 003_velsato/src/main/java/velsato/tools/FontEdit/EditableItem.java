/*
 * Base for project items, holding a title, the editable content behind it, and the project entry
 * that owns it.
 */
package velsato.tools.FontEdit;

import velsato.util.project.IEditableContent;

public abstract class EditableItem
{
	public ProjectEntry parent;
	
	public String title;
	
	public IEditableContent content;

	public EditableItem(final String title, final IEditableContent content) {
		this.title = title;
		this.content = content;
	}

	public final void setParent(final ProjectEntry parent) {
		this.parent = parent;
	}

	public final ProjectEntry getParent() {
		return this.parent;
	}

	/**
	 * Leaves title, content and parent null.
	 */
	public EditableItem() {

	}
	
}
