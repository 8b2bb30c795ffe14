package velsato.ise.arch.jcvm.component.displaybuffer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * DisplayBuffer_640x480x24 implements a specific display.
 * <p>
 * It's a 24 bit display (RGB24/8/8/8) with up to 640 pixels in width and 480
 * pixels in height.
 * <p>
 * The contrast is not available.
 * 
 * @see AbstractDisplayBuffer
 */
public class DisplayBuffer_640x480x24 extends AbstractDisplayBuffer {
  public DisplayBuffer_640x480x24() {
    super("DisplayBuffer 640x480x24", 640, 480, 24);

    // use 24 depth RGB palette
    m_palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
    // The buffer uses 24 bits per pixel with masks 0xFF0000, 0x00FF00 and 0x0000FF.
    m_imageData = new ImageData(640, 480, 24, m_palette);

    m_fgcolor = 0xFFFFFF;
    m_bgcolor = 0;

    Thread timerthread = new PaintingThread(50);
    // Started after m_imageData exists, since run() reads it.
    timerthread.start();
  }

  /**
   * {@link AbstractDisplayBuffer#getContrast()}
   */
  public int getContrast() {
    // Contrast is not available: this always returns 0, and setContrast discards its value.
    return 0;
  }

  /**
   * {@link AbstractDisplayBuffer#getDimensions()}
   */
  public String getDimensions() {
    return "640x480x24";
  }

  /**
   * {@link AbstractDisplayBuffer#scroll(int, int)}
   */
  public void scroll(int dx, int dy) {
    // Shifts by drawing a copy of the buffer at (dx, dy) onto an image filled with the background
    // color, so vacated areas show that color.
    Image oldimage = new Image(Display.getDefault(), m_imageData);
    Image newimage = new Image(Display.getDefault(), m_imageData);

    GC gc = new GC(newimage);
    Color col;

    // Pixel 0 in this direct palette is black.
    col = new Color(Display.getDefault(), m_palette.getRGB(m_bgcolor));
    gc.setBackground(col);
    gc.fillRectangle(0, 0, m_displayWidth, m_displayHeight);
    gc.drawImage(oldimage, 0, 0, m_displayWidth, m_displayHeight, dx, dy,
        m_displayWidth, m_displayHeight);

    m_imageData = newimage.getImageData();
    // Reattaches m_palette, whose masks drawPixel and getPixel assume.
    m_imageData.palette = m_palette;

    // These are native resources and need explicit disposal. The GC goes before the image it draws
    // on.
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
