package velsato.editor;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.INode;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Drawer to represent a Net in a Diagram. 
 */
public final class NetDrawer implements INode {
	/**
	 * Logger and resource bundle share one name; getLabel reads the "netdrawer.net" key from this
	 * bundle.
	 */
	private static Log log = LogFactory.getLog("velsato.ise.core.desktop.drawer");
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ise.core.desktop.drawer");

	private DrawingCanvas host;
	/**
	 * Holds only SegmentHit objects; draw and hitTest cast each element to SegmentHit.
	 */
	private List shapes;
	/** 
	 * The largest coordinates of the lines of this net drawer.
	 */
	public Point extent = new Point(0,0);
	public AbstractNet net;

	private Color errorColor = Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_RED);
	private Color normalColor = Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_BLACK);
	private Color selectedColor = Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_BLUE);
	private Color warningColor = Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_GREEN);
	private NetStateMessage lastError;
	private boolean selected = false;
	private boolean warning = false;
	

	/** 
	 * Create a new NetDrawer for the given Net.
	 * @param net to create drawer for
	 * @param host the DrawingCanvas that hosts the drawer
	 */
	public NetDrawer(AbstractNet net, DrawingCanvas host) {
		log.debug("new NetDrawer for "+net);
		this.host = host;
		this.shapes = new ArrayList();
		
		// Registers this drawer as a node of the given net. The net field itself is assigned only
		// in setNet.
		net.addNode(this);
	}

	/**
	 * Add a 'line' to this drawer.
	 * @param start of the line
	 * @param end of the line
	 */
	public final void addLine(Point start, Point end){
		// The extent only grows, taking the largest x and y over all endpoints, each axis on its
		// own. For example, lines (5,40)-(10,2) and (30,1)-(0,0) give an extent of (30,40).
		shapes.add(new SegmentHit(start,end));
		if(start.x > extent.x)
			extent.x = start.x;
		if(start.y > extent.y)
			extent.y = start.y;
		if(end.x > extent.x)
			extent.x = end.x;
		if(end.y > extent.y)
			extent.y = end.y;
	}

	/**
	 * Re-draw on a Graphics Context.
	 * @param gc SWT GC to draw on
	 */
	public final void draw(GC gc) {
		gc.setLineStyle(org.eclipse.swt.SWT.LINE_SOLID);
		// Color priority is error, then warning, then selected, then normal. A message whose
		// hasError() is false does not turn the net red.
		if(lastError != null && lastError.hasError()){
			gc.setForeground(errorColor);
		} else if (warning){
			gc.setForeground(warningColor);
		} else if(selected){
			gc.setForeground(selectedColor);
		} else {
			gc.setForeground(normalColor);
		}
		// Every segment of the net is drawn in the single color chosen above.
		for (java.util.Iterator iter = shapes.iterator(); iter.hasNext();){
			SegmentHit element = (SegmentHit) iter.next();
			element.drawSegment(gc);
		}
	}

	/**
	 * Get the net that this drawer represent.
	 * @return Returns the net.
	 */
	public final AbstractNet getNet() {
		return net;
	}

	/**
	 * Get the label to apply in the IDE.
	 * @return label to apply
	 */
	public final String getLabel() {
		return bundle.getString("netdrawer.net") + " '" + net.getId() + "'";
	}

	/**
	 * Test to see if mouse cursor is hitting one of the segments of this drawer.
	 * @param mouse cursor to test
	 * @return true if hit
	 */
	public final boolean hitTest(Point mouse) {
		// Returns on the first segment within reach, so the order of the segments does not change
		// the result.
		for (java.util.Iterator iter = shapes.iterator(); iter.hasNext();){
			SegmentHit element = (SegmentHit) iter.next();
				if(element.isNear(mouse)){
					return true;
				}
		}
		return false;
	}
	
	/**
	 * One straight line of the net, used both for painting and for hit testing.
	 */
	private static final class SegmentHit {
		private Point start;
		private Point end;
		
		SegmentHit(Point start, Point end){
			this.start = start;
			this.end = end;
		}
		
		/**
		 * Near means a perpendicular distance below 2 pixels, with the mouse strictly between the
		 * two endpoints. A zero-length segment, or a mouse exactly on the start point, divides 0
		 * by 0.0. The NaN this gives fails every comparison, so the result is false.
		 */
		public final boolean isNear(Point mouse){
			int dxAll = end.x-start.x;
			int dyAll = end.y-start.y;
			double length = Math.sqrt(dxAll * dxAll + dyAll * dyAll);
			double dxAllNorm = dxAll / length;
			double dyAllNorm = dyAll / length;
			
			int dx = mouse.x-start.x;
			int dy = mouse.y-start.y;
			double mlength = Math.sqrt(dx * dx + dy * dy);
			double dxNorm = dx / mlength;
			double dyNorm = dy / mlength;
			
			int dxFinish = end.x - mouse.x;
			int dyFinish = end.y - mouse.y;
			
			double dotProduct = dxAllNorm*dxNorm + dyAllNorm*dyNorm;
			// The first test rejects points behind the start and the second rejects points past
			// the end.
			if(dotProduct > 0.0 && dxAll*dxFinish + dyAll*dyFinish > 0){
				// These are the coordinates of the mouse vector projected onto the segment. For
				// segment (0,0)-(10,0) and mouse (5,1), the projection is (5,0), so mx=0, my=-1
				// and diff=1, which is a hit.
				double distance = (dxAllNorm * dotProduct) * mlength;
				double mx =  distance - dx;
				double my =  (dyAllNorm * dotProduct) * mlength - dy;
				double diff = Math.sqrt(mx*mx + my*my);
				if(diff < 2.0){
					return true;
				}
			}
			return false;
		}
		
		public final void drawSegment(GC gc) {
			gc.drawLine(start.x,start.y,end.x,end.y);
		}
	}

	/**
	 * @see INode#receiveError(NetStateMessage)
	 */
	public final void receiveError(NetStateMessage message) {
		log.warn(this + " error: " + message);
		this.lastError = message;
		Severity severity = null;
		
		// States 0 and 1 map to ERROR, 2 to ALERT and 3 to WARNING. Any other state maps to ALERT.
		switch (lastError.getState()) {
			case 0:
				severity = Severity.ERROR;
				break;
			case 1:
				severity = Severity.ERROR;
				break;
			case 2:
				severity = Severity.ALERT;
				break;
			case 3:
				severity = Severity.WARNING;
				break;
			default:
				severity = Severity.ALERT;
		}
		
		LogEvent event = new LogEvent(lastError.getMessage(),lastError.getSource(),severity,lastError.getTimestamp(),lastError.getReason());
		ListenerRegistry.getInstance().add(event);

		// The repaint is asynchronous so that draw picks up the error color.
		host.refreshAsync();
	}

	/**
	 * set to a clean status. Delete all error and reset the color.
	 */
	public final void reset() {
		// Unlike setSelected, this does not request a repaint; the caller has to refresh the
		// canvas.
		this.selected = false;
		this.warning = false;
		lastError = null;
	}

	/* (non-Javadoc)
	 * @see velsato.ise.framework.net.INode#setNet(AbstractNet)
	 */
	public final void setNet(AbstractNet net){
		this.net = net;
	}

	/**
	 * Mark this NetDrawer as selected linked part of the model
	 * @param selected
	 */
	public final void setSelected(boolean selected) {
		this.selected = selected;
		host.refreshAsync();
	}

	@Override
	public final String toString() {
		return "NetDrawer of "+net;
	}
	
}
