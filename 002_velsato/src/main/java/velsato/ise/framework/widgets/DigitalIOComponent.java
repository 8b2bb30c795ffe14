/*
 * Draws a digital pin switch: a 20 by 56 sprite showing the pin state, with a 22 by 22 in/out
 * button canvas laid out below it. All state lives in the int bitmask type, where TYPE_IN marks
 * input mode and the HIGH and LOW bits give the level, both set meaning neutral. Clicking the
 * button toggles TYPE_IN. In output mode, clicking or dragging over the switch picks high, neutral
 * or low from the mouse's y. Each user change that alters type fires a SelectionEvent to the
 * registered listeners and repaints, while setType only repaints.
 */
package velsato.ise.framework.widgets;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Represents a DigitalIO switch as SWT component in eclipse.
 */
public class DigitalIOComponent extends Composite {

	/**
	 * Represents the output mode
	 */
	public final static int TYPE_OUT = 0;

	/**
	 * Represents the input mode
	 */
	public final static int TYPE_IN = 1;

	/**
	 * Represents the high state
	 */
	public final static int HIGH = 2;

	/**
	 * Represents the low state
	 */
	public final static int LOW = 4;

	/**
	 * Represents the neutral state
	 */
	public final static int IMP_Z = 6;

	private static ImageLoader imageLoader = ImageLoaderFactory
			.getImageLoader("velsato.ise.framework.widgets");
	/**
	 * Raw list; fireSelection casts each element to SelectionListener.
	 */
	private java.util.List selectionListeners;
	/**
	 * Sprite strip of 20 by 56 frames, one picked in paintSwitch from the mode and level bits.
	 */
	private Image switchAllImage;
	/**
	 * Two 22 by 22 frames side by side: output at x 0, input at x 22.
	 */
	private Image switchButtonImage;
	private int type;
	/**
	 * True from a mouseDown on the switch in output mode until the next mouseUp; mouse moves then
	 * keep updating the level.
	 */
	private boolean dragging;
	/**
	 * When false, the middle band of the switch selects low instead of neutral.
	 */
	private boolean allowNeutralState;
	private Composite buttonCanvas;
	private Font font;

