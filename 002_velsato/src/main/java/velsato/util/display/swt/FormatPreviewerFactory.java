package velsato.util.display.swt;

import velsato.editor.FormatInfo;
import velsato.editor.ProcessException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

//***************************************
/**
 * 
 * Factory to get the <code>AbstractFormatPreviewer</code> for a file format.
 *  
 */
public class FormatPreviewerFactory {
    //***********************************************************************
    /**
     * Get the <code>AbstractFormatPreviewer</code> for the
     * <code>FormatInfo</code>.
	 * 
	 * @param parent
	 *            parent <code>Composite</code> of the preview window
	 * @param format
	 *            <code>FormatInfo</code>
	 * @return the <code>AbstractFormatPreviewer</code> for the
	 *         <code>FormatInfo</code>
	 */
    public static AbstractFormatPreviewer getFormatPreviewer(Composite parent,
        FormatInfo format)
    {
        // The category must match "image" or "font" exactly.
        if (format.getCategory().equals("image")) {
            try {
                return new ImageFormatPreviewer(parent, SWT.NONE, format);
            } catch (ProcessException e) {
                return null;
            }
        }
        if (format.getCategory().equals("font")) {
            try {
                return new FontFormatPreviewer(parent, SWT.NONE, format);
            } catch (ProcessException e) {
                return null;
            }
        } else
            return null;
    }
    //***********************************************************************
}
//***************************************
