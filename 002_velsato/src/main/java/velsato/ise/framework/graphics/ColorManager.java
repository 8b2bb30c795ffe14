package velsato.ise.framework.graphics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorManager {

  /**
   * The static fields below call Display.getDefault() when this class loads, which creates the
   * default display if none exists yet, so load this class on the UI thread.
   */
  private static ColorManager instance = null;

  // static system color objects
  public final static Color SYS_BLACK = Display.getDefault().getSystemColor(
      SWT.COLOR_BLACK);

  public final static Color SYS_BLUE = Display.getDefault().getSystemColor(
      SWT.COLOR_BLUE);

  public final static Color SYS_CYAN = Display.getDefault().getSystemColor(
      SWT.COLOR_CYAN);

  public final static Color SYS_GRAY = Display.getDefault().getSystemColor(
      SWT.COLOR_GRAY);

  public final static Color SYS_GREEN = Display.getDefault().getSystemColor(
      SWT.COLOR_GREEN);

  public final static Color SYS_MAGENTA = Display.getDefault().getSystemColor(
      SWT.COLOR_MAGENTA);

  public final static Color SYS_RED = Display.getDefault().getSystemColor(
      SWT.COLOR_RED);

  public final static Color SYS_WHITE = Display.getDefault().getSystemColor(
      SWT.COLOR_WHITE);

  public final static Color SYS_YELLOW = Display.getDefault().getSystemColor(
      SWT.COLOR_YELLOW);

	public final static Color SYS_DARK_BLUE = Display
			.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE);

	public final static Color SYS_DARK_CYAN = Display
			.getDefault().getSystemColor(SWT.COLOR_DARK_CYAN);

  public final static Color SYS_DARK_GRAY = Display.getDefault()
      .getSystemColor(SWT.COLOR_DARK_GRAY);

	public final static Color SYS_DARK_GREEN = Display
			.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN);

	public final static Color SYS_DARK_MAGENTA = Display.getDefault()
			.getSystemColor(SWT.COLOR_DARK_MAGENTA);

	public final static Color SYS_DARK_RED = Display
			.getDefault().getSystemColor(SWT.COLOR_DARK_RED);

	public final static Color SYS_DARK_YELLOW = Display.getDefault()
			.getSystemColor(SWT.COLOR_DARK_YELLOW);

  // local color table
  public Map colorTable = new HashMap(10);

  // private constructor to enforce singleton pattern
  private ColorManager() {
  }

  /**
   * gets a singleton instance of the color wrapper.
   * 
   * @return the singleton instance.
   */
  public static ColorManager create() {
    if (instance == null) {
      instance = new ColorManager();
    }
    return instance;
  }

  /**
   * disposes all allocated Color-objects. Must be called in order to prevent
   * running out of resources. Must be called before ending the application.
   */
  public void dispose() {
    // Only colors created by getColor are disposed. System colors belong to the display and are
    // never placed in the table.
    Iterator iter = colorTable.values().iterator();
    while (iter.hasNext())
      ((Color)iter.next()).dispose();
  }

  /**
   * retrieves the corresponding SWTColor to a RGB value.
   * 
   * @param rgb
   *          the <code>RGB</code> of the searched color.
   * @return a SWT system color, null if this RGB corresponds to no SWT system
   *         color.
   */
  static public Color getSystemColor(RGB rgb) {
    Color color = null;
    // Relies on SWT's constant order and scans every system color from COLOR_WHITE to
    // COLOR_DARK_GRAY. When two system colors share an RGB, the lower constant is returned.
    for (int i = SWT.COLOR_WHITE; i <= SWT.COLOR_DARK_GRAY; i++) {
      color = Display.getDefault().getSystemColor(i);
      if (color.getRGB().equals(rgb))
        return color;
    }
    return null;
  }

  /**
   * retrieves the SWTColor of a RGB value.
   * 
   * @param rgb
   *          RGB value.
   * @return SWTColor of rgb.
   */
  public Color getColor(RGB rgb) {
    Color keyColor = null;
    // RGB compares by its red, green and blue values, so equal RGBs share one cached Color. The
    // table owns that Color until dispose().
    if ((keyColor = (Color)colorTable.get(rgb)) == null) {
      // Display.getCurrent() is only set on the UI thread, so call this from there.
      keyColor = new Color(Display.getCurrent(), rgb);
      colorTable.put(rgb, keyColor);
    }
    return keyColor;
  }

}
