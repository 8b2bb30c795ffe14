/*
 * Defines a 640x480 display with 24-bit colour: a direct palette with red, green and blue masks, a
 * clear step that fills the whole display image black, and zoom levels from 1x to 3x in half
 * steps.
 */
package velsato.ise.arch.jcvm.component.display;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public class Display_640x480x24 extends AbstractDisplay {

	public Display_640x480x24() {
		super("Display 640x480x24", 640, 480, 0, 0, 640, 480);
		m_palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
		m_display_depth = 24;
	}

	/**
	 * Lets a subclass pass its own name while keeping the same size, palette and depth. The touch
	 * variant uses it.
	 */
	public Display_640x480x24(String name) {
		super(name, 640, 480, 0, 0, 640, 480);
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
