package velsato.util.display;

/**
 * A point or an extent in whole pixels (or text columns and lines): x and y.
 */
public class Point {
  public int x;
  public int y;

  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
