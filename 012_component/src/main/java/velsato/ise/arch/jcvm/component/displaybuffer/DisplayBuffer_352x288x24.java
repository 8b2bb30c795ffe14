package velsato.ise.arch.jcvm.component.displaybuffer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * DisplayBuffer_352x288x24 implements a specific display.
 * <p>
 * It's a 24 bit display (RGB24/8/8/8) with up to 352 pixels in width and 288
 * pixels in height.
 * <p>
 * The contrast is not available.
 * 
 * @see AbstractDisplayBuffer
 */
public class DisplayBuffer_352x288x24 extends AbstractDisplayBuffer {

	public DisplayBuffer_352x288x24() {
		super("DisplayBuffer 352x288x24", 352, 288, 24);

		// use 24 depth RGB palette
		m_palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
		// The buffer uses 24 bits per pixel with masks 0xFF0000, 0x00FF00 and 0x0000FF.
		m_imageData = new ImageData(352, 288, 24, m_palette);

		m_fgcolor = 0xFFFFFF;
		m_bgcolor = 0;

		Thread timerthread = new PaintingThread(50);
		// Started only after m_imageData is set, because run() reads it.
		timerthread.start();
	}

	/**
	 * {@link AbstractDisplayBuffer#getContrast()}
	 */
	public int getContrast() {
		// Contrast is not supported: this always reports 0, and setContrast has no effect.
		return 0;
	}

	/**
	 * {@link AbstractDisplayBuffer#getDimensions()}
	 */
	public String getDimensions() {
		return "352x288x24";
	}

	/**
	 * {@link AbstractDisplayBuffer#scroll(int, int)}
	 */
	public void scroll(int dx, int dy) {
		// Shifts by drawing a copy at (dx, dy) over a background-filled image. Areas not covered
		// stay background.
		Image oldimage = new Image(Display.getDefault(), m_imageData);
		Image newimage = new Image(Display.getDefault(), m_imageData);

		GC gc = new GC(newimage);
		Color col;

		// Pixel 0 of this direct palette is black.
		col = new Color(Display.getDefault(), m_palette.getRGB(m_bgcolor));
		gc.setBackground(col);
		gc.fillRectangle(0, 0, m_displayWidth, m_displayHeight);
		gc.drawImage(oldimage, 0, 0, m_displayWidth, m_displayHeight, dx, dy,
				m_displayWidth, m_displayHeight);

		m_imageData = newimage.getImageData();
		// Puts m_palette back on the new image data, which drawPixel and getPixel rely on.
		m_imageData.palette = m_palette;

		// These objects hold native resources and are freed explicitly, with the GC freed before
		// its image.
		col.dispose();
		gc.dispose();
		newimage.dispose();
		oldimage.dispose();

		setFullDirty();
	}

	/**
	 * {@link AbstractDisplayBuffer#setContrast(int)}
	 */
	public void setContrast(int contrast) {
		return;
	}

}
