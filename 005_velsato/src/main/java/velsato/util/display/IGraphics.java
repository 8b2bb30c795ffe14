/*
 * Drawing surface contract expressed in this package's own Color, Rectangle, Point and ImageStream
 * types. It covers outlines, fills, text, images and area copies. Getter and setter pairs cover
 * foreground, background, line width, line style and clipping, while getStyle and getXORMode are
 * read-only. dispose ends use of the surface and isDisposed reports it.
 */
package velsato.util.display;

public interface IGraphics {
  
  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);
  public void drawLine(int x1, int y1, int x2, int y2);
  public void drawOval(int x, int y, int width, int	height);
  public void drawPoint(int x, int y);
  public void drawPolygon(int[] x);
  public void drawPolyline(int[] x);
  public void drawRectangle(int x, int y, int width, int height);
  public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight);
  public void drawString(String string, int x, int y);
  public void drawString(String string, int x, int y, boolean isTransparent);
  public void drawText(String text, int x, int y);
  public void drawText(String text, int x, int y, boolean isTransparent);
  public void drawText(String text, int x, int y, int flags);
  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);
  public void fillGradientRectangle(int x, int y, int width, int height, boolean vertical);
  public void fillOval(int x, int y, int width, int height);
  public void fillPolygon(int[] x);
  public void fillRectangle(int x, int y, int width, int height);
  public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight);
  public void drawFocus(int x, int y, int width, int height);
  /**
   * Images are passed as a plain Object, so the interface puts no type constraint on them. The
   * nine-argument form takes a source region and a destination region, each with its own width and
   * height.
   */
  public void drawImage(Object image, int x, int y);
  public void drawImage(Object image, int srcX, int srcY, int srcWidth, int srcHeight, int destX, int destY, int destWidth, int destHeight);
  /**
   * This copyArea overload targets an ImageStream at a position; the other takes only coordinates.
   */
  public void copyArea(ImageStream image, int x, int y);
  public void copyArea(int srcX, int srcY, int width, int height, int destX, int destY);
  public boolean getXORMode();
  public int getCharWidth(char ch);
  public int getAdvanceWidth(char ch);
  public void setLineWidth(int lineWidth);
  public Point textExtent(String string);
  public Point textExtent(String string, int flags);
  public Point stringExtent(String string);
  public int getLineStyle();
  public void setLineStyle(int lineStyle);
  public int getStyle();
  public Color getForeground();                           
  public void setForeground(Color color);
  public Color getBackground(); 
  public int getLineWidth();                              
  public void setBackground(Color color);
  public Rectangle getClipping();
  public boolean isClipped();
  public boolean isDisposed();
  public void setClipping(Rectangle r);
  public void setClipping(int x, int y, int width, int height);
  public void drawRectangle(Rectangle r);
  public void fillRectangle(Rectangle r);
  public void dispose();                                  
  
}
