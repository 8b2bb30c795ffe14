package velsato.ise.arch.jcvm.component.displaybuffer;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.entity.model.IPropertyProvider;
import velsato.ise.framework.image.ImageStream;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.internal.ImageSignal;
import velsato.ise.framework.time.StopWatch;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * AbstractDisplayBuffer implements basic display features.
 * 
 * @see IPropertyProvider
 * @see ISignalSender
 */
public abstract class AbstractDisplayBuffer extends AbstractModelEntity
		implements IPropertyProvider, ISignalSender {
  /**
   * Last signal handed to the network. It stays unchanged while no network is attached.
   */
  protected ISignal m_currentSignal = null;
  /**
   * The display depth in bits per pixel.
   */
  protected final int m_displayDepth;

  /**
   * The display height in pixels.
   */
  protected final int m_displayHeight;

  /**
   * The display width in pixels.
   */
  protected final int m_displayWidth;

  /**
   * The image data to be drawn.
   */
  protected ImageData m_imageData;

  /**
   * The palette of the display.
   */
  protected PaletteData m_palette;

  /**
   * Current Forground and Backgroudcolor
   */
  protected int m_fgcolor, m_bgcolor;

  /**
   * Guards the dirty rectangle. The painting thread holds it for a whole pass, so drawing and
   * scrolling block while a frame is copied and sent.
   */
  private Object m_paintSync = new Object();

  /**
   * Set once the display is disposed; the painting thread then leaves its loop.
   */
  private volatile boolean m_disposed = false;

  /**
   * Inclusive bounds of the region changed since the last pass. X1 > X2 or Y1 > Y2 means there is
   * nothing to send.
   */
  private int m_dirtyX1, m_dirtyY1, m_dirtyX2, m_dirtyY2;

  /**
   * Create display instance with specified depth, width and height.
   * 
   * @param depth
   *                specified depth (bits per pixel)
   * @param width
   *                specified width (pixels)
   * @param height
   *                specified height (pixels)
   */
  public AbstractDisplayBuffer(String name, int width, int height, int depth) {
    super(name);

    m_displayDepth = depth;
    m_displayWidth = width;
    m_displayHeight = height;
    // Starts empty because X2 and Y2 are still 0. Width and height then come out as 1 - width and
    // 1 - height, which are never positive.
    m_dirtyX1 = m_displayWidth;
    m_dirtyY1 = m_displayHeight;
  }

  /**
   * Dispose the display.
   * <p>
   * This function must free all allocated recources by this instance of the
   * display.
   */
  public void dispose() {
    m_disposed = true;
  }

  /**
   * Draw a single pixel on the specified position in specified color.
   * 
   * @param x
   *                x value
   * @param y
   *                y value
   * @param color
   *                <i>true</i> to set a pixel in the foreground color;
   *                <i>false</i> to set a pixel in the background color
   */
  public void drawPixel(int x, int y, boolean color) {
    // Off-screen coordinates are ignored and leave the dirty region untouched.
    if (x < 0 || y < 0 || x >= m_displayWidth || y >= m_displayHeight)
      return;

    // fg and bg hold raw pixel values for m_imageData. They are palette indices on 1-bit buffers
    // and packed RGB on 24-bit ones.
    if (color)
      m_imageData.setPixel(x, y, m_fgcolor);
    else
      m_imageData.setPixel(x, y, m_bgcolor);
    appendDirtyPoint(x, y);
  }

  /**
   * Draw a single pixel on the specified position in specified color.
   * 
   * @param x
   *                x value
   * @param y
   *                y value
   * @param color
   *                Color as RGB Value
   */
  public void drawPixel(int x, int y, int color) {
    if (x < 0 || y < 0 || x >= m_displayWidth || y >= m_displayHeight)
      return;

    // The value is stored unchanged, so it must fit the buffer's depth, for example an index 0 or
    // 1 on 1-bit buffers.
    m_imageData.setPixel(x, y, color);
    appendDirtyPoint(x, y);
  }

  /**
   * Returns the contrast of the display.
   * <p>
   * The contrast is a integer value from 0 - 255.
   * 
   * @return the current contrast
   */
  public abstract int getContrast();

  public ISignal getCurrentSignal(){
		return m_currentSignal;
  }
  /**
   * Get the dimensions of the display as a string representation.
   * <p>
   * E.g. <i>400x240x4</i> indicates a dimension of 400 pixels in wide, 240
   * pixels in height and 4 bits per pixel.
   * 
   * @return the dimensions string
   */
  public abstract String getDimensions();

  public int getHeight() {
    return m_displayHeight;
  }

  /**
   * @param x
   * @param y
   * @return a pixel
   */
  public int getPixel(int x, int y) {
    if (x < 0 || y < 0 || x >= m_displayWidth || y >= m_displayHeight)
      return 0;
    // Setting the top byte makes every in-range result non-zero, so it differs from the 0 returned
    // off-screen. A 1-bit foreground pixel reads as 0xFF000001.
    return m_imageData.getPixel(x, y)| 0xFF000000;
  }

  public String[] getProvidedProperties() {
    return new String[] { "display.contrast", "display.dimensions" };
  }

  /**
   * @param propertyName
   * @return property retrieved by its name
   */
  public String getSystemProperty(String propertyName) {
    if ("display.contrast".equals(propertyName))
      return String.valueOf(getContrast());
    if ("display.dimensions".equals(propertyName))
      return getDimensions();
    // Unknown property names yield null.
    return null;
  }

  public int getWidth() {
    return m_displayWidth;
  }

  public void init() {
  }

  /**
   * @param error
   */
  public void receiveError(NetStateMessage error) {
  }

  /**
   * Scroll the diplay contents.
   * <p>
   * This function is called to scroll the contents of the display.
   * 
   * @param dx
   *                delta x value
   * @param dy
   *                delta y value
   */
  public abstract void scroll(int dx, int dy);

  /**
   * Without a network the signal is dropped and not remembered.
   */
  public void sendSignal(ISignal signal) {
    if (m_net != null) {
      m_currentSignal=signal;
      m_net.sendSignal(signal, this);
    }
  }

  /**
   * Set the contrast of the display.
   * <p>
   * The contrast has to be a value from 0 - 255.
   * 
   * @param value
   *                the new contrast value
   */
  public abstract void setContrast(int value);

  /**
   * Covers the whole buffer, so the next painting pass sends m_imageData directly instead of a
   * copy.
   */
  public void setFullDirty() {
    synchronized (m_paintSync) {
      m_dirtyX1 = 0;
      m_dirtyY1 = 0;
      m_dirtyX2 = m_displayWidth - 1;
      m_dirtyY2 = m_displayHeight - 1;
    }
  }

  /**
   * Grows the bounding box. The first call after a reset gives a 1x1 region at (x, y).
   */
  public void appendDirtyPoint(int x, int y) {
    synchronized (m_paintSync) {
      m_dirtyX1 = Math.min(x, m_dirtyX1);
      m_dirtyX2 = Math.max(x, m_dirtyX2);
      m_dirtyY1 = Math.min(y, m_dirtyY1);
      m_dirtyY2 = Math.max(y, m_dirtyY2);
    }
  }

  /**
   * Set the property in the system specified by <i>propertyName</i>. The
   * property has to be provided in the system.
   * <p>
   * If setting fails, this call will be canceled.
   * 
   * @param propertyName
   *                property name
   * @param propertyValue
   *                the propertie's value
   */
  public void setProperty(String propertyName, String propertyValue) {
  }

  /**
   * Set the property in the system specified by <i>propertyName</i>. The
   * property has to be provided in the system.
   * <p>
   * If setting succeeded the call returns true. If the property can't be found
   * or setting fails the call returns false.
   * 
   * @param propertyName
   *                property name
   * @param propertyValue
   *                the propertie's value
   * @return true for setting was successful; false setting fails
   * 
   * {@link IPropertyProvider#getProvidedProperties()}
   */
  public boolean setSystemProperty(String propertyName, String propertyValue) {
    return false;
  }

  /**
   * Polls the dirty region every m_delay ms and sends it as one ImageSignal. The loop ends once the
   * display is disposed or the thread is interrupted.
   */
  protected class PaintingThread extends Thread {
    private int m_delay;

    public PaintingThread(int delay) {
      super("Display_128x64x1 - PaintingThread");
      m_delay = delay;
    }

    public void run() {
      while (!m_disposed) {
        synchronized (m_paintSync) {
          // After a reset this is negative, for example 0 - 127 + 1 = -126 on a 128-wide display.
          int width = m_dirtyX2 - m_dirtyX1 + 1;
          int height = m_dirtyY2 - m_dirtyY1 + 1;

          if (width > 0 && height > 0) {
            ImageData changedData;
            // A region as large as the buffer can only be the full buffer, so its data is sent as
            // is.
            if (width == m_imageData.width
                && height == m_imageData.height)
              changedData = m_imageData; // full refresh -> no image copy
            else {
              // Otherwise the rectangle is copied into a smaller image whose (0, 0) is (m_dirtyX1,
              // m_dirtyY1).
              changedData = new ImageData(width, height, m_imageData.depth,
                  m_imageData.palette);

              for (int y = m_dirtyY1; y <= m_dirtyY2; y++)
                for (int x = m_dirtyX1; x <= m_dirtyX2; x++) {
                  int pixel = m_imageData.getPixel(x, y);
                  changedData.setPixel(x - m_dirtyX1, y - m_dirtyY1, pixel);

                }
            }
            ImageStream stream = new ImageStream(changedData.data, "swt",
            														width, height);
            // The offset tells the receiver where to place the patch. It must be read before the
            // bounds are reset below.
            ImageSignal signal = new ImageSignal(StopWatch.getElapsedTime(),
                stream, m_displayDepth, m_dirtyX1, m_dirtyY1);
            sendSignal(signal);

            // Marks the region empty again. Any display at least two pixels wide and tall gives X1
            // > X2 and Y1 > Y2.
            m_dirtyX1 = m_displayWidth - 1;
            m_dirtyY1 = m_displayHeight - 1;
            m_dirtyX2 = 0;
            m_dirtyY2 = 0;
          }

        }
        try {
          // With the 50 ms used by every subclass, this allows at most 20 passes per second.
          Thread.sleep(m_delay);
        } catch (InterruptedException exc) {
          return;
        }
      }
    }
  }
}
