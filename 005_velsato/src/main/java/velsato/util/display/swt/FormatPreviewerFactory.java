package velsato.util.display.swt;

import velsato.tools.MelodyEdit.FileFormat;
import velsato.tools.MelodyEdit.ValidationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * This class is a factory class for objects of type <code>AbstractFormatPreviewer</code>.
 * The objects create previews for files that conform a certain logical structure.
 * Preview of a file may depend solely on the file's extension or on both the 
 * file's extension and the file type. 
 */
public class FormatPreviewerFactory {

  /**
   * Gets the format previewer for displaying a file with respect to its logical structure.
   * The previewer is chosen by the category of the given format.
   * 
   * @param parent a composite control which will be the parent of the new instance
   * @param format The format of files whose types are to be previewed.
   * @return The appropriate format previewer. Returns <code>null</code>, if
   *         the category of the format is not supported or the previewer
   *         rejects the format.
   */
  public static AbstractFormatPreviewer getFormatPreviewer(
      Composite parent, FileFormat format) {
    // The category must match "image" or "font" exactly.
    // A null category throws a NullPointerException.
    if (format.getCategory().equals("image"))
      try {
        return new ImageFormatPreviewer(parent, SWT.NONE, format);
      } catch (ValidationException e) {}
    else if (format.getCategory().equals("font"))
      try {
        return new FontFormatPreviewer(parent, SWT.NONE, format);
      } catch (ValidationException e) {}
    // Callers must handle null whenever no previewer fits the format.
    return null;
  }
}
