package velsato.util.display.swt;

import java.io.File;

import velsato.editor.FormatInfo;
import velsato.editor.ProcessException;

import org.eclipse.swt.widgets.Composite;

//***************************************
/**
 * 
 * Abstract class to preview the content of a file.
 *  
 */
public abstract class AbstractFormatPreviewer extends Composite {
    /** a file which content should be previewed */
    public File m_file;
    /** format of the file */
    public FormatInfo m_format;

    //***********************************************************************
    /**
     * Creates a <code>AbstractFormatPreviewer</code>.
	 * 
	 * @param parent
	 *            parent <code>Composite</code>
	 * @param style
	 *            style of this <code>Composite</code>
	 * @param format
	 *            format of the file which should be previewed
	 * 
	 * @exception ProcessException
	 */
    public AbstractFormatPreviewer(
        Composite parent,
        int style,
        FormatInfo format)
        throws ProcessException
    {
        // checkFormat runs here, before any subclass constructor body, while m_file is still null.
        // Overrides must handle a null file and must not rely on subclass fields.
        super(parent, style);
        m_format = format;
        checkFormat();
    }
	//***********************************************************************
	/**
	 * Checks if this format is correct. The file is previewable.
	 * @exception ProcessException
	 */
	public abstract void checkFormat() throws ProcessException;
    //***********************************************************************
    /**
     * Preview the file.
	 * 
	 * @param file
	 *            which should be previewed
	 * 
	 * @exception ProcessException
	 */
    public void setFile(File file) throws ProcessException {
        // The file is stored before the check, so m_file still holds it if checkFormat throws.
        m_file = file;
        checkFormat();
    }
    //***********************************************************************
}
//***************************************
