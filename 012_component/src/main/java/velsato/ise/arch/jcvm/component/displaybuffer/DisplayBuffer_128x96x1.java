/*
 * Models a 128-by-96 one-bit display whose pixels are palette indices, 1 for drawing and 0 for
 * background. The constructor creates the palette and image, then starts a painting thread that
 * checks the dirty region every 50 ms. scroll moves rows in place and setContrast recolors the
 * palette; each marks the full image dirty so the next pass sends all of it.
 */
package velsato.ise.arch.jcvm.component.displaybuffer;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * DisplayBuffer_128x96x1 implements a specific display.
 * <p>
 * It's a one bit display with up to 128 pixels in width and 96 pixels in
 * height.
 * <p>
 * The contrast can be set via <i>setContrast()</i>.
 * 
 * @see AbstractDisplayBuffer
 */
public class DisplayBuffer_128x96x1 extends AbstractDisplayBuffer {
  /**
   * Unchanging base colors: every contrast or palette change is computed from these, not from the
   * live palette.
   */
  private static final PaletteData DEFAULTPALETTE = new PaletteData(new RGB[] {
      new RGB(120, 145, 125), new RGB(0, 0, 0) });

  /**
   * Current contrast value.
   */
  protected int m_contrast = 40;

  /**
   * The display is created with dimensions of 128x96x1 (width x height x depth).
   */
  public DisplayBuffer_128x96x1() {
    super("DisplayBuffer 128x96x1", 128, 96, 1);

    // use standard 1 depth grayscale palette:
    // colorindex 0 is background, 1 is dark
    m_palette = new PaletteData(new RGB[] { new RGB(120, 145, 125),
        new RGB(0, 0, 0) });
    m_imageData = new ImageData(m_displayWidth, m_displayHeight, 1, m_palette);

    m_fgcolor = 1;
    m_bgcolor = 0;

    // Started last, once the image exists; a signal goes out only after something marks pixels
    // dirty.
    Thread timerthread = new PaintingThread(50);
    timerthread.start();
  }

  /**
   * {@link AbstractDisplayBuffer#getContrast()}
   */
  public int getContrast() {
    return m_contrast;
  }

  /**
   * {@link AbstractDisplayBuffer#getDimensions()}
   */
  public String getDimensions() {
    return "128x96x1";
  }

  /**
   * {@link AbstractDisplayBuffer#scroll(int, int)}
   */
  public void scroll(int dx, int dy) {
    int[] line = new int[m_displayWidth];
    // Zero-filled, used to clear a row to the background index.
    int empty[] = new int[m_displayWidth];

    if (dy > 0) {
      // Rows move down, so the loop starts at the row whose target is the bottom row and walks
      // upward, reading each row before it is overwritten.
      for (int y = m_displayHeight - dy - 1; y >= 0; y--) {
        if (dx < 0) {
          m_imageData.getPixels(-dx, y, m_displayWidth + dx, line, 0);
          m_imageData.setPixels(0, y, m_displayWidth, empty, 0);
          m_imageData.setPixels(0, y + dy, m_displayWidth, empty, 0);
          m_imageData.setPixels(0, y + dy, m_displayWidth + dx, line, 0);
        } else {
          m_imageData.getPixels(0, y, m_displayWidth, line, 0);
          m_imageData.setPixels(0, y, m_displayWidth, empty, 0);
          m_imageData.setPixels(0, y + dy, m_displayWidth, empty, 0);
          m_imageData.setPixels(dx, y + dy, m_displayWidth - dx, line, 0);
        }
      }
    } else {
      // Rows move up: starting at -dy targets row 0, and walking downward reads each row before
      // any later copy reaches it.
      for (int y = -dy; y < m_displayHeight; y++) {
        if (dx < 0) {
          m_imageData.getPixels(-dx, y, m_displayWidth + dx, line, 0);
          m_imageData.setPixels(0, y, m_displayWidth, empty, 0);
          m_imageData.setPixels(0, y + dy, m_displayWidth, empty, 0);
          m_imageData.setPixels(0, y + dy, m_displayWidth + dx, line, 0);
        } else {
          m_imageData.getPixels(0, y, m_displayWidth - dx, line, 0);
          m_imageData.setPixels(0, y, m_displayWidth, empty, 0);
          m_imageData.setPixels(0, y + dy, m_displayWidth, empty, 0);
          // Right shift: the row lands at column dx, and the leftmost dx pixels stay blank from
          // the clear just before.
          m_imageData.setPixels(dx, y + dy, m_displayWidth - dx, line, 0);
        }
      }
    }
    setFullDirty();
  }

  /**
   * {@link AbstractDisplayBuffer#setContrast(int)}
   */
  public void setContrast(int contrast) {
    this.m_contrast = contrast % 255;
    // cont falls as contrast rises: 0 gives 255 and keeps the base background, while 200 gives 255
    // - 80 = 175, turning 120,145,125 into 82,99,85.
    int cont = 255 - (2 * m_contrast) / 5;
    int red = DEFAULTPALETTE.getRGB(0).red;
    int green = DEFAULTPALETTE.getRGB(0).green;
    int blue = DEFAULTPALETTE.getRGB(0).blue;

    red = (red * cont) / 255;
    green = (green * cont) / 255;
    blue = (blue * cont) / 255;

    m_palette.getRGB(0).red = red;
    m_palette.getRGB(0).green = green;
    m_palette.getRGB(0).blue = blue;

    contrast = contrast % 255;
    // Under 40 the black entry becomes gray, 100 minus contrast on each channel, so 25 gives
    // 75,75,75.
    if (contrast < 40) {
      red = DEFAULTPALETTE.getRGB(1).red;
      green = DEFAULTPALETTE.getRGB(1).green;
      blue = DEFAULTPALETTE.getRGB(1).blue;

      red = red + 100 - contrast;
      green = green + 100 - contrast;
      blue = blue + 100 - contrast;

      m_palette.getRGB(1).red = red;
      m_palette.getRGB(1).green = green;
      m_palette.getRGB(1).blue = blue;
    } else {
      m_palette.getRGB(1).red = 0;
      m_palette.getRGB(1).green = 0;
      m_palette.getRGB(1).blue = 0;
    }

    setFullDirty();
  }

  /**
   * Moves the background from 120,160,220 to the base background as value goes from 0 to 255; 255
   * yields exactly 120,145,125.
   */
  protected void setPalette(int value) {
    int dred = DEFAULTPALETTE.getRGB(0).red;
    int dgreen = DEFAULTPALETTE.getRGB(0).green;
    int dblue = DEFAULTPALETTE.getRGB(0).blue;

    int red = 120;
    int green = 160;
    int blue = 220;

    red += ((dred - red) * value) / 255;
    green += ((dgreen - green) * value) / 255;
    blue += ((dblue - blue) * value) / 255;

    m_palette.getRGB(0).red = red;
    m_palette.getRGB(0).green = green;
    m_palette.getRGB(0).blue = blue;
  }
}
