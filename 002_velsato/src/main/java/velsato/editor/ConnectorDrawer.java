/*
 * Draws one connector of a desktop component as a short thick stub on the component's edge, and
 * answers hit tests and state changes for it. The constructor fixes both end points once from the
 * component's location and size, so they do not follow later moves or resizes. draw picks a color
 * from the error, active and highlighted state. contains tests whether a point lies near the stub.
 * receiveError and setHighlighted change state and ask the owning collection to refresh, while
 * reset clears state without a refresh.
 */
package velsato.editor;

import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.Connector;
import velsato.ise.framework.net.INode;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public final class ConnectorDrawer
    implements INode
{

    /**
     * side picks the edge (0 left, 1 right, 2 top, 3 bottom) and j shifts the stub along that edge
     * from its middle; innerPoint lies on the edge and outerPoint 10 pixels outside it. Example: a
     * node at (100,50) of size (40,20) with side 1 and j 0 gives inner (140,60) and outer
     * (150,60).
     */
    public ConnectorDrawer(Connector connector, AbstractDesktopComponent manageable, int i, int j, ComponentCollection componentcollection)
    {
        errorColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
        selectedColor = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
        activeColor = Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
        highlighted = false;
        active = false;
        log.debug((new StringBuilder("new ConnectorDrawer for ")).append(connector).toString());
        side = i;
        node = manageable;
        owner = componentcollection;
        this.connector = connector;
        int k = node.getLocation().x;
        int l = node.getLocation().y;
        int i1 = node.getSize().x;
        int j1 = node.getSize().y;
        switch(side)
        {
        case 0: 
            outerPoint = new Point((k - 10) + 0, l + j1 / 2 + j);
            innerPoint = new Point(k + 0, l + j1 / 2 + j);
            break;

        case 1: 
            outerPoint = new Point((k + i1 + 10) - 0, l + j1 / 2 + j);
            innerPoint = new Point((k + i1) - 0, l + j1 / 2 + j);
            break;

        case 2: 
            outerPoint = new Point(k + i1 / 2 + j, (l - 10) + 0);
            innerPoint = new Point(k + i1 / 2 + j, l + 0);
            break;

        case 3: 
            outerPoint = new Point(k + i1 / 2 + j, (l + j1 + 10) - 0);
            innerPoint = new Point(k + i1 / 2 + j, (l + j1) - 0);
            break;

        // Any other side value becomes the top edge, but here j is measured from the left corner,
        // not from the middle.
        default:
            side = 2;
            outerPoint = new Point(k + j, (l - 10) + 0);
            innerPoint = new Point(k + j, l + 0);
            break;
        }
    }

    public final void draw(GC gc)
    {
        gc.setLineStyle(1);
        gc.setLineWidth(3);
        // Color priority: an error with hasError() true wins over active, active wins over
        // highlighted, and highlighted wins over normal black.
        if(errorMessage != null && errorMessage.hasError())
            gc.setForeground(errorColor);
        else
        if(active)
            gc.setForeground(activeColor);
        else
        if(highlighted)
            gc.setForeground(selectedColor);
        else
            gc.setForeground(normalColor);
        gc.drawLine(innerPoint.x, innerPoint.y, outerPoint.x, outerPoint.y);
    }

    public final AbstractNet getNet()
    {
        return net;
    }

    public final String describe()
    {
        String s = resources.getString("connectordrawer.connector");
        // Builds the text label 'id', then a newline, "@ " and the connector's connectable.
        String s1 = (new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(s)).append(" '").toString())).append(connector.getId()).toString()))).append("'\n@ ").toString();
        s1 = (new StringBuilder(String.valueOf(s1))).append(connector.getConnectable()).toString();
        return s1;
    }

    public final boolean contains(Point point)
    {
        return isPointNearSegment(innerPoint, outerPoint, point);
    }

    // true if point2 lies within 4 pixels of the segment from point to point1
    private static boolean isPointNearSegment(Point point, Point point1, Point point2)
    {
        // d2,d3 is the segment's unit direction and d4,d5 the unit direction from its start to
        // point2, so d6 is their cosine; d1 is then reused as the distance to point2, which makes
        // d6*d1 the projection length.
        boolean flag = false;
        int i = point1.x - point.x;
        int k = point1.y - point.y;
        double d1 = Math.sqrt(i * i + k * k);
        double d2 = (double)i / d1;
        double d3 = (double)k / d1;
        int i1 = point2.x - point.x;
        int k1 = point2.y - point.y;
        d1 = Math.sqrt(i1 * i1 + k1 * k1);
        double d4 = (double)i1 / d1;
        double d5 = (double)k1 / d1;
        int l1 = point1.x - point2.x;
        int i2 = point1.y - point2.y;
        double d6 = d2 * d4 + d3 * d5;
        // d6 > 0 rejects points behind the start, and the dot product with point1 - point2 rejects
        // points past the end. A zero-length segment, or point2 equal to the start, gives NaN,
        // which fails d6 > 0 and returns false.
        if(d6 > 0.0D && i * l1 + k * i2 > 0)
        {
            // d7,d8 is the perpendicular offset to the segment. Example: segment (0,0)-(10,0) and
            // point (5,3) give d6≈0.857, d1≈5.83, offset (0,-3) and distance 3, which is under 4,
            // so true.
            double d7 = d2 * d6 * d1 - (double)i1;
            double d8 = d3 * d6 * d1 - (double)k1;
            double d9 = Math.sqrt(d7 * d7 + d8 * d8);
            if(d9 < 4D)
                flag = true;
        }
        return flag;
    }

    public final void receiveError(NetStateMessage stateMessage)
    {
        log.warn((new StringBuilder(String.valueOf(this))).append(" error: ").append(stateMessage).toString());
        errorMessage = stateMessage;
        owner.refresh();
    }

    public final void reset()
    {
        // Unlike setHighlighted and receiveError, this does not refresh the owner, so the caller
        // must redraw to show the cleared state.
        active = false;
        highlighted = false;
        errorMessage = null;
    }

    public final void setNet(AbstractNet anet)
    {
        net = anet;
    }

    public final void setHighlighted(boolean flag)
    {
        highlighted = flag;
        owner.refresh();
    }

    public final String toString()
    {
        return (new StringBuilder("ConnectorDrawer of ")).append(connector).toString();
    }

    private static final ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.ise.core.desktop.drawer");
    private static Log log = LogFactory.getLog("velsato.ise.core.desktop.drawer");
    private Color normalColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
    private Color errorColor;
    private Color selectedColor;
    private Color activeColor;
    private int side;
    private AbstractDesktopComponent node;
    private ComponentCollection owner;
    public Connector connector;
    public Point outerPoint;
    private NetStateMessage errorMessage;
    private Point innerPoint;
    /**
     * Null until setNet is called.
     */
    private AbstractNet net;
    private boolean highlighted;
    private boolean active;



}
