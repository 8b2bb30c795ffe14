/*
 * Single callback that draws a given GraphicsElement.
 */
package velsato.util.display;

import velsato.tools.MelodyEdit.GraphicsElement;

public interface IGraphicsDrawer {
  
   public void draw (GraphicsElement graphics);

}
