package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * The class PointRegistry keeps a list of listeners and a table of named points.
 *
 */
public final class PointRegistry 
{
  /**
   * The points attribute maps point ids to points.
   */
  private Map points;
  /**
   * Stays null until the first addListener call creates it.
   */
  private List listeners;

  /** 
   * Constructs a PointRegistry object.
   */
  public PointRegistry() {
    this.points = new Hashtable();
  }
	
  public final void addListener(final JavaEntity joe) {
    if(this.listeners == null)
      this.listeners = new ArrayList();
    this.listeners.add(joe);
  }

  /** 
   * This method sets the new point.
   * @param id The id of the point.
   * @param x X-axis.
   * @param y Y-axis.
   */
  public final void setPoint(String id, int x, int y) {
    // Hashtable rejects null keys and values, so a null id throws NullPointerException. Setting an
    // existing id replaces its point.
    this.points.put(id, new Point(x, y));
  }
}
