/*
 * Integer rectangle given by top-left x and y plus width and height. It supports point and
 * rectangle containment and intersection tests, and can grow or clip either in place or into a new
 * instance. Geometry methods taking a Rectangle or Point throw IllegalArgumentException on null.
 */
package velsato.util.display;

public class Rectangle {
  public int width;
  public int height;
  public int x;
  public int y;

  public Rectangle(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
  public Rectangle(Rectangle rect) {
    this(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * Grows this rectangle in place to the smallest box covering both; union computes the same box
   * as a new Rectangle and leaves this one unchanged.
   */
  public void add(Rectangle rect) {
    if (rect == null)
      throw new IllegalArgumentException();

    int left = this.x < rect.x ? this.x : rect.x;
    int top = this.y < rect.y ? this.y : rect.y;
    int right = (this.x+this.width)>(rect.x+rect.width)
                ? (this.x+this.width)
                : (rect.x+rect.width);
    int bottom = (this.y+this.height)>(rect.y+rect.height)
                 ? (this.y+this.height)
                 : (rect.y+rect.height);

    this.x = left;
    this.y = top;
    this.width = right-left;
    this.height = bottom-top;
  }

  public boolean contains(int x, int y) {
    // Edges are half-open: in (0,0,10,10), the point (9,9) is inside and (10,0) is not.
    if (x >= this.x && y >= this.y && (x-this.x) < this.width && (y-this.y) < this.height)
      return true;
    return false;
  }

  public boolean contains(Point pt) {
    if (pt == null)
      throw new IllegalArgumentException();
    return contains(pt.x, pt.y);
  }

  public boolean contains(Rectangle r) {

    if (r == null)
      throw new IllegalArgumentException();

    // Checks the top-left corner and the last covered point at (x+width-1, y+height-1); when r has
    // positive sizes, both being inside means all of r is.
    if (this.contains(r.x, r.y) &&
        this.contains(r.x+r.width-1, r.y+r.height-1)
       )
       return true;
    return false;
  }

  public boolean equals (Object obj) {

    if (obj == this)
      return true;
    if (!(obj instanceof Rectangle))
      return false;
    Rectangle r = (Rectangle)obj;
    if (r.x == this.x && r.y == this.y && r.width == this.width && r.height == this.height)
      return true;
    return false;
  }

  public int hashCode() {
    // XOR of the four fields gives equal rectangles equal hashes, as equals requires.
    return this.x^this.y^this.width^this.height;
  }

  public void intersect(Rectangle r) {

    if (r == null)
      throw new IllegalArgumentException();

    if (this == r)
      return;

    int left = this.x>r.x?this.x:r.x;
    int top = this.y>r.y?this.y:r.y;
    int right = (this.x+this.width)<(r.x+r.width)
                ? (this.x+this.width)
                : (r.x+r.width);

    int bottom = (this.y+this.height)<(r.y+r.height)
                 ? (this.y+this.height)
                 : (r.y+r.height);

    // Without overlap the result collapses to zero width or height, and the matching coordinate
    // becomes 0. Example: (0,0,10,10) with (5,5,10,10) gives left 5, top 5, right 10 and bottom
    // 10, so (5,5,5,5). With (20,0,5,5), right 10 is less than left 20, so x and width become 0.
    this.x = right<left?0:left;
    this.y = bottom<top?0:top;
    this.width = right<left?0:right-left;
    this.height = bottom<top?0:bottom-top;
  }

  public Rectangle intersection (Rectangle r) {

    if (r == null)
      throw new IllegalArgumentException();
    if (this == r)
      return new Rectangle(this.x, this.y, this.width, this.height);

    int left = this.x>r.x?this.x:r.x;
    int top = this.y>r.y?this.y:r.y;
    int right = (this.x+this.width)<(r.x+r.width)
                ? (this.x+this.width)
                : (r.x+r.width);
    int bottom = (this.y+this.height)<(r.y+r.height)
                 ? (this.y+this.height)
                 : (r.y+r.height);

    return new Rectangle(right<left?0:left, bottom<top?0:top, right<left?0:right-left, bottom<top?0:bottom-top);
  }

  public boolean intersects(int x, int y, int width, int height) {

    // The comparisons are strict, so rectangles that only share an edge do not intersect: for
    // (0,0,10,10) and (10,0,5,5), the check 10 < 10 fails.
    if ((x < (this.x+this.width)) &&
        (y < (this.y+this.height)) &&
        ((x+width)>this.x) &&
        ((y+height)>this.y)
        )
      return true;
    return false;
  }

  public boolean intersects(Rectangle r) {

    if (r == null)
      throw new IllegalArgumentException();
    if (this == r)
      return true;
    if (this.intersects(r.x, r.y, r.width, r.height))
      return true;
    return false;
  }

  public boolean isEmpty() {

    // A zero or negative width or height counts as empty, as intersect leaves for disjoint
    // rectangles.
    if (this.width <= 0 || this.height <= 0)
      return true;
    return false;
  }

  public String toString () {

    return "Rectangle {"+this.x+", "+this.y+", "+this.width+", "+this.height+"}";
  }

  public Rectangle union(Rectangle rect) {

    if (rect == null)
      throw new IllegalArgumentException();

    int left = this.x < rect.x ? this.x : rect.x;
    int top = this.y < rect.y ? this.y : rect.y;
    int right = (this.x+this.width)>(rect.x+rect.width)
                ? (this.x+this.width)
                : (rect.x+rect.width);
    int bottom = (this.y+this.height)>(rect.y+rect.height)
                 ? (this.y+this.height)
                 : (rect.y+rect.height);
    return new Rectangle(left, top, right-left, bottom-top);
  }

}
