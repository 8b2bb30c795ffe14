package velsato.ide;

import java.util.List;

import velsato.util.FloatPoint;
import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.Interface;
import velsato.util.component.Transformation;
import velsato.util.drawing.Drawing;
import velsato.util.library.entry.Entry;

import org.eclipse.swt.graphics.GC;

/**
 * Keeps one render state across calls; each drawing overwrites its origin, scale and
 * transformation.
 */
public final class ComponentRenderer {

  /**
   * Renderer für die Drawings der Components.
   */
  private RenderState state = new RenderState();


  /**
   * Zeichne ein Component mit normalen Optionen.
   *
   * @param gc Graphicsobjekt, das die Grafik ausgibt
   * @param comp Component, das gezeichnet werden soll
   * @param pos Position
   * @param factor Skalierfaktor
   * @param trans Transformation
   */
  public final void draw(GC gc, Component comp, FloatPoint pos, float factor, Transformation trans) {
    // Flag 0 draws both the drawing and the interface.
    draw(gc, comp, pos, factor, trans, 0);
  }


  /**
   * Zeichne ein Component mit bestimmten Zeichen-Optionen.
   *
   * @param gc Graphicsobjekt, das die Grafik ausgibt
   * @param comp Component, das gezeichnet werden soll
   * @param pos Position
   * @param factor Skalierfaktor
   * @param trans Winkel inkl. Spiegelung
   * @param state Bit 2: Drawing nicht zeichnen, Bit 1: Interface nicht zeichnen
   */
  private void draw(GC gc, Component comp, FloatPoint pos, float factor, Transformation trans, int state) {
    // Missing arguments get defaults: the origin for the position, scale 1 for a factor near zero,
    // and a fresh Transformation.
    if (gc == null || comp == null)
      return;
    if (pos == null)
      pos = new FloatPoint(0.0f, 0.0f);
    if (FloatEquality.approxEquals(factor, 0f))
      factor = 1.0f;
    if (trans == null)
      trans = new Transformation();


    // Here state is the int flag; this.state is the shared render state.
    if (comp.hasDrawing() && (state & 2) == 0) {
      Drawing draw = comp.getDrawing();
      Entry entry = comp.getEntry();
      // Without an entry, the path from the previously drawn component stays set.
      if (entry != null)
        this.state.entryPath = entry.getAbsolutePath();
      this.state.origin = pos;
      this.state.scale = factor;
      this.state.transformation = trans;
      this.state.draw(gc, draw);
    }
    if (comp.hasInterface() && (state & 1) == 0)
      drawInterface(gc, comp.getInterface(), pos, factor, trans);
  }


  /**
   * Zeichnet ein Interface, also Pins und Namen.
   *
   * @param gc Graphicsobjekt, das die Grafik ausgibt
   * @param iface Interface, das gezeichnet werden soll
   * @param pos Position
   * @param factor Skalierfaktor
   * @param trans Transformation
   */
  private static void drawInterface(GC gc, Interface iface, FloatPoint pos, float factor, Transformation trans) {

    float width, height, halfw, halfh, x, y;

    // Bei Transformation 1 oder 3 sind Breite und Höhe vertauscht
    if (trans.hasTransformation(1) || trans.hasTransformation(3)) {
      width = iface.getHeight();
      height = iface.getWidth();
    }
    else {
      width = iface.getWidth();
      height = iface.getHeight();
    }

    halfw = width / 2.0f;
    halfh = height / 2.0f;

    // Top-left corner from the centre: centre (10, 10) with width 4 and height 2 gives (8, 9).
    x = pos.x - halfw;
    y = pos.y - halfh;

    // falls das If ein Array von Pins besitzt ...
    if (iface.hasConnectorList()) {
      // ... wird über alle Pins iteriert ...
      for (IfConnector k : (List<IfConnector>) iface.getConnectorList()) {
        // ... und deren Namen mit dem passenden Prozessor gezeichnet.
        TextLayout proc = (TextLayout) ProcessorRegistry.processors.get(k.getShape());
        // Pins whose shape has no registered processor are not drawn.
        if (proc != null) {
          FloatPoint p = new FloatPoint(0.0f, 0.0f);
          Transformation tran = new Transformation();
          float pin = k.getPos();
          // Half sizes of the untransformed interface, not the swapped ones above.
          float relw = iface.getWidth() / 2.0f;
          float relh = iface.getHeight() / 2.0f;
            
          // Transformation je nach Seite des Pins setzen und Position
          // relativ zur Mitte umrechnen.
          switch (k.getAlign()) {
            case 0 : 
              tran.transformation = 0;
              pin += relw;
              break;
            case 1 : 
              tran.transformation = 1;
              pin += relh;
              break;
            case 2 : 
              tran.transformation = 2;
              pin = relw - pin;
              break;
            case 3 : 
              tran.transformation = 3;
              pin = relh - pin;
              break;
          }

          tran.applyTransformation(trans);
          // Position des Pins je nach resultierender Transformation
          switch (tran.transformation) {
            case 0 : 
              p.x = x + pin;
              p.y = y;
              break;
            case 1 : 
              p.x = x + width;
              p.y = y + pin;
              break;
            case 2 : 
              p.x = x + width - pin;
              p.y = y + height;
              break;
            case 3 : 
              p.x = x;
              p.y = y + height - pin;
              break;
            case 4 : 
              p.x = x + width - pin;
              p.y = y;
              break;
            case 5 : 
              p.x = x + width;
              p.y = y + height - pin;
              break;
            case 6 : 
              p.x = x + pin;
              p.y = y + height;
              break;
            case 7 : 
              p.x = x;
              p.y = y + pin;
              break;
          }

          proc.layout(gc, k.getName(), k.getLength(), p, factor, tran, false, 0);
        }
      }
    }
  }

} // end of class
