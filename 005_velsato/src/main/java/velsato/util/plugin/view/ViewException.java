/*
 * An exception raised by views that either wraps a cause with an optional message or carries a
 * file format or an editable content object. Each of those two fields stays null unless its own
 * constructor sets it, and both are public, so callers can also assign them directly.
 */
package velsato.util.plugin.view;

import velsato.tools.MelodyEdit.FileFormat;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.project.IEditableContent;

public class ViewException extends AbstractDetailedException
{	
	private static final long serialVersionUID = 1929321156405160826L;
	
	public FileFormat fileFormat;
	public IEditableContent content;
	
	public ViewException() {}
	
	public ViewException (Throwable reason)
	{
		super(reason);
	}
	
	public ViewException (String message, Throwable reason)
	{
		super (message,reason);
	}
	
	public ViewException (FileFormat fileFormat)
	{
		this.fileFormat = fileFormat;
	}
	
	public ViewException (IEditableContent content)
	{
		this.content = content;
	}

	public FileFormat getFileFormat()
	{
		return fileFormat;
	}

	public IEditableContent getContent()
	{
		return content;
	}
}
