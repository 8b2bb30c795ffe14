package velsato.util.display;

import velsato.tools.PictureEdit.ItemContainer;

/**
 * Where and how the shapes are drawn is up to each implementation.
 */
public interface IGraphicsDrawer
{

  /**
   * Draws the shapes of the given container.
   */
  void draw( ItemContainer top );
}
