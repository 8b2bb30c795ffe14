package velsato.tools.MelodyEdit;

import java.awt.Color;

/**
 * Notified with the new Color each time a color changes.
 */
public interface ColorListener {

  // Called when the color changes
  public void onColorChanged(Color color);

}
