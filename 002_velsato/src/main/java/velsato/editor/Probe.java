/*
 * Shows a net's live signal in a floating SWT body shell over the editor canvas, joined to a point
 * on the net by a thin arrow drawn in a second shell. The constructors store position and
 * workspace properties, then attach registers with the net, sizes the body from the container, and
 * builds the shells, title bar, drag listeners and content pane. It then pushes the net's current
 * error or signal to the container, which must be an ISignalConsumer. Positions are kept in canvas
 * coordinates and mapped to display coordinates on each layout. The chosen corner decides where
 * the ball is drawn and where the arrow starts. Drags move the shell directly, and mouse-up
 * recomputes the layout.
 */
package velsato.editor;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.Connector;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.net.SimpleNet;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.ISignal;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.properties.IPropertySource;

public final class Probe implements ISignalReceiver, IAdaptable {
	/**
	 * Shared by every probe; the ball image is fetched from it in the constructor and the close
	 * image in createTitleBar.
	 */
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.core.desktop.probe");

	private ProbeManager owner;

	private IGraphicsContainer container;

	private ISignalConsumer consumer;

	private Properties properties;

	public ProbeSpec type;

	public AbstractNet net;

	/**
	 * Only the starting value; updateCorner and flipCorner replace it from where the body sits
	 * relative to netPosition.
	 */
	private ProbeCorner corner = ProbeCorner.TOP_RIGHT;

	/**
	 * position is the body shell's top-left in canvas coordinates, where -1 on either axis means
	 * place it automatically; netPosition is the canvas point the arrow points at.
	 */
	private Point position, netPosition;

	private Composite parentComposite, contentPane, titleBar;

	private Shell bodyShell, arrowShell;

	private Region bodyRegion, arrowRegion;

	private Control contents;

	private Image ballImage;

	/**
	 * Body size: width is the container width plus 4, and height is the container height plus the
	 * 14-pixel title bar plus 2; the shell adds a 9-pixel margin on every side.
	 */
	private int width, height;

	private boolean clipped;

	/**
	 * Only records geometry and properties; x and y may still be -1 here, and updateLayout
	 * overwrites the stored values later.
	 */
	private Probe(ProbeManager owner, IGraphicsContainer container, int x, int y, int source_x, int source_y, ProbeSpec type) throws Exception {
		this.owner = owner;

		this.parentComposite = owner.netManager.canvas;

		this.ballImage = imageLoader.getImage("probe_ball.gif");

		this.position = new Point(x, y);
		this.netPosition = new Point(source_x, source_y);
		this.container = container;

		properties = owner.nextProbeProperties();
		properties.putInt("x", x);
		properties.putInt("y", y);
		properties.putInt("net_x", source_x);
		properties.putInt("net_y", source_y);
		properties.put("type", type.name);

		this.type = type;
	}

	/**
	 * The connector id is stored as the connectable's name, a dot, and the connector id; a
	 * connector with no net gets a fresh SimpleNet holding just that connector, so the probe
	 * always has a net to register with.
	 */
	public Probe(ProbeManager owner, IGraphicsContainer container, Connector connector, int x, int y, int source_x,
			int source_y, ProbeSpec type) throws Exception {
		this(owner, container, x, y, source_x, source_y, type);

		properties.put("connector_id", connector.getConnectable().getName() + "." + connector.getId());
		AbstractNet net;
		if ((net = connector.getNet()) == null) {
			net = new SimpleNet(connector.getId());
			net.addNode(connector);
		}
		attach(net);
	}

	public Probe(ProbeManager owner, IGraphicsContainer container, AbstractNet net, int x, int y, int source_x, int source_y,
			ProbeSpec type) throws Exception {
		this(owner, container, x, y, source_x, source_y, type);

		properties.put("net_id", net.getId());
		attach(net);
	}

