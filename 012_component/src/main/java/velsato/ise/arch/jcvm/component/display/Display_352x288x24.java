/*
 * Defines a 352x288 display with 24-bit colour: a direct palette with red, green and blue masks, a
 * clear step that fills the whole display image black, and zoom levels from 1x to 3x in half
 * steps.
 */
package velsato.ise.arch.jcvm.component.display;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public class Display_352x288x24 extends AbstractDisplay {

	public Display_352x288x24() {
		super("Display 352x288x24", 352, 288, 0, 0, 352, 288);
		m_palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
		m_display_depth = 24;
	}

	@Override
	protected void drawClearScreen() {
		GC gc = new GC(m_display_image);
		final Color bcolor = new Color(Display.getDefault(), 0x00, 0x00, 0x00);
		gc.setBackground(bcolor);
		gc.fillRectangle(0, 0, m_display_width, m_display_height);
		gc.dispose();
		bcolor.dispose();
	}

	@Override
	protected float[] getZoomLevels() {
		return new float[] { 1, 1.5f, 2, 2.5f, 3 };
	}

}
