package velsato.ise.arch.jcvm.component.displaybuffer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * DisplayBuffer_320x240x12 implements a specific display.
 * <p>
 * It's a 24 bit display (RGB24/8/8/8) with up to 320 pixels in width and 240
 * pixels in height.
 * <p>
 * The contrast is not available.
 * 
 * @see AbstractDisplayBuffer
 */
public class DisplayBuffer_320x240x12 extends AbstractDisplayBuffer {
  /**
   * The display is created with dimensions of 320x240x24 (width x height x
   * depth).
   */
  public DisplayBuffer_320x240x12() {
    // The buffer uses 24 bits per pixel with masks 0xFF0000, 0x00FF00 and 0x0000FF.
    super("DisplayBuffer 320x240x12", 320, 240, 24);

    // use 24 depth RGB palette
    m_palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
    m_imageData = new ImageData(320, 240, 24, m_palette);

    m_fgcolor = 0xFFFFFF;
    m_bgcolor = 0;

    // Started last, once m_imageData exists.
    Thread timerthread = new PaintingThread(50);
    timerthread.start();
  }

  /**
   * {@link AbstractDisplayBuffer#getContrast()}
   */
  public int getContrast() {
    // Contrast is fixed: "display.contrast" always reports 0, and setContrast ignores its value.
    return 0;
  }

  /**
   * {@link AbstractDisplayBuffer#getDimensions()}
   */
  public String getDimensions() {
    return "320x240x12";
  }

  /**
   * {@link AbstractDisplayBuffer#scroll(int, int)}
   */
  public void scroll(int dx, int dy) {
    // Draws a copy of the buffer at (dx, dy) onto an image pre-filled with the background, so
    // uncovered areas keep that color.
    Image oldimage = new Image(Display.getDefault(), m_imageData);
    Image newimage = new Image(Display.getDefault(), m_imageData);

    GC gc = new GC(newimage);
    Color col;

    // With this direct palette, pixel 0 maps to black.
    col = new Color(Display.getDefault(), m_palette.getRGB(m_bgcolor));
    gc.setBackground(col);
    gc.fillRectangle(0, 0, m_displayWidth, m_displayHeight);
    gc.drawImage(oldimage, 0, 0, m_displayWidth, m_displayHeight, dx, dy,
        m_displayWidth, m_displayHeight);

    m_imageData = newimage.getImageData();
    // Restores m_palette on the new data, since drawPixel colors and getPixel results assume it.
    m_imageData.palette = m_palette;

    // Color, GC and Image hold native resources. The GC is disposed before the image it draws on.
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