	/**
	 * Creates a new DigitalIO component as SWT element in eclipse
	 * 
	 * @param parent
	 *            - parent component
	 * @param style
	 *            - style to use
	 */
	public DigitalIOComponent(final Composite parent, final int style) {
		// NO_BACKGROUND means SWT does not clear the area first; paintSwitch fills it itself.
		super(parent, style | SWT.NO_BACKGROUND);

		this.selectionListeners = new ArrayList();
		this.switchAllImage = DigitalIOComponent.imageLoader
				.getImage("pin_switch_all.png");
		this.switchButtonImage = DigitalIOComponent.imageLoader
				.getImage("pin_switch_button.png");
		// Starts as 1 | 2 | 4 = 7: input mode with both level bits set, shown as the neutral input
		// frame.
		this.type = (TYPE_IN | HIGH | LOW);
		this.allowNeutralState = true;

		addPaintListener(new PaintListener() {
			public final void paintControl(final PaintEvent e) {
				DigitalIOComponent.paintSwitch(DigitalIOComponent.this, e.gc);
			}
		});

		// The grid only lays out the button canvas; the switch sprite is painted directly on this
		// composite.
		GridLayout gl = new GridLayout(1, true);
		gl.verticalSpacing = 0;
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginTop = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		this.setLayout(gl);
		this.font = new Font(this.getDisplay(), "Times", 7, SWT.NORMAL);

		this.buttonCanvas = new Canvas(this, SWT.NO_BACKGROUND) {
			public final Point computeSize(final int wHint, final int hHint,
					final boolean changed) {
				// Fixed at one frame of the button image.
				return new Point(22, 22);
			}
		};
		GridData gd = new GridData(0x648);
		this.buttonCanvas.setLayoutData(gd);
		this.buttonCanvas.addPaintListener(new PaintListener() {
			public final void paintControl(final PaintEvent e) {
				if ((DigitalIOComponent.getSwitchButtonImage(DigitalIOComponent.this) ==
					null)
						|| (DigitalIOComponent.getSwitchButtonImage(DigitalIOComponent.this)
								.isDisposed())) {
					return;
				}
				// Source x 22 picks the input frame, 0 the output frame.
				if ((DigitalIOComponent.readType(DigitalIOComponent.this) & TYPE_IN) == TYPE_IN) {
					e.gc.drawImage(DigitalIOComponent
							.getSwitchButtonImage(DigitalIOComponent.this), 22,
							0, 22, 22, 0, 0, 22, 22);
				} else {
					e.gc.drawImage(DigitalIOComponent
							.getSwitchButtonImage(DigitalIOComponent.this), 0,
							0, 22, 22, 0, 0, 22, 22);
				}
			}
		});
		this.buttonCanvas.addMouseListener(new MouseAdapter() {
			public final void mouseDown(final MouseEvent e) {
				Point p = new Point(e.x, e.y);
				int newType = DigitalIOComponent.readType(DigitalIOComponent.this);
				// A click on the right half (x ≥ 11) clears TYPE_IN for output mode, one on the
				// left half sets it; the level bits are kept either way.
				if (p.x >= 11) {
					if ((newType & TYPE_IN) == TYPE_IN) {
						newType &= (0xFFFFFFFF ^ TYPE_IN);
					}
				} else if ((newType & TYPE_IN) != TYPE_IN) {
					newType |= TYPE_IN;
				}
				// Only a real change notifies and repaints both the switch, whose frame depends on
				// TYPE_IN, and the button.
				if (newType != DigitalIOComponent.readType(DigitalIOComponent.this)) {
					DigitalIOComponent.writeType(DigitalIOComponent.this, newType);
					Event itemEvent = new Event();
					itemEvent.item = DigitalIOComponent.this;
					itemEvent.widget = DigitalIOComponent.this;
					DigitalIOComponent
							.fireSelection(DigitalIOComponent.this, new SelectionEvent(
									itemEvent));
					DigitalIOComponent.this.redraw();
					DigitalIOComponent.getButtonCanvas(DigitalIOComponent.this).redraw();
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			public final void mouseDown(final MouseEvent e) {
				// Input pins ignore clicks on the switch; their level changes only through
				// setType.
				if ((DigitalIOComponent.readType(DigitalIOComponent.this) & TYPE_IN) == TYPE_IN) {
					return;
				}
				DigitalIOComponent.updateTypeFromMouse(DigitalIOComponent.this, e);
				DigitalIOComponent.setDragging(DigitalIOComponent.this, true);
			}

			public final void mouseUp(final MouseEvent e) {
				DigitalIOComponent.setDragging(DigitalIOComponent.this, false);
			}
		});

		addMouseMoveListener(new MouseMoveListener() {
			public final void mouseMove(final MouseEvent e) {
				if ((DigitalIOComponent.readType(DigitalIOComponent.this) & TYPE_IN) == TYPE_IN) {
					return;
				}
				if (DigitalIOComponent.isDragging(DigitalIOComponent.this)) {
					DigitalIOComponent.updateTypeFromMouse(DigitalIOComponent.this, e);
				} else {
					// Not dragging: show a hand cursor over the centred 20 by 56 switch area, e.g.
					// for a width of 22 the start is 1 and x runs from 1 to 21.
					Point p = new Point(e.x, e.y);
					Rectangle count = DigitalIOComponent.this.getBounds();
					int start = (count.width - 20) / 2;
					if ((p.x >= start) && (p.x <= start + 20) && (p.y >= 0)
							&& (p.y < 56)) {
						DigitalIOComponent.this.setCursor(DigitalIOComponent.this
								.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
					} else {
						DigitalIOComponent.this.setCursor(null);
					}
				}
			}
		});
		// Releases both images and the font when the component is disposed.
		addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(final DisposeEvent e) {
				if (DigitalIOComponent
						.getSwitchAllImage(DigitalIOComponent.this) != null) {
					DigitalIOComponent.getSwitchAllImage(DigitalIOComponent.this)
							.dispose();
				}
				if (DigitalIOComponent.getSwitchButtonImage(
						DigitalIOComponent.this) != null) {
					DigitalIOComponent.getSwitchButtonImage(
							DigitalIOComponent.this).dispose();
				}
				if (DigitalIOComponent.getFont(DigitalIOComponent.this) != null) {
					DigitalIOComponent.getFont(DigitalIOComponent.this).dispose();
				}
			}
		});
	}

	/**
	 * Inside the centred 20 px column, y below 22 selects HIGH only, 22 to 32 sets both bits when
	 * neutral is allowed, and any other y below 56 selects LOW only; outside the column or at y 56
	 * and below it nothing changes. TYPE_IN is left as it was.
	 */
	private void updateTypeFromMouse(final MouseEvent e) {
		Point p = new Point(e.x, e.y);
		Rectangle count = getBounds();
		int start = (count.width - 20) / 2;
		if ((p.x >= start) && (p.x <= start + 20)) {
			int newType = this.type;
			if (p.y < 22) {
				newType |= HIGH;
				// 0xFFFFFFFF ^ LOW is the complement of LOW, so only the LOW bit is cleared.
				newType &= (0xFFFFFFFF ^ LOW);
			} else if ((this.allowNeutralState) && (p.y >= 22) && (p.y < 33)) {
				newType = newType | LOW | HIGH;
			} else if (p.y < 56) {
				newType = newType | LOW;
				newType = newType & (0xFFFFFFFF ^ HIGH);
			}
			// Dragging inside one band calls this on every move; the check keeps listeners from
			// getting repeat events for the same state.
			if (newType != this.type) {
				this.type = newType;
				Event itemEvent = new Event();
				itemEvent.item = this;
				itemEvent.widget = this;
				fireSelection(new SelectionEvent(itemEvent));
				redraw();
			}
		}
	}

	/**
	 * Allows in / out to be in "high" and "low" at the same time
	 * 
	 * @param allowNeutralState
	 *            - <code>true</code> to allow tri-state behavior
	 */
	public void setAllowNeutralState(boolean allowNeutralState) {
		this.allowNeutralState = allowNeutralState;
	}

	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		// With the 22 by 22 button this is 22 wide and 56 + 22 + 2 = 80 tall, whatever the hints.
		Point p = this.buttonCanvas.computeSize(-1, -1);
		return new Point(Math.max(20, p.x), 56 + p.y + 2);
	}

