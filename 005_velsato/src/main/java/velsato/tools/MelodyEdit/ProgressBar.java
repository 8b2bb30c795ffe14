package velsato.tools.MelodyEdit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;

/**
 * Class to visualize progress.
 */
public final class ProgressBar extends Canvas {
  private       int          progress  = 0;
  private       int          offset    = 0;
  private       String       text      = null;
  /**
   * When true, the next setText replaces the text; when false, it appends.
   */
  private       boolean      textPending  = true;
  private       boolean      showBar   = true;
  private       boolean      reverse   = true;
  private       int          width;
  private       int          height;
  private Image        buffer;
  private Image        icon;

  private static Color       textColor = SystemColor.textText;
  private       Graphics     bufferGraphics;
  private       Color        currentTextColor = textColor;
  private       int          textX     = 150;
  private       int          rightMargin = 5;
  private       int          topMargin = 3;

  /**
   * Startup.
   */
  public ProgressBar() {
    // Default: 28 pixels high, no bar, and text starting at x = 6.
    this(28, false);
  }

  /**
   * Progressbar with a chosen height, and a
   * boolean controlling if a progress bar
   * shall be shown.
   * @param height  the height of the canvas
   * @param bar     true if a progress bar shall
   *                be visible.
   */
  private ProgressBar(int height, boolean bar) {
    showBar            = bar;
    // getPreferredSize falls back to the current width while no text is set.
    super.setSize(getPreferredSize().width, height);
    textX = bar ? 150 : 6;
  }

  /**
   * The preferred dimensions of the canvas.
   * @return Dimension object containing the
   *                   preferred dimensions of the canvas.
   */
  public final Dimension getPreferredSize() {
    // With text, the width is text start + 20 + text width. For example, textX 6 and a 100-pixel
    // string give 126.
    int w = text != null
          ? textX + 20 + getFontMetrics(getFont()).stringWidth(text)
          : getWidth();
    return new Dimension(w, getHeight());
  }

  /**
   * Set the size of the canvas.
   * @param w         the width of the canvas.
   * @param h         the height of the canvas.
   */
  public final void setSize(int w, int h) {
    width      = w;
    height     = h;
    // The off-screen buffer is rebuilt on every resize so it matches the canvas. Zero or negative
    // sizes are skipped because createImage cannot make them.
    if (width > 0 && height > 0)
      buffer = createImage(width, height);
    super.setSize(w, h);
  }

  /**
   * Set the position and size of the canvas.
   * @param x         the top left corner x coordinate,
   *                         relative to the parent.
   * @param y         the top left corner y coordinate,
   *                         relative to the parent.
   * @param w         the width of the canvas.
   * @param h         the height of the canvas.
   */
  public final void setBounds(int x, int y, int w, int h) {
    width      = w;
    height     = h;
    if (width > 0 && height > 0)
      buffer   = createImage(width, height);
    super.setBounds(x, y, w, h);
  }

  public final void finalize() throws Throwable {
    progress = 0;
    super.finalize();
  }

  /**
   * Set the text that shall be shown.
   * @param txt       the text to be shown.
   */
  public final void setText(String txt) {
    currentTextColor = textColor;

    if( textPending) 
      text = txt;
    else
      text += txt;
    // Repaints only the text box: from textX to width - rightMargin, inset by topMargin above and
    // below.
    super.repaint(textX, topMargin, width  - (textX + rightMargin),
                                   height - (topMargin << 1));
    textPending = true;
  }

  /**
   * Update the canvas.
   * @param gr        the graphics context.
   */
  public final void update(Graphics gr) {
    // Goes straight to paint without the default background clear. paint covers the whole area
    // from the buffer, which avoids flicker.
    paint(gr);
  }

  /**
   * Paint the canvas.
   * @param gr        the graphics context.
   */
  public final void paint(Graphics gr) {
    if (width > 0 && height > 0) {
      // createImage returns null until the component is displayable, so the buffer may still have
      // to be made here.
      if (buffer == null) buffer = createImage(width, height);
      bufferGraphics = buffer.getGraphics();

      bufferGraphics.setColor(SystemColor.menu);
      bufferGraphics.fill3DRect(0, 0, width, height, true);

      bufferGraphics.draw3DRect(textX, topMargin, width  - (textX + rightMargin),
                                height - (topMargin << 1) - 1, false);

      bufferGraphics.setColor(SystemColor.menu.brighter());
      final Font font = getFont();
      bufferGraphics.setFont(font);
      // Centres the baseline by font size. Height 28 with a 12-point font gives gap 16 and a
      // baseline at 20.
      int gap = height - font.getSize();
      int yy = height - (gap >> 1);

      if (showBar) {
        // Bar trough, with a 100-pixel track starting at x = 10.
        bufferGraphics.fill3DRect(   10, 8, 102, height - 16, false);

        // Positive progress is a percentage, clamped to 100 for both the fill and the label.
        if (progress > 0) {
          bufferGraphics.setColor(Color.blue);
          bufferGraphics.fillRect(10, 9, progress > 100 ? 100 : progress, height - 18);

          bufferGraphics.setColor(textColor);
          bufferGraphics.drawString((progress > 100 ? 100 : progress) + "%", 114, yy);
        } 
        else if (progress < 0) {
          double a = 255;
          for (int i = 0, x; i < 50; i++, a -= 51 / 10d) {
            x = reverse ? offset - i : offset + i;
            if (x < 0 || x > 100) continue;
            bufferGraphics.setColor(new Color(0, 0, 255, (int)a));
            bufferGraphics.drawLine(10 + x, 9, 10 + x, height - 10);
          }
        }
      } 

      if (icon != null) {
        // The icon is square, sized to the inner height, and drawn where the bar or text begins,
        // only if it fits inside the width.
        int s = height - (topMargin<<1);
        int w = showBar ? 150 : 6;
        if (width > w + s)
          bufferGraphics.drawImage(icon, w, topMargin, s, s, this);
      }

      if (text != null && (width - (textX + 10)) > 5) {
        bufferGraphics.setColor(currentTextColor);
        FontMetrics metrics = bufferGraphics.getFontMetrics(font);
        String st = new String(text);
        int sw = metrics.stringWidth(st);
        // Cuts the text one character at a time until it fits. The guard above ensures more than 5
        // pixels are free, so the loop ends at or before the empty string.
        while (sw > width - (textX + 10)) {
          st = st.substring(0, st.length() - 1);
          sw = metrics.stringWidth(st);
        }

        bufferGraphics.drawString(st, textX + 5, yy);
      }
      // One blit of the finished buffer, so partial drawing is never shown.
      gr.drawImage(buffer, 0, 0, this);
      bufferGraphics.dispose();
    }
  }
}
