package velsato.util.display.swt;

import java.io.File;

import velsato.tools.PictureEdit.ContentFormat;
import velsato.tools.PictureEdit.ProjectException;

import org.eclipse.swt.widgets.Composite;

/**
 * Base class for the format tabs.
 */
public abstract class AbstractFormatPreviewer extends Composite {

	/**
	 * The selected file.
	 */
	public File m_file;

	/**
	 * The format.
	 */
	public ContentFormat m_format;

	/**
	 * The abstract format previewer constructor.
	 * 
	 * @param parent
	 *            the parent of the format previewer
	 * @param style
	 *            the style
	 * @param format
	 *            the format
	 * @throws ProjectException
	 *             wrong file format
	 */
	public AbstractFormatPreviewer(Composite parent, int style,
			ContentFormat format) throws ProjectException {
		// Overrides of checkFormat run from this constructor, before any subclass field is set, so
		// they may rely only on m_format and m_file; m_file is always null at this point.
		super(parent, style);
		m_format = format;
		checkFormat();
	}

	/**
	 * Inspect the format and the file format.
	 * 
	 * @throws ProjectException
	 *             thrown if there is a conflict between the content format and
	 *             the file format
	 */
	public abstract void checkFormat() throws ProjectException;

	/**
	 * Set the file selected in the file tree.
	 * 
	 * @param file
	 *            the selected file
	 * @throws ProjectException
	 *             thrown if there is a conflict between the content format and
	 *             the file format
	 */
	public void setFile(File file) throws ProjectException {
		// The file is stored before the check runs, so a failed check throws but leaves the new
		// file in m_file.
		m_file = file;
		checkFormat();
	}
}
