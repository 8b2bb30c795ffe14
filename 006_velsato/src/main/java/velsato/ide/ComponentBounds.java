/*
 * Computes the size of the area a component's interface takes up once its connector labels are
 * placed, for a given orientation. getAnchorPoint handles null input and supplies a default
 * Transformation. computeBounds then starts from the interface rectangle and puts each connector
 * on an edge. It asks the TextLayout registered for that connector's shape where the label lands,
 * and widens the rectangle to include that point.
 */
package velsato.ide;

import java.util.Iterator;

import velsato.util.FloatPoint;
import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.Interface;
import velsato.util.component.Transformation;

public final class ComponentBounds
{
  public final FloatPoint getAnchorPoint(Component component, Transformation transformation)
  {
    // A null component, or one without an interface, yields (0, 0).
    FloatPoint anchorPoint = new FloatPoint(0.0F, 0.0F);

    if ((component != null) && (component.hasInterface())) {
      if (transformation == null)
        transformation = new Transformation();
      anchorPoint = computeBounds(component.getInterface(), transformation);
    }

    return anchorPoint;
  }

  private static FloatPoint computeBounds(Interface iface, Transformation transformation)
  {
    FloatRect bounds = new FloatRect(0.0F, 0.0F, 0.0F, 0.0F);

    float width = 0.0F;
    float height = 0.0F;
    // Transformations 1 and 3 exchange width and height, so the starting rectangle uses the
    // interface's sides swapped.
    if ((transformation.hasTransformation(1)) || (transformation.hasTransformation(3)))
    {
      width = iface.getHeight();
      height = iface.getWidth();
    }
    else
    {
      width = iface.getWidth();
      height = iface.getHeight();
    }
    bounds.maxX = width;
    bounds.maxY = height;

    if (iface.hasConnectorList()) {
      Iterator iter = iface.getConnectorList().iterator();
      while (iter.hasNext()) {
        IfConnector connector = (IfConnector)iter.next();
        // A connector whose shape has no TextLayout in the registry adds nothing to the bounds.
        TextLayout textLayout = (TextLayout)ProcessorRegistry.processors.get(connector.getShape());

        if (textLayout == null)
          continue;
        FloatPoint anchor = new FloatPoint(0.0F, 0.0F);

        Transformation t = new Transformation();
        float position = connector.getPos();
        // Half sizes come from the unswapped interface, so position is measured along the
        // connector's own side before the outer transformation is applied. For align 0, pos 5 and
        // width 20 it becomes 10 + 5 = 15; align 2 gives 10 - 5 = 5.
        float halfWidth = iface.getWidth() / 2.0F;
        float halfHeight = iface.getHeight() / 2.0F;
        switch (connector.getAlign()) {
        case 0:
          t.transformation = 0;
          position += halfWidth;
          break;
        case 1:
          t.transformation = 1;
          position += halfHeight;
          break;
        case 2:
          t.transformation = 2;
          position = halfWidth - position;
          break;
        case 3:
          t.transformation = 3;
          position = halfHeight - position;
        }

        // Any other align value leaves t as constructed and position unadjusted. The combined
        // value picks the edge: 0 to 3 give the y = 0, x = width, y = height and x = 0 edges, and
        // 4 to 7 give the same edges measured from the opposite end.
        t.applyTransformation(transformation);
        switch (t.transformation)
        {
        case 0:
          anchor.x = position;
          anchor.y = 0.0F;
          break;
        case 1:
          anchor.x = width;
          anchor.y = position;
          break;
        case 2:
          anchor.x = (width - position);
          anchor.y = height;
          break;
        case 3:
          anchor.x = 0.0F;
          anchor.y = (height - position);
          break;
        case 4:
          anchor.x = (width - position);
          anchor.y = 0.0F;
          break;
        case 5:
          anchor.x = width;
          anchor.y = (height - position);
          break;
        case 6:
          anchor.x = position;
          anchor.y = height;
          break;
        case 7:
          anchor.x = 0.0F;
          anchor.y = position;
        }

        FloatPoint point = textLayout.layoutPoint(connector.getName(), connector.getLength(), anchor, t);

        // minX and minY go below zero when a label lands left of or above the interface, while the
        // max values never drop below the starting width and height.
        bounds.minX = Math.min(bounds.minX, point.x);
        bounds.minY = Math.min(bounds.minY, point.y);
        bounds.maxX = Math.max(bounds.maxX, point.x);
        bounds.maxY = Math.max(bounds.maxY, point.y);
      }
    }

    return bounds.getSize();
  }
}