	/**
	 * The container must implement ISignalConsumer; otherwise a bare Exception is thrown before
	 * the probe joins the net or creates any shell.
	 */
	private void attach(AbstractNet net) throws Exception {
		if (container instanceof ISignalConsumer) {
			consumer = (ISignalConsumer) container;

			this.net = net;
			this.net.addNode(this);

			// Example: a 100x50 container gives width 104 and height 66.
			width = container.getSize().x + 4;
			height = container.getSize().y + 14 + 2;

			// Auto placement puts the body 30 pixels up and left of the net point: with the net at
			// (300,200) and a 104x66 body, position becomes (166,104).
			if (position.x == -1) {
				position.x = netPosition.x - width - 30;
			}
			if (position.y == -1) {
				position.y = netPosition.y - height - 30;
			}

			if (container instanceof TextProbe) {
				TextProbe textProbe;
				(textProbe = (TextProbe) container).heightListener = this;
			}

			container.setWorkspaceProperties(properties);

			arrowRegion = new Region();
			bodyRegion = new Region();

			// Both shells are children of the canvas's shell and stay hidden until updateLayout
			// has placed them.
			bodyShell = new Shell(parentComposite.getShell(), 8);
			bodyShell.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			bodyShell.setVisible(false);

			arrowShell = new Shell(parentComposite.getShell(), 8);
			arrowShell.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
			arrowShell.setVisible(false);

			titleBar = createTitleBar();
			titleBar.setSize(width, 14);
			titleBar.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));

			// anchor holds the press point in shell-local coordinates, so the display point minus
			// the anchor is the new shell top-left and the grabbed spot stays under the pointer; a
			// move without a prior press is ignored.
			Listener titleListener = new Listener() {
				private Point anchor;

				public final void handleEvent(org.eclipse.swt.widgets.Event event) {
					switch (event.type) {
					case SWT.MouseDown:
						anchor = new Point(event.x, event.y);
						break;
					case SWT.MouseUp:
						anchor = null;
						Probe.this.updateLayout();
						Probe.this.updateClipped();
						break;
					case SWT.MouseMove:
						if (anchor != null) {
							Point location = Probe.getBodyShell(Probe.this).toDisplay(event.x, event.y);
							int x = location.x - anchor.x;
							int y = location.y - anchor.y;
							dragTitle(x, y);
						}
						break;
					}
				}
			};

			titleBar.addListener(SWT.MouseDown, titleListener);
			titleBar.addListener(SWT.MouseUp, titleListener);
			titleBar.addListener(SWT.MouseMove, titleListener);

			// Same drag pattern as the title bar, but the release calls flipCorner, which may swap
			// the body to the other side of its corner point.
			Listener bodyListener = new Listener() {
				private Point anchor;

				public final void handleEvent(org.eclipse.swt.widgets.Event event) {
					switch (event.type) {
					case SWT.MouseDown:
						anchor = new Point(event.x, event.y);
						break;
					case SWT.MouseUp:
						anchor = null;
						Probe.this.flipCorner();
						Probe.this.updateClipped();
						break;
					case SWT.MouseMove:
						if (anchor != null) {
							Point location = Probe.getBodyShell(Probe.this).toDisplay(event.x, event.y);
							int x = location.x - anchor.x;
							int y = location.y - anchor.y;
							dragBody(x, y);
						}
						break;
					}
				}
			};

			bodyShell.addListener(SWT.MouseDown, bodyListener);
			bodyShell.addListener(SWT.MouseUp, bodyListener);
			bodyShell.addListener(SWT.MouseMove, bodyListener);

