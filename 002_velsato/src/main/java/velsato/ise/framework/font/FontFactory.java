/*
 * Loads fonts from files through the SWT display utility factory and wraps each result in this
 * package's Font.
 */
package velsato.ise.framework.font;

import velsato.editor.ProcessException;

public class FontFactory {
	/**
	 * Passes the class loader and directory on to the utility factory.
	 */
	public static void init(final ClassLoader classLoader, final String directory) {
		velsato.util.display.swt.font.FontFactory.init(classLoader, directory);
	}
	
	public static Font getFont(final String filename) throws UnsupportedFormatException {
		velsato.util.display.swt.font.Font f = null;
		try {
			f = velsato.util.display.swt.font.FontFactory.getFont(filename);
			return new Font(f);
		} catch (ProcessException e) {
			// Turns a processing failure into UnsupportedFormatException, passing on only its
			// message.
			throw new UnsupportedFormatException(e.getMessage());
		}
	}
}
