package velsato.editor;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.Connector;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.util.drawing.Drawing;
import velsato.util.drawing.FloatRectangle;
import velsato.util.drawing.OutboundVisitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Draws the grid, the drawing, the nets and the interaction layer into an off-screen image, then
 * copies that image to the canvas on paint.
 */
public final class DrawingCanvas
{

	private static ImageLoader imageLoader = ImageLoaderFactory
			.getImageLoader("velsato.ise.core.desktop");

	/**
	 * System colours and the system cursor belong to the display, so the dispose listener leaves
	 * them alone.
	 */
	private Color backgroundColor = Display.getDefault().getSystemColor(
			SWT.COLOR_WHITE);

	private Color gridColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);

	private Image buffer;
	private GC bufferGc;

	public Composite canvas;
	private Cursor defaultCursor = Display.getDefault().getSystemCursor(
			SWT.CURSOR_ARROW);
	/**
	 * These two cursors are created here, so the dispose listener must free them. The hotspots are
	 * (0,0) for the probe cursor and (4,0) for the hand cursor.
	 */
	private Cursor probeCursor = new Cursor(Display.getDefault(), imageLoader
			.getImageDescriptor("cursor_probe.gif").getImageData(), 0, 0);
	private Cursor handCursor = new Cursor(Display.getDefault(), imageLoader
			.getImageDescriptor("cursor_probe_hand.gif").getImageData(),
			4, 0);

	private ConnectorDrawer hoveredItem = null;
	private NetDrawer selectedItem = null;

	public Map items;
	public Drawing drawing;
	public Point scrollOffset;

	private ScrolledComposite scrollPane;

	private int horizontalScroll;
	private int verticalScroll;

	private ComponentCollection interactionHandler;

	private ProbeManager controller;

	public SimulationDesktop host;

	public DrawingCanvas(SimulationDesktop host, Composite composite)
	{
		initialize(composite);
		this.host = host;
	}

	private void initialize(Composite composite)
	{
		// A 1x1 placeholder lets the paint listener draw something before the first resize builds
		// a buffer of real size.
		buffer = new Image(Display.getDefault(), 1, 1);
		bufferGc = new GC(buffer);

		scrollPane = new ScrolledComposite(composite, SWT.H_SCROLL
				| SWT.V_SCROLL);
		// NO_BACKGROUND skips the background erase, because the buffer already covers the whole
		// canvas.
		this.canvas = new Composite(scrollPane, SWT.BORDER
				| SWT.NO_BACKGROUND);
		scrollPane.setContent(this.canvas);

		this.canvas.setBackground(backgroundColor);
		this.canvas.setSize(10, 10);

		scrollPane.setExpandHorizontal(true);
		scrollPane.setExpandVertical(true);

		this.canvas.addPaintListener(new PaintListener() {
			public final void paintControl(PaintEvent event)
			{
				if (buffer != null && !buffer.isDisposed())
				{
					event.gc.drawImage(buffer, 0, 0);
				}
			}
		});

		// Resizing the scroll pane moves content under the probes, so they are stopped.
		scrollPane.addListener(SWT.Resize, new Listener()
		{
			public final void handleEvent(Event event)
			{
				if (controller != null)
				{
					controller.stopProbes();
				}
			}
		});

		// The buffer is sized to the client area, so it has to be rebuilt on every resize.
		canvas.addListener(SWT.Resize, new Listener() {
			public final void handleEvent(Event e)
			{
				redrawBuffer();
				if (controller != null)
				{
					controller.stopProbes();
				}
			}
		});

		canvas.addMouseMoveListener(new MouseMoveListener() {
			public final void mouseMove(MouseEvent event)
			{
				handleHover(event.x, event.y);
			}
		});

		canvas.addMouseListener(new MouseAdapter() {
			public final void mouseDown(MouseEvent e)
			{
				Probe p = null;

				// A probe is only created on a left click in probe mode. A selected net takes
				// precedence over a hovered connector.
				if ((e.button == 1) && (controller != null)
						&& controller.isProbeMode())
				{
					if (selectedItem != null)
					{
						p = controller.createProbe(selectedItem.net, -1, -1,
								e.x, e.y);
					} else if (hoveredItem != null)
					{
						Connector conn = hoveredItem.connector;
						p = controller.createProbe(conn, -1, -1, e.x, e.y);
					}
				}

				if (p != null)
				{
					controller.addProbe(p);
				}
			}
		});

		// Only resources created by this class are freed here. Each is checked first because
		// bufferGc is already disposed after every redraw.
		canvas.addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(DisposeEvent e)
			{
				if (bufferGc != null && !bufferGc.isDisposed())
				{
					bufferGc.dispose();
				}
				if (buffer != null && !buffer.isDisposed())
				{
					buffer.dispose();
				}
				if (probeCursor != null && !probeCursor.isDisposed())
				{
					probeCursor.dispose();
				}
				if (handCursor != null && !handCursor.isDisposed())
				{
					handCursor.dispose();
				}
			}
		});

		canvas.getShell().addControlListener(
				new ShellMoveListener(this, canvas));

		ScrollBar horizontalBar = scrollPane.getHorizontalBar();
		horizontalScroll = horizontalBar.getSelection();
		horizontalBar.addSelectionListener(
				new HorizontalScrollListener(this, horizontalBar));

		ScrollBar verticalBar = scrollPane.getVerticalBar();
		verticalScroll = verticalBar.getSelection();
		verticalBar.addSelectionListener(
				new VerticalScrollListener(this, verticalBar));
	}

	private void drawGrid(GC gc)
	{
		gc.setForeground(gridColor);
		gc.setLineStyle(SWT.LINE_DOT);

		// Dotted grid with a spacing of 20 px, e.g. lines at 0, 20 and 40 on a 50 px wide canvas.
		for (int col = 0; col < canvas.getSize().x; col += 20)
		{
			gc.drawLine(col, 0, col, canvas.getSize().y);
		}
		for (int row = 0; row < canvas.getSize().y; row += 20)
		{
			gc.drawLine(0, row, canvas.getSize().x, row);
		}
	}

	private void drawDrawing(GC gc)
	{
		if (drawing != null)
		{
			DrawingPainter renderer = new DrawingPainter();
			renderer.setOffset(-scrollOffset.x, -scrollOffset.y);
			renderer.render(gc, drawing);
		}
	}

	private void drawItems(GC gc)
	{
		if (items != null)
		{
			bufferGc.setLineWidth(1);
			Collection values = items.values();
			for (Iterator iterator = values.iterator(); iterator.hasNext();)
			{
				NetDrawer item = (NetDrawer) iterator.next();
				NetDrawer drawer = item;
				drawer.draw(gc);
			}
		}
	}

	public final AbstractNet getItem(String id)
	{
		NetDrawer item = (NetDrawer) items.get(id);
		if (item != null)
			return item.net;
		return null;
	}

	/**
	 * This can be called from any thread, because the work runs later on the UI thread. Exceptions
	 * from scheduling are ignored, e.g. once the display is gone.
	 */
	public final void refreshAsync()
	{
		try
		{
			Display.getDefault().asyncExec(new Runnable() {
				public final void run()
				{
					if (canvas != null && !canvas.isDisposed())
					{
						redrawBuffer();
						canvas.redraw();
					}
				}
			});
		} catch (Exception ex)
		{
		}
	}

	/**
	 * Requires setHandlers to have been called. The layers are painted in order (grid, drawing,
	 * nets, interaction), so each one paints over the ones before it.
	 */
	private void redrawBuffer()
	{
		if (canvas != null && !canvas.isDisposed())
		{
			// Clamped to at least 1 because an SWT Image cannot have a zero width or height.
			float width = Math.max(1, canvas.getClientArea().width);
			float height = Math.max(1, canvas.getClientArea().height);
			buffer.dispose();
			buffer = new Image(Display.getDefault(), (int) width, (int) height);
			bufferGc = new GC(buffer);

			drawGrid(bufferGc);
			drawDrawing(bufferGc);
			drawItems(bufferGc);
			interactionHandler.paint(bufferGc);

			// The GC is freed after each pass, so bufferGc is never usable between redraws.
			bufferGc.dispose();
		}
	}

	private void updateCursor(boolean hovered)
	{
		if (controller != null && controller.isProbeMode())
		{
			if (hovered)
			{
				canvas.setCursor(handCursor);
			} else
			{
				canvas.setCursor(probeCursor);
			}
		} else
		{
			canvas.setCursor(defaultCursor);
		}
	}

	public final void setHandlers(ComponentCollection interactionHandler,
			ProbeManager controller)
	{
		this.interactionHandler = interactionHandler;
		this.controller = controller;
	}

	private void updateHoveredItem(int x, int y)
	{
		if (hoveredItem != null)
		{
			hoveredItem.setHighlighted(false);
			hoveredItem = null;
		}
		hoveredItem = interactionHandler.findElementAt(x, y);
	}

	/**
	 * When several nets hit the point, the last one in map iteration order stays selected.
	 */
	private void updateSelectedItem(int x, int y)
	{
		if (selectedItem != null)
		{
			selectedItem.setSelected(false);
			selectedItem = null;
		}
		if (items != null)
		{
			Collection values = items.values();
			for (Iterator iterator = values.iterator(); iterator.hasNext();)
			{
				NetDrawer item = (NetDrawer) iterator.next();
				NetDrawer drawer = item;
				if (drawer.hitTest(new Point(x, y)))
				{
					selectedItem = drawer;
					selectedItem.setSelected(true);
				}
			}
		}
	}

	public final void forwardFlag(boolean enabled)
	{
		host.setStartEnabled(enabled);
	}

	private void handleHover(int x, int y)
	{
		updateHoveredItem(x, y);
		updateSelectedItem(x, y);

		if (hoveredItem != null)
		{
			updateCursor(true);
			canvas.setToolTipText(hoveredItem.describe());
		} else if (selectedItem != null)
		{
			updateCursor(true);
			canvas.setToolTipText(selectedItem.getLabel());
		} else
		{
			updateCursor(false);
			canvas.setToolTipText(null);
		}
	}

	public final void focusAndRefresh()
	{
		canvas.setFocus();
		refreshAsync();
	}

	public final void resetItems()
	{
		Collection values = items.values();
		for (Iterator iterator = values.iterator(); iterator.hasNext();)
		{
			NetDrawer item = (NetDrawer) iterator.next();
			NetDrawer drawer = item;
			drawer.net.reset();
			drawer.reset();
		}
		refreshAsync();
	}

	/**
	 * The scroll area gets the largest of the interaction extent, the net extents, the controller
	 * size and the drawing's right and bottom edges, plus a 40 px margin. Example: extent 300x200,
	 * nets up to 450x180 and controller 400x250 give a minimum size of 490x290.
	 */
	public final void updateMinSize()
	{
		Point mins = interactionHandler.getExtent();
		int minWidth = mins.x;
		int minHeight = mins.y;

		for (NetDrawer item : (Collection<NetDrawer>) items.values())
		{
			minWidth = Math.max(minWidth, item.extent.x);
			minHeight = Math.max(minHeight, item.extent.y);
		}

		if (controller != null)
		{
			// This replaces mins. The interaction extent already counts because it is folded into
			// minWidth and minHeight.
			mins = controller.getSize();
		}

		minWidth = Math.max(minWidth, mins.x);
		minHeight = Math.max(minHeight, mins.y);

		if (drawing != null)
		{
			OutboundVisitor visitor = new OutboundVisitor();
			visitor.acceptDrawing(drawing);
			FloatRectangle rect = visitor.getRectangle();

			minWidth = Math.max(Math.round(rect.x + rect.width), minWidth);
			minHeight = Math.max(Math.round(rect.y + rect.height), minHeight);
		}

		scrollPane.setMinSize(minWidth + 40, minHeight + 40);
	}

	/**
	 * Static accessors for the listener classes in this package.
	 */
	public static Image getBuffer(DrawingCanvas arg0)
	{
		return arg0.buffer;
	}

	public static ProbeManager getController(DrawingCanvas arg0)
	{
		return arg0.controller;
	}

	public static void triggerRedraw(DrawingCanvas arg0)
	{
		arg0.redrawBuffer();
	}

	public static void handleHoverAt(DrawingCanvas arg0, int x, int y)
	{
		arg0.handleHover(x, y);
	}

	public static NetDrawer getSelectedItem(DrawingCanvas arg0)
	{
		return arg0.selectedItem;
	}

	public static ConnectorDrawer getHoveredItem(DrawingCanvas arg0)
	{
		return arg0.hoveredItem;
	}

	/**
	 * The returned GC is disposed after every redraw.
	 */
	public static GC getBufferGc(DrawingCanvas arg0)
	{
		return arg0.bufferGc;
	}

	public static Cursor getProbeCursor(DrawingCanvas arg0)
	{
		return arg0.probeCursor;
	}

	public static Cursor getHandCursor(DrawingCanvas arg0)
	{
		return arg0.handCursor;
	}

	public static int getHorizontalScroll(DrawingCanvas arg0)
	{
		return arg0.horizontalScroll;
	}

	public static int setHorizontalScroll(DrawingCanvas arg0, int arg1)
	{
		return arg0.horizontalScroll = arg1;
	}

	public static int getVerticalScroll(DrawingCanvas arg0)
	{
		return arg0.verticalScroll;
	}

	public static int setVerticalScroll(DrawingCanvas arg0, int arg1)
	{
		return arg0.verticalScroll = arg1;
	}

	public static Composite getCanvas(DrawingCanvas arg0)
	{
		return arg0.canvas;
	}
}
