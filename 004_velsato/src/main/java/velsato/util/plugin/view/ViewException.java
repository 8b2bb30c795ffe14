/*
 * Exception that carries either the content format or the editable content involved. The message
 * and cause are handled by the base class. The constructor used decides which of the two fields is
 * set; the other stays null.
 */
package velsato.util.plugin.view;

import velsato.tools.PictureEdit.ContentFormat;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.project.IEditableContent;

public class ViewException extends AbstractDetailedException {

	private static final long serialVersionUID = 1929321156405160826L;
	public ContentFormat format;
	public IEditableContent content;
	
	public ViewException() {
		super();
	}

	public ViewException(Throwable t) {
		super(t);
	}

	public ViewException(String message, Throwable t) {
		super(message, t);
	}
	
	public ViewException(ContentFormat format) {
		super();
		this.format = format; 
	}
	
	public ViewException(IEditableContent source) {
		super();
		this.content = source; 
	}
	
	public ContentFormat getFormat() {
		return format;
	}

	public IEditableContent getContent() {
		return content;
	}
}
