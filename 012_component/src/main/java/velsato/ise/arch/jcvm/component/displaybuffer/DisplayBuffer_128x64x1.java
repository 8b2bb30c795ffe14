/*
 * Models a 128-by-64 one-bit display: the constructor builds a two-color palette and a matching
 * image, uses index 1 to draw and index 0 as background, and starts a painting thread that polls
 * every 50 ms. scroll and setContrast both end in setFullDirty, so the thread sends the whole
 * image as one signal on its next pass.
 */
package velsato.ise.arch.jcvm.component.displaybuffer;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * DisplayBuffer_128x64x1 implements a specific display.
 * <p>
 * It's a one bit display with up to 128 pixels in width and 64 pixels in height.
 * <p>
 * The contrast can be set via <i>setContrast()</i>.
 * 
 * @see AbstractDisplayBuffer
 */
public class DisplayBuffer_128x64x1 extends AbstractDisplayBuffer {
  /**
   * Reference colors that setContrast and setPalette scale from, so repeated calls do not compound
   * earlier changes.
   */
  private static final PaletteData DEFAULTPALETTE = new PaletteData(new RGB[] {
      new RGB(120, 145, 125), new RGB(0, 0, 0) });

  /**
   * Current contrast value.
   */
  protected int m_contrast = 40;

  /**
   * The display is created with dimensions of 128x64x1 (width x height x depth).
   */
  public DisplayBuffer_128x64x1() {
    super("DisplayBuffer 128x64x1", 128, 64, 1);

    // use standard 1 depth grayscale palette:
    // colorindex 0 is background, 1 is dark
    m_palette = new PaletteData(new RGB[] { new RGB(120, 145, 125),
        new RGB(0, 0, 0) });
    m_imageData = new ImageData(m_displayWidth, m_displayHeight, 1, m_palette);

    m_fgcolor = 1;
    m_bgcolor = 0;

    // The image and colors are set before start(), so the thread sees them; it sends nothing until
    // a pixel is marked dirty.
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
    return "128x64x1";
  }

  /**
   * {@link AbstractDisplayBuffer#scroll(int, int)}
   */
  public void scroll(int dx, int dy) {
    // empty is all zeros, the background index, and is used to blank whole rows.
    int[] line = new int[m_displayWidth];
    int empty[] = new int[m_displayWidth];

    // Shifting down goes bottom up, so each row is read before anything is copied onto it.
    if (dy > 0) {
      for (int y = m_displayHeight - dy - 1; y >= 0; y--) {
        // Row y + dy has already been read, so it is cleared before it receives the copy.
        m_imageData.setPixels(0, y + dy, m_displayWidth, empty, 0);
        if (dx < 0) {
          m_imageData.getPixels(-dx, y, m_displayWidth + dx, line, 0);
          m_imageData.setPixels(0, y, m_displayWidth, empty, 0);
          m_imageData.setPixels(0, y + dy, m_displayWidth + dx, line, 0);
        } else {
          m_imageData.getPixels(0, y, m_displayWidth, line, 0);
          m_imageData.setPixels(0, y, m_displayWidth, empty, 0);
          m_imageData.setPixels(dx, y + dy, m_displayWidth - dx, line, 0);
        }
      }
    } else {
      // Shifting up or not at all goes top down from row -dy, whose copy lands in row 0; vacated
      // rows stay blank because each source row is cleared after it is read.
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
    // At the default 40, cont = 255 - 80 / 5 = 239 and the background 120,145,125 scales to
    // 112,135,117; higher contrast darkens it.
    this.m_contrast = contrast % 255;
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
    // Below 40 the dark color is lifted to a gray of 100 - contrast per channel, so 0 gives
    // 100,100,100; from 40 on it is black.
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
   * Blends the background from 120,160,220 toward the default one by value / 255; 128 gives
   * 120,153,173, as integer division truncates.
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
