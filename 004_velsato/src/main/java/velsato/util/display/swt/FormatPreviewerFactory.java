/*
 * Picks a previewer widget by the content format's type string, building it on the given parent
 * with no style bits, and returns null when the type is unknown or the constructor throws
 * ProjectException.
 */
package velsato.util.display.swt;

import velsato.tools.PictureEdit.ContentFormat;
import velsato.tools.PictureEdit.ProjectException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FormatPreviewerFactory {

	/**
	 * Creates the previewer matching the content format, or null if none
	 * fits.
	 */
	public static AbstractFormatPreviewer getFormatPreviewer(
			Composite parent,
			ContentFormat format) {
		// The match is exact and case-sensitive, so a type such as "Image" falls through to null.
		if (format.getType().equals("image")) {
			try {
				return new ImageFormatPreviewer(parent, SWT.NONE, format);
			} catch (ProjectException e) {
				return null;
			}
		} else if (format.getType().equals("font")) {
			try {
				return new FontFormatPreviewer(parent, SWT.NONE, format);
			} catch (ProjectException e) {
				return null;
			}
		}
		return null;
	}
}
