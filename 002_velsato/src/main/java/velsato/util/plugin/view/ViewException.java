/*
 * Exception for view errors that can carry the format or the editable content involved. Each
 * constructor fills at most one of the two public fields, so getFormat and getContent return null
 * unless the matching constructor was used or the field was set directly.
 */
package velsato.util.plugin.view;

import velsato.editor.FormatInfo;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.project.IEditableContent;

/**
 * Base class for exceptions from views. 
 */
public class ViewException extends AbstractDetailedException {

	/**
	 * the serial version UID
	 */
	private static final long serialVersionUID = 1929321156405160826L;

	public FormatInfo format;

	public IEditableContent content;

	public ViewException() {
	}

	public ViewException(Throwable e) {
		super(e);
	}

	public ViewException(String message, Throwable cause) {
		super(message, cause);
	}

	public ViewException(FormatInfo format) {
		this.format = format;
	}

	public ViewException(IEditableContent content) {
		this.content = content;
	}

	public FormatInfo getFormat() {
		return format;
	}

	public IEditableContent getContent() {
		return content;
	}

}
