/*
 * Computes how far a component's drawn interface extends from its origin, once connector shapes
 * sticking out beyond the body are included. computeBounds handles null input and defaults the
 * transformation, then computeInterfaceBounds starts from the body rectangle, places each known
 * connector on a side according to its alignment combined with the outer transformation, and
 * widens the box by the point each connector's Drawable reports.
 */
package velsato.editor;

import velsato.ide.FloatRect;
import java.util.Iterator;
import java.util.List;

import velsato.util.FloatPoint;
import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.Interface;
import velsato.util.component.Transformation;

/**
 * Calculate interface bounds relative to component origin
 */
public final class ConnectorBoundsCalculator {

  /**
   * A null component, or one without an interface, yields (0, 0). A null transformation is
   * replaced by a fresh default Transformation.
   */
  public final FloatPoint computeBounds(Component component,
                                        Transformation transformation) {
    FloatPoint bounds = new FloatPoint(0.0f, 0.0f);

    if (component == null)
      return bounds;

    if (transformation == null)
      transformation = new Transformation();

    if (component.hasInterface()) {
      Interface iface = component.getInterface();
      bounds = computeInterfaceBounds(iface, transformation);
    }

    return bounds;
  }

  private static FloatPoint computeInterfaceBounds(Interface iface,
                                                 Transformation transformation) {

    // The box starts at the origin, so the result always covers (0, 0). Connectors reaching left
    // or above extend the minimums below zero.
    FloatRect boundingBox = new FloatRect(0.0f, 0.0f, 0.0f, 0.0f);

    float width, height;

    // transformations 1 and 3 swap width and height
    if (transformation.hasTransformation(1) ||
        transformation.hasTransformation(3)) {
      width = iface.getHeight();
      height = iface.getWidth();
    }
    else {
      width = iface.getWidth();
      height = iface.getHeight();
    }

    boundingBox.maxX = width;
    boundingBox.maxY = height;

    // process connector list
    if (iface.hasConnectorList()) {
      List connectorList = iface.getConnectorList();
      Iterator connectorIterator = connectorList.iterator();
      while (connectorIterator.hasNext()) {

        IfConnector c = (IfConnector)connectorIterator.next();

        // get shape mapping
        Drawable d = (Drawable)TypeRegistry.registry.get(c.getShape());

        // unknown shape - skipp this item
        if (d == null)
          continue;

        FloatPoint p = new FloatPoint(0.0f, 0.0f);
        Transformation transformation1 = new Transformation();
        // pos is an offset from the side's centre, and it is converted here to a distance from one
        // end. The half sizes use the untransformed width and height, since the alignment is given
        // in the component's own frame.
        float pos = c.getPos();

        float halfInterfaceWidth = iface.getWidth()/2.0f;
        float halfInterfaceHeight = iface.getHeight()/2.0f;

        // the connector alignment selects the base transformation
        switch (c.getAlign()) {
          case 0:
            transformation1.transformation = 0;
            // For example, on a 40-wide interface a top connector at pos -5 becomes 15, which
            // gives point (15, 0) under the identity transformation.
            pos = pos + halfInterfaceWidth;
            break;
          case 1:
            transformation1.transformation = 1;
            pos = pos + halfInterfaceHeight;
            break;
          case 2:
            transformation1.transformation = 2;
            // The bottom and left sides count from the opposite end, so the sign flips. On a
            // 40-wide interface, pos 5 becomes 15.
            pos = halfInterfaceWidth - pos;
            break;
          case 3:
            transformation1.transformation = 3;
            pos = halfInterfaceHeight - pos;
        }

        // The connector's side orientation is combined with the component's transformation, and
        // the combined value picks the side below.
        transformation1.applyTransformation(transformation);

        // Cases 4 to 7 use the same sides as 0, 1, 2 and 3, with pos counted from the opposite
        // end.
        switch (transformation1.transformation) {
          case 0:
            p.x = pos;
            p.y = 0.0f;
            break;
          case 1:
            p.x = width;
            p.y = pos;
            break;
          case 2:
            p.x = width - pos;
            p.y = height;
            break;
          case 3:
            p.x = 0.0f;
            p.y = height - pos;
            break;
          case 4:
            p.x = width - pos;
            p.y = 0.0f;
            break;
          case 5:
            p.x = width;
            p.y = height - pos;
            break;
          case 6:
            p.x = pos;
            p.y = height;
            break;
          case 7:
            p.x = 0.0f;
            p.y = pos;
        }

        // The Drawable places the connector shape at p and returns its far point, and only that
        // point widens the box.
        FloatPoint p1 = d.setPosition(c.getName(),
                                      c.getLength(),
                                      p,
                                      transformation1);
        boundingBox.minX = Math.min(boundingBox.minX, p1.x);
        boundingBox.minY = Math.min(boundingBox.minY, p1.y);
        boundingBox.maxX = Math.max(boundingBox.maxX, p1.x);
        boundingBox.maxY = Math.max(boundingBox.maxY, p1.y);
      }
    }

    return boundingBox.getSize();
  }
}
