package velsato.editor;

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
 * Lets a <code>Component</code> draw itself on a <code>GC</code>. The
 * rendering is done with the help of <code>DrawingPainter</code>.
 */
public final class ComponentRenderer {

    // The drawing painter used to draw the drawing of a component
    private DrawingPainter state = new DrawingPainter();

    /**
     * Draws the <code>Component</code> on the GC.
     * 
     * @param gc the GC
     * @param component the component to be drawn
     * @param pos the position of the component on the GC
     * @param zoom the zoom scale
     * @param rotation the rotation until now
     */
    public final void draw(final GC gc, final Component component,
            final FloatPoint pos, final float zoom,
            final Transformation rotation) {
        // Flags 0 draw both the drawing and the interface.
        drawComponent(gc, component, pos, zoom, rotation, 0);
    }

    /**
     * Draws the <code>Component</code> on the GC.
     * 
     * @param gc the GC
     * @param component the component to be drawn
     * @param pos the position of the component on the GC
     * @param zoom the zoom scale
     * @param rotation the rotation until now
     * @param flags the drawing flags (bit 2 skips the drawing, bit 1 skips
     *            the interface)
     */
    private void drawComponent(final GC gc, final Component component,
            FloatPoint pos, float zoom, Transformation rotation, final int flags) {
        // Nothing is drawn without a GC or a component; the other null arguments get defaults
        // below.
        if (gc == null || component == null) {
            return;
        }
        // adjust parameters
        if (pos == null) {
            pos = new FloatPoint(0, 0);
        }
        // A zoom of about zero would shrink everything to a point, so it falls back to 1.
        if (FloatUtil.approxEquals(zoom, 0)) {
            zoom = 1;
        }
        if (rotation == null) {
            rotation = new Transformation();
        }
        // draw the drawing
        if (component.hasDrawing() && (flags & 2) == 0) {
            // get the drawing
            Drawing drawing = component.getDrawing();
            Entry entry = component.getEntry();
            if (entry != null) {
                // set the base folder of the painter to the absolute path
                // of the entry
                this.state.baseDirectory = entry.getAbsolutePath();
            } else {
                this.state.baseDirectory = null;
            }
            // copy rendering parameters to the drawing painter
            this.state.offset = pos;
            // One painter is reused for every component; each call overwrites these fields before
            // rendering.
            this.state.scale = zoom;
            this.state.transformation = rotation;
            this.state.render(gc, drawing);
        }
        // draw the interface
        if (component.hasInterface() && (flags & 1) == 0) {
            drawInterface(gc, component.getInterface(), pos, zoom, rotation);
        }
    }

    /**
     * Draws the Interface of a Component.
     * 
     * @param gc the GC
     * @param iface the interface
     * @param pos the position of the <code>Component</code> on the GC
     * @param zoom the zoom scale
     * @param rotation the rotation until now
     */
    private static void drawInterface(final GC gc, final Interface iface,
            final FloatPoint pos, final float zoom,
            final Transformation rotation) {
        // get the size of the interface, swapped when rotated by 90 or 270
        // degrees
        float w, h;
        if (rotation.hasTransformation(1)
                || rotation.hasTransformation(3)) {
            w = iface.getHeight();
            h = iface.getWidth();
        } else {
            w = iface.getWidth();
            h = iface.getHeight();
        }
        // get the position so that the center of the interface is at the
        // given position
        float px = pos.x - w / 2;
        // Example: a 20 x 10 interface at (50, 50), unrotated, has its top-left corner at (40,
        // 45).
        float py = pos.y - h / 2;
        // draw the connectors
        if (iface.hasConnectorList()) {
            // Raw list cast: every element must be an IfConnector, or the loop throws
            // ClassCastException.
            for (IfConnector connector : (List<IfConnector>) iface.getConnectorList()) {
                // Connectors whose shape has no registered Drawable are skipped.
                Drawable d = (Drawable) TypeRegistry.registry.get(connector.getShape());
                if (d == null) {
                    continue;
                }
                // convert the position to the position on the drawing
                FloatPoint ctpos = new FloatPoint(0, 0);
                // compute the rotated position
                Transformation t = new Transformation();
                // After the switch below, ctxy is the distance from the start corner of the
                // connector's side. Width 20 and pos -4 on side 0 give 6; sides 2 and 3 run the
                // other way, hence wh - ctxy. Any other align leaves pos and a new Transformation
                // unchanged.
                float ctxy = connector.getPos();
                float wh = iface.getWidth() / 2;
                float hh = iface.getHeight() / 2;
                // orientation from the side of the interface the connector
                // is aligned to
                switch (connector.getAlign()) {
                case 0:
                    t.transformation = 0;
                    ctxy += wh;
                    break;
                case 1:
                    t.transformation = 1;
                    ctxy += hh;
                    break;
                case 2:
                    t.transformation = 2;
                    ctxy = wh - ctxy;
                    break;
                case 3:
                    t.transformation = 3;
                    ctxy = hh - ctxy;
                    break;
                default:
                    break;
                }
                // The side orientation is combined with the component rotation, and the result,
                // not align, picks the final side.
                t.applyTransformation(rotation);
                // place the connector according to its final orientation
                switch (t.transformation) {
                // Cases 0-3 place on top, right, bottom and left, each counted from its clockwise
                // start; 4-7 use the same sides with ctxy counted from the opposite end.
                case 0:
                    ctpos.x = px + ctxy;
                    ctpos.y = py;
                    break;
                case 1:
                    ctpos.x = px + w;
                    ctpos.y = py + ctxy;
                    break;
                case 2:
                    ctpos.x = px + w - ctxy;
                    ctpos.y = py + h;
                    break;
                case 3:
                    ctpos.x = px;
                    ctpos.y = py + h - ctxy;
                    break;
                case 4:
                    ctpos.x = px + w - ctxy;
                    ctpos.y = py;
                    break;
                case 5:
                    ctpos.x = px + w;
                    ctpos.y = py + h - ctxy;
                    break;
                case 6:
                    ctpos.x = px + ctxy;
                    ctpos.y = py + h;
                    break;
                case 7:
                    ctpos.x = px;
                    ctpos.y = py + ctxy;
                    break;
                default:
                    break;
                }
                // draw the connector
                d.init(gc, connector.getName(), connector.getLength(), ctpos,
                        zoom, t, false, 0);
            }
        }
    }
}