			bodyShell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));

			// The ball goes in whichever corner faces the net, inset 16 pixels from the right or
			// bottom edge for the right and bottom corners.
			bodyShell.addPaintListener(new PaintListener() {
				public final void paintControl(PaintEvent event) {
					switch (Probe.getCorner(Probe.this)) {
					case TOP_LEFT:
						event.gc.drawImage(Probe.getBallImage(Probe.this), 0, 0);
						break;
					case TOP_RIGHT:
						event.gc.drawImage(Probe.getBallImage(Probe.this), Probe.getBodyShell(Probe.this).getSize().x - 14 - 2, 0);
						break;
					case BOTTOM_LEFT:
						event.gc.drawImage(Probe.getBallImage(Probe.this), 0, Probe.getBodyShell(Probe.this).getSize().y - 14 - 2);
						break;
					case BOTTOM_RIGHT:
						event.gc.drawImage(Probe.getBallImage(Probe.this), Probe.getBodyShell(Probe.this).getSize().x - 14 - 2, Probe
								.getBodyShell(Probe.this).getSize().y
								- 14 - 2);
						break;
					}
				}
			});

			// Placed at y 23, which is the 9-pixel margin plus the 14-pixel title bar.
			contentPane = new Composite(bodyShell, SWT.NONE);
			contentPane.setSize(width, height - 14);
			contentPane.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
			contentPane.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));

			contents = container.getContents(contentPane);
			contents.setLocation(2, 0);
			contents.setSize(width - 4, height - 2 - 14);

			titleBar.setLocation(9, 9);
			contentPane.setLocation(9, 23);

			// The corner must be set before layout, because the region's arc and the arrow both
			// start from it.
			updateCorner();
			updateLayout();

			arrowShell.open();
			bodyShell.open();

			// Keeps the arrow under the body where the two shells overlap.
			arrowShell.moveBelow(bodyShell);

			// Runs layout a second time because the first pass read bodyShell.getSize() for the
			// arcs before that pass set the shell size.
			updateLayout();
			updateClipped();

			// An error is shown in place of the signal whenever the net reports one.
			if (net.getError() != null && net.getError().hasError()) {
				consumer.consumeError(net.getError());
			} else {
				consumer.consumeSignal(net.getCurrentSignal());
			}
		} else {
			throw new Exception();
		}
	}

	/**
	 * Closing a shell disposes it in SWT, so the isDisposed checks in dispose skip both shells;
	 * dispose still removes the probe from its net and frees the regions and the ball image.
	 */
	public final void close() {
		bodyShell.close();
		arrowShell.close();

		owner.removeProbe(this);
		properties.remove();

		dispose();
	}

	/**
	 * Body drag: the region is reset to only the radius-7 arc at the current corner, so just the
	 * ball area stays visible while moving, and the arrow is hidden until release.
	 */
	private void dragBody(int x, int y) {
		arrowShell.setVisible(false);

		// The canvas origin in display coordinates turns the shell's display location back into
		// canvas coordinates for position.
		Point location = Display.getDefault().map(parentComposite, null, 0, 0);

		this.position.x = x - location.x;
		this.position.y = y - location.y;

		// Subtracting a region from itself empties it, which lets the same Region object be
		// reused.
		bodyRegion.subtract(bodyRegion);

		switch (corner) {
		case TOP_LEFT:
			bodyRegion.add(arcPoints(7, 8, 7));
			break;
		case TOP_RIGHT:
			bodyRegion.add(arcPoints(7, bodyShell.getSize().x - 7 - 1, 7));
			break;
		case BOTTOM_LEFT:
			bodyRegion.add(arcPoints(7, 8, bodyShell.getSize().y - 7 - 1));
			break;
		case BOTTOM_RIGHT:
			bodyRegion.add(arcPoints(7, bodyShell.getSize().x - 7 - 1, bodyShell.getSize().y - 7 - 1));
			break;
		}

		Point shellSize = new Point(width + 9 + 9, height + 9 + 9);

		this.bodyShell.setRegion(bodyRegion);
		this.bodyShell.setSize(shellSize);
		this.bodyShell.setLocation(x, y);
	}

	/**
	 * Title drag: the visible shape is the plain body rectangle, with no shadow strips or arc, and
	 * the corner is recomputed on every move.
	 */
	private void dragTitle(int x, int y) {
		arrowShell.setVisible(false);

		Point location = Display.getDefault().map(parentComposite, null, 0, 0);

		this.position.x = x - location.x;
		this.position.y = y - location.y;

		updateCorner();

		bodyRegion.subtract(bodyRegion);

		bodyRegion.add(new Rectangle(9, 9, width, height));

		Point shellSize = new Point(width + 9 + 9, height + 9 + 9);

		this.bodyShell.setRegion(bodyRegion);
		this.bodyShell.setSize(shellSize);
		this.bodyShell.setLocation(x, y);
	}

	/**
	 * The arrow runs from a point 7 pixels inside the body's current corner to netPosition; dx and
	 * dy are the net's offset from that point. The shell is placed at the smaller x and y of the
	 * two ends, and a thin band polygon joins the two opposite corners of the box. Example: a
	 * corner point at (100,100) and the net at (40,160) give dx -60 and dy 60, so the shell's left
	 * edge is at the net, its top is at the corner point, and the band runs from (0,60) to (60,0).
	 */
	private void positionArrow() {
		Point bounds = Display.getDefault().map(parentComposite, null, position.x, position.y);
		int boundsX = bounds.x - parentComposite.toDisplay(0, 0).x;
		int boundsY = bounds.y - parentComposite.toDisplay(0, 0).y;

		int x = netPosition.x + parentComposite.toDisplay(0, 0).x;
		int y = 0;

		int dx = 0;
		int dy = 0;

		switch (corner) {
		case TOP_LEFT:
			y = boundsY + parentComposite.toDisplay(0, 0).y + 7;
			dx = netPosition.x - boundsX - 7;
			dy = netPosition.y - boundsY - 7;
			break;
		case TOP_RIGHT:
			y = boundsY + parentComposite.toDisplay(0, 0).y + 7;
			dx = netPosition.x - (boundsX + bodyShell.getSize().x) + 7;
			dy = netPosition.y - boundsY - 7;
			break;
		case BOTTOM_LEFT:
			y = boundsY + bodyShell.getSize().y + parentComposite.toDisplay(0, 0).y - 7;
			dx = netPosition.x - boundsX - 7;
			dy = netPosition.y - (boundsY + bodyShell.getSize().y) + 7;
			break;
		case BOTTOM_RIGHT:
			y = boundsY + bodyShell.getSize().y + parentComposite.toDisplay(0, 0).y - 7;
			dx = netPosition.x - (boundsX + bodyShell.getSize().x) + 7;
			dy = netPosition.y - (boundsY + bodyShell.getSize().y) + 7;
			break;
		}

		arrowRegion.subtract(arrowRegion);

		// The four branches cover the four quadrants of the net relative to the corner point; a
		// negative dy moves the shell's top up to the net, and a non-negative dx moves its left
		// edge back to the corner point.
		if (dx < 0) {
			dx = -dx;
			if (dy >= 0)
				arrowRegion.add(new int[] { 1, dy, 0, dy - 1, dx - 1, 0, dx, 1 });
			else {
				dy = -dy;
				y -= dy;

				arrowRegion.add(new int[] { 1, 0, 0, 1, dx - 1, dy, dx, dy - 1 });
			}
		} else {
			x -= dx;
			if (dy < 0) {
				dy = -dy;
				y -= dy;

				arrowRegion.add(new int[] { 1, dy, 0, dy - 1, dx - 1, 0, dx, 1 });
			} else {
				arrowRegion.add(new int[] { 1, 0, 0, 1, dx - 1, dy, dx, dy - 1 });
			}
		}

		arrowShell.setLocation(x, y);
		arrowShell.setRegion(arrowRegion);
		// The size is one pixel larger than the bounds so the band's last row and column are not
		// cut off.
		arrowShell.setSize(arrowRegion.getBounds().width + 1, arrowRegion.getBounds().height + 1);
		arrowShell.setVisible(true);
	}

	/**
	 * Builds a polygon approximating a circle of radius r around (x,y). It takes 2r+1 samples
	 * along x, writes the lower half forward from the start of the array and the upper half
	 * backward from the end, so the outline runs left to right along the bottom and then right to
	 * left along the top. For r 7 that is 15 points per half, or 60 ints, matching 4 + 8r.
	 */
	private static int[] arcPoints(int r, int x, int y) {
		int[] points = new int[4 + r * 8];
		for (int i = 0; i < 2 * r + 1; i++) {
			int xp = i - r;
			int yp = (int) Math.sqrt((double) (r * r - xp * xp));
			points[i * 2] = x + xp;
			points[i * 2 + 1] = y + yp;
			points[(8 * r + 4) - i * 2 - 2] = x + xp;
			points[(8 * r + 4) - i * 2 - 1] = y - yp;
		}
		return points;
	}

	/**
	 * Moves position from the shell's top-left onto the current corner, picks a new corner from
	 * where the body centre lies relative to the net, then moves back from that corner, so the
	 * corner point stays fixed while the body swings around it. Example: a 122-wide shell at x 200
	 * with TOP_RIGHT goes to 308; if TOP_LEFT is chosen, the body now starts at 308. The centre is
	 * measured before the shift.
	 */
	private void flipCorner() {
		int x1 = position.x + width / 2;
		int y1 = position.y + height / 2;
		int x2 = netPosition.x;
		int y2 = netPosition.y;

		int centerDeltaX = x1 - x2;
		int centerDeltaY = y1 - y2;

		switch (corner) {
		case TOP_LEFT:
			break;
		case TOP_RIGHT:
			position.x += bodyShell.getSize().x - 14;
			break;
		case BOTTOM_LEFT:
			position.y += bodyShell.getSize().y - 14;
			break;
		case BOTTOM_RIGHT:
			position.x += bodyShell.getSize().x - 14;
			position.y += bodyShell.getSize().y - 14;
			break;
		}

		if (centerDeltaX < 0) {
			if (centerDeltaY < 0) {
				corner = ProbeCorner.BOTTOM_RIGHT;

				position.x -= bodyShell.getSize().x - 14;
				position.y -= bodyShell.getSize().y - 14;
			} else {
				corner = ProbeCorner.TOP_RIGHT;

				position.x -= bodyShell.getSize().x - 14;
			}
		} else {
			if (centerDeltaY < 0) {
				corner = ProbeCorner.BOTTOM_LEFT;

				position.y -= bodyShell.getSize().y - 14;
			} else {
				corner = ProbeCorner.TOP_LEFT;
			}
		}

		updateLayout();
	}

	/**
	 * Both shells stay hidden when the net point is scrolled out of view. Otherwise the region is
	 * the body plus 4-pixel strips offset 4 along the right and bottom edges, where the black
	 * shell background shows, plus the corner arc. The new position is then persisted and the
	 * arrow is rebuilt.
	 */
	private void updateLayout() {
		bodyShell.setVisible(false);
		arrowShell.setVisible(false);

		if (isInView()) {
			bodyRegion.subtract(bodyRegion);

			bodyRegion.add(new Rectangle(9, 9, width, height));
			bodyRegion.add(new Rectangle(9 + width, 13, 4, height));
			bodyRegion.add(new Rectangle(13, 9 + height, width, 4));

			switch (corner) {
			case TOP_LEFT:
				bodyRegion.add(arcPoints(7, 8, 7));
				break;
			case TOP_RIGHT:
				bodyRegion.add(arcPoints(7, bodyShell.getSize().x - 7 - 1, 7));
				break;
			case BOTTOM_LEFT:
				bodyRegion.add(arcPoints(7, 8, bodyShell.getSize().y - 7 - 1));
				break;
			case BOTTOM_RIGHT:
				bodyRegion.add(arcPoints(7, bodyShell.getSize().x - 7 - 1, bodyShell.getSize().y - 7 - 1));
				break;
			}

			titleBar.setLocation(9, 9);
			contentPane.setLocation(9, 23);

			properties.putInt("x", position.x);
			properties.putInt("y", position.y);

			Point screen = Display.getDefault().map(parentComposite, null, position.x, position.y);

			bodyShell.setLocation(screen);

			Point shellSize = new Point(width + 9 + 9, height + 9 + 9);

			bodyShell.setRegion(bodyRegion);
			bodyShell.setSize(shellSize);
			bodyShell.setVisible(true);

			positionArrow();
		}
	}

	/**
	 * The gradient and the bold net id are redrawn on each paint; the bold font is created and
	 * freed inside the paint, and the close image is freed with the title bar.
	 */
	private Composite createTitleBar() {
		final Composite titleBar = new Composite(bodyShell, SWT.NONE);
		titleBar.addPaintListener(new PaintListener() {
			public final void paintControl(PaintEvent event) {
				event.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
				event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
				event.gc.fillGradientRectangle(0, 0, Probe.getWidth(Probe.this), 14, true);
				event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_FOREGROUND));

				FontData[] fontData = event.gc.getFont().getFontData();
				for (int i = 0; i < fontData.length; i++) {
					fontData[i].setStyle(SWT.BOLD);
				}
				Font oldFont = event.gc.getFont();
				Font boldFont = new Font(Display.getDefault(), fontData);
				event.gc.setFont(boldFont);
				event.gc.drawString(Probe.netOf(Probe.this).getId(), 4, 0, true);
				event.gc.setFont(oldFont);
				boldFont.dispose();
			}
		});
		final Image closeImage = imageLoader.getImage("probe_close.gif");
		Button closeButton;
		(closeButton = new Button(titleBar, SWT.PUSH | SWT.FLAT)).setSize(9, 10);
		// Keeps the close button 12 pixels in from the title bar's right end.
		closeButton.setLocation(width - 12, 2);
		closeButton.setImage(closeImage);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		titleBar.addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(DisposeEvent e) {
				closeImage.dispose();
			}
		});
		return titleBar;
	}

	/**
	 * Gives the body shell's bounds in canvas coordinates.
	 */
	public final Rectangle getDisplayBounds() {
		return Display.getDefault().map(null, parentComposite, bodyShell.getBounds());
	}

	public final AbstractNet getNet() {
		return net;
	}

	/**
	 * The parent of parentComposite must be a ScrolledComposite, whose scrollbar selections give
	 * the visible offset; the bounds are strict, so a net point exactly on the viewport edge
	 * counts as out of view.
	 */
	private boolean isInView() {
		ScrolledComposite scrolledComposite;
		Rectangle viewRect = (scrolledComposite = (ScrolledComposite) parentComposite.getParent()).getClientArea();
		int offsetX = scrolledComposite.getHorizontalBar().getSelection();
		int offsetY = scrolledComposite.getVerticalBar().getSelection();
		return netPosition.x > offsetX && netPosition.x < offsetX + viewRect.width && netPosition.y > offsetY
				&& netPosition.y < offsetY + viewRect.height;
	}

	/**
	 * A body counts as clipped only when neither its top-left nor its bottom-right point lies
	 * inside the scrolled area's display bounds, so a body that only partly overlaps the area is
	 * not clipped.
	 */
	private boolean updateClipped() {
		clipped = false;

		ScrolledComposite scrolledParent;
		Rectangle rect = (scrolledParent = (ScrolledComposite) parentComposite.getParent()).getBounds();
		Rectangle parentRect = Display.getDefault().map(scrolledParent.getParent(), null, rect);
		Rectangle bodyRect = bodyShell.getBounds();

		clipped = (!parentRect.contains(bodyRect.x, bodyRect.y) && !parentRect.contains(bodyRect.x + bodyRect.width, bodyRect.y
				+ bodyRect.height));

		return (clipped);
	}

	/**
	 * Net callbacks go straight to the consumer set in attach.
	 */
	public final void receiveError(NetStateMessage error) {
		consumer.consumeError(error);
	}

	public final void receiveSignal(ISignal signal) {
		consumer.consumeSignal(signal);
	}

	/**
	 * Only replaces the reference; it does not call addNode on the new net.
	 */
	public final void setNet(AbstractNet net) {
		this.net = net;
	}

	/**
	 * Shows both shells without checking isInView.
	 */
	public final void show() {
		arrowShell.setVisible(true);
		bodyShell.setVisible(true);
	}

	public final void hide() {
		arrowShell.setVisible(false);
		bodyShell.setVisible(false);
	}

	public final void refresh() {
		updateLayout();
	}

	/**
	 * Right corners are chosen when the net is right of the body centre and bottom corners when it
	 * is below; a zero difference falls to left or top. Example: centre (218,137) and net
	 * (300,200) give BOTTOM_RIGHT.
	 */
	private void updateCorner() {
		int x1 = position.x + width / 2;
		int y1 = position.y + height / 2;
		int x2 = netPosition.x;
		int y2 = netPosition.y;

		int centerDeltaX = x1 - x2;
		int centerDeltaY = y1 - y2;

		if (centerDeltaX < 0) {
			if (centerDeltaY < 0) {
				corner = ProbeCorner.BOTTOM_RIGHT;
			} else {
				corner = ProbeCorner.TOP_RIGHT;
			}
		} else {
			if (centerDeltaY < 0) {
				corner = ProbeCorner.BOTTOM_LEFT;
			} else {
				corner = ProbeCorner.TOP_LEFT;
			}
		}
	}

	/**
	 * Only grows: a height at or below the current one is ignored.
	 */
	public final void expandHeight(int height) {
		if (height > this.height) {
			this.height = height;
			contentPane.setSize(width, this.height - 14);
			contents.setSize(width - 4, this.height - 2 - 14);

			updateCorner();
			updateLayout();
			updateClipped();
		}
	}

	/**
	 * The probe leaves the net first so no signal reaches a consumer whose shells are gone.
	 */
	public final void dispose() {
		net.remove(this);

		if (bodyShell != null && !bodyShell.isDisposed()) {
			bodyShell.close();
			bodyShell.dispose();
		}
		if (arrowShell != null && !arrowShell.isDisposed()) {
			arrowShell.close();
			arrowShell.dispose();
		}
		if (bodyRegion != null && !bodyRegion.isDisposed()) {
			bodyRegion.dispose();
		}
		if (arrowRegion != null && !arrowRegion.isDisposed()) {
			arrowRegion.dispose();
		}

		ballImage.dispose();
	}

	/**
	 * A property source is the only adapter offered; every other class gets null.
	 */
	public final Object getAdapter(Class adapter) {
		if (adapter == IPropertySource.class) {
			return new FormatPropertySource(this);
		}
		return null;
	}

	/**
	 * Static accessors that the anonymous listeners above use to reach this probe's private state.
	 */
	public static void updateLayoutOf(Probe probe) {
		probe.updateLayout();
	}

	public static boolean isClipped(Probe probe) {
		return probe.updateClipped();
	}

	public static Shell getBodyShell(Probe probe) {
		return probe.bodyShell;
	}

	public static void dragTitleFor(Probe probe, int x, int y) {
		probe.dragTitle(x, y);
	}

	public static void flipCornerOf(Probe probe) {
		probe.flipCorner();
	}

	public static void dragBodyFor(Probe probe, int x, int y) {
		probe.dragBody(x, y);
	}

	public static ProbeCorner getCorner(Probe probe) {
		return probe.corner;
	}

	public static Image getBallImage(Probe probe) {
		return probe.ballImage;
	}

	public static int getWidth(Probe probe) {
		return probe.width;
	}

	public static AbstractNet netOf(Probe probe) {
		return probe.net;
	}
}
