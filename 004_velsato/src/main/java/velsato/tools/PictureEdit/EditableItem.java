package velsato.tools.PictureEdit;

import velsato.util.project.IEditableContent;

/** Editable item base. This abstract class provides basic
 * functionality for editable items. This includes tracking a
 * name, the editable content and a model.
 * 
 */

public abstract class EditableItem
{
	/**
	 * These fields are public and can be set directly as well as through setModel.
	 */
	public IEditableContent content;
	public String name;
	public SpecEntry model;

	
	/**
	 * Leaves content, name and model null.
	 */
	public EditableItem()
	{
	}
	
	public EditableItem(String name, IEditableContent content)
	{
		this.name = name;
		this.content = content;
	}

	/**
	 * Sets the model of this item.
	 * @param model
	 */
	public final void setModel(SpecEntry model)
	{
		this.model = model;
	}
	
	/**
	 * Gets the model of this item.
	 */
	public final SpecEntry getModel()
	{
		return model;
	}


}
