package velsato.util.display.swt;

import java.io.File;

import velsato.tools.MelodyEdit.FileFormat;
import velsato.tools.MelodyEdit.ValidationException;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to preview a file, whose extension matches the
 * <code>format</code> passed during object construction.<br>
 * This preview depends on both extension and file type.
 */
public abstract class AbstractFormatPreviewer
		extends Composite {
	public File m_file;
	public FileFormat m_format;

	/**
	 * Constructor
	 * @param parent The parent composite.
	 * @param style The style of the composite.
	 * @param format The format of files whose types are to be previewed.
	 * @throws ValidationException If <code>checkFormat()</code> rejects
	 * the format.
	 */
	public AbstractFormatPreviewer( Composite parent,
			int style,
			FileFormat format )
			throws ValidationException {
		super( parent, style );
		m_format = format;
		// m_format is assigned before the check because checkFormat reads it. m_file is still null
		// here, so during construction only the format is checked. Subclass field initializers
		// have not run yet when this call is made.
		checkFormat();
	}

	/**
	 * Checks whether the format is supported and typically also whether the
	 * file type corresponds to the format.
	 * @throws ValidationException If the format or the file type is not
	 * supported.
	 */
	public abstract void checkFormat()
			throws ValidationException;

	/**
	 * Sets the file for being previewed.
	 * @param file The file to be set.
	 * @throws ValidationException If <code>checkFormat()</code> rejects
	 * the format or the file.
	 */
	public void setFile( File file )
			throws ValidationException {
		// The file is stored before the check, so a rejected file is still held in m_file when the
		// exception propagates.
		m_file = file;
		checkFormat();
	}
}