	private void fireSelection(final SelectionEvent se) {
		// Source and item are set to this component whatever the caller put in the event.
		se.widget = this;
		se.item = this;
		for (Object listener : this.selectionListeners) {
			SelectionListener sl = (SelectionListener) listener;
			sl.widgetSelected(se);
		}
	}

	/**
	 * Adds a selection listener for future notification
	 */
	public void addSelectionListener(final SelectionListener sl) {
		this.selectionListeners.add(sl);
	}

	/**
	 * Removes a selection listener from the future notification list
	 */
	public void removeSelectionListener(final SelectionListener sl) {
		this.selectionListeners.remove(sl);
	}

	/**
	 * Programatically changes the type of the component
	 */
	public void setType(int mode) {
		// Stored as given, without checks and without firing selection listeners; each part is
		// repainted only if still alive.
		this.type = mode;
		if (!isDisposed()) {
			redraw();
		}
		if ((this.buttonCanvas != null) && (!this.buttonCanvas.isDisposed())) {
			this.buttonCanvas.redraw();
		}
	}

	/**
	 * Reads the current state of the switch. Returns values specified in
	 * DigitalIOComponent class
	 * 
	 * @return - Current state of the component
	 */
	public int getType() {
		return this.type;
	}

	private void paintSwitch(final GC gc) {
		Rectangle count = getBounds();
		// Output frames start at x 0 and input frames at 60; HIGH alone adds 20, LOW alone adds
		// 40, and both or neither bits (mask 6 or 0) add nothing. E.g. TYPE_IN | LOW = 5 selects x
		// 100.
		int start = ((this.type & TYPE_IN) == 0 ? 0 : 60);
		switch (this.type & 0x6) {
			case HIGH:
				start += 20;
				break;
			case LOW:
				start += 40;
				break;
		}
		int startX = (count.width - 20) / 2;
		// Builds the frame in an off-screen image filled with the background colour and copies it
		// in one drawImage, because with NO_BACKGROUND any area left undrawn keeps stale pixels.
		Image i = new Image(getDisplay(), count.width, count.height);
		GC g = new GC(i);
		g.setBackground(getBackground());
		g.fillRectangle(0, 0, count.width, count.height);
		if ((this.switchAllImage != null) && (!this.switchAllImage.isDisposed())) {
			g.drawImage(this.switchAllImage, start, 0, 20, 56, startX, 0, 20, 56);
		}
		g.dispose();
		gc.drawImage(i, 0, 0);
		// The temporary image and its GC are disposed on every paint, since SWT resources are not
		// freed by garbage collection.
		i.dispose();
	}

	/**
	 * Static forwarders let the anonymous listeners reach private members and state of the given
	 * instance.
	 */
	public static void paintSwitch(final DigitalIOComponent digitalIOComponent,
			final GC gc) {
		digitalIOComponent.paintSwitch(gc);
	}

	public static Image getSwitchButtonImage(
			final DigitalIOComponent digitalIOComponent) {
		return digitalIOComponent.switchButtonImage;
	}

	public static int readType(final DigitalIOComponent digitalIOComponent) {
		return digitalIOComponent.type;
	}

	public static int writeType(final DigitalIOComponent digitalIOComponent,
			final int newType) {
		return digitalIOComponent.type = newType;
	}

	public static void fireSelection(final DigitalIOComponent digitalIOComponent,
			final SelectionEvent itemEvent) {
		digitalIOComponent.fireSelection(itemEvent);
	}

	public static Composite getButtonCanvas(
			final DigitalIOComponent digitalIOComponent) {
		return digitalIOComponent.buttonCanvas;
	}

	public static void updateTypeFromMouse(
			final DigitalIOComponent digitalIOComponent, final MouseEvent e) {
		digitalIOComponent.updateTypeFromMouse(e);
	}

	public static boolean setDragging(final DigitalIOComponent digitalIOComponent,
			final boolean paramBoolean) {
		return digitalIOComponent.dragging = paramBoolean;
	}

	public static boolean isDragging(final DigitalIOComponent digitalIOComponent) {
		return digitalIOComponent.dragging;
	}

	public static Image getSwitchAllImage(
			final DigitalIOComponent digitalIOComponent) {
		return digitalIOComponent.switchAllImage;
	}

	public static Font getFont(final DigitalIOComponent digitalIOComponent) {
		return digitalIOComponent.font;
	}

}
