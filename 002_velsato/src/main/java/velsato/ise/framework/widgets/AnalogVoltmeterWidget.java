/*
 * Draws an analog voltmeter dial: a background image with a black needle polygon whose angle
 * encodes a value from 0 to 255. setValue clamps the value and stores it as the target. One
 * background thread at a time then moves currentValue towards it in a damped swing, one step every
 * 30 ms, and asks the UI thread to repaint after each step. Painting reads currentValue and draws
 * the needle for it.
 */
package velsato.ise.framework.widgets;

import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class AnalogVoltmeterWidget extends Composite {
	/**
	 * One loader is shared by all instances, but each widget fetches its own image at construction
	 * and disposes it when the widget is disposed.
	 */
	private static final ImageLoader imageLoader = ImageLoaderFactory
			.getImageLoader("velsato.ise.framework.widgets");
	private Image image = imageLoader.getImage("voltmeter.jpg");
	/**
	 * Target clamped to 0..255, written by setValue under the widget's lock.
	 */
	private short targetValue;
	/**
	 * Value the needle shows now, written by the animation thread and read when painting.
	 */
	private short currentValue;
	/**
	 * Non-null while an animation runs; set and cleared under the widget's lock.
	 */
	private PaintingThread paintingThread;

	public AnalogVoltmeterWidget(Composite parent) {
		// With NO_BACKGROUND the control is not cleared before painting, so the image drawn at 0,0
		// has to cover it.
		super(parent, SWT.NO_BACKGROUND);
		addPaintListener(new PaintListener() {
			public final void paintControl(final PaintEvent e) {
				// The image is drawn first so that the needle lands on top of it.
				e.gc.drawImage(getImage(AnalogVoltmeterWidget.this), 0, 0);
				paintNeedle(AnalogVoltmeterWidget.this, e.gc, getCurrentValue(AnalogVoltmeterWidget.this));
			}
		});
		addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(final DisposeEvent paramAnonymousDisposeEvent) {
				if ((getImage(AnalogVoltmeterWidget.this) != null)
						&& (!getImage(AnalogVoltmeterWidget.this).isDisposed())) {
					getImage(AnalogVoltmeterWidget.this).dispose();
				}
			}
		});
	}

	/**
	 * Always 100x100, whatever the hints are.
	 */
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		return new Point(100, 100);
	}

	/**
	 * Builds a seven-vertex outline around the pivot (70,71): the tip at radius 49, four shoulder
	 * points at radius 39 at ±0.03 and ±0.08 rad, and two base points at radius 14 at ±0.09 rad. x
	 * adds sin and y subtracts cos, so angle 0 points straight up.
	 */
	private static void drawNeedle(final GC gc, final short value) {
		final int m1 = (int) Math.rint(70.0D);
		final int m2 = m1 + 1;
		double length = 49.0D;
		double l2 = 14.000000000000002D;
		double range = Math.PI / 2;
		// Value 0 gives -π/2, pointing left with the tip at (21,71). Value 255 gives 255/162.5 -
		// π/2 ≈ -0.0015, almost straight up, so full scale spans a quarter turn.
		double angle = value / 162.5D - range;
		double aSin = Math.sin(angle);
		double aCos = Math.cos(angle);
		// Holds x,y pairs in outline order, as fillPolygon expects.
		int[] points = new int[14];
		points[0] = ((int) Math.rint(m1 + length * aSin));
		points[1] = ((int) Math.rint(m2 - length * aCos));
		points[2] = ((int) Math.rint(m1 + (length - 10.0D) * Math.sin(angle + 0.08D)));
		points[3] = ((int) Math.rint(m2 - (length - 10.0D) * Math.cos(angle + 0.08D)));
		points[4] = ((int) Math.rint(m1 + (length - 10.0D) * Math.sin(angle + 0.03D)));
		points[5] = ((int) Math.rint(m2 - (length - 10.0D) * Math.cos(angle + 0.03D)));
		points[6] = ((int) Math.rint(m1 + l2 * Math.sin(angle + 0.09D)));
		points[7] = ((int) Math.rint(m2 - l2 * Math.cos(angle + 0.09D)));
		points[8] = ((int) Math.rint(m1 + l2 * Math.sin(angle - 0.09D)));
		points[9] = ((int) Math.rint(m2 - l2 * Math.cos(angle - 0.09D)));
		points[10] = ((int) Math.rint(m1 + (length - 10.0D) * Math.sin(angle - 0.03D)));
		points[11] = ((int) Math.rint(m2 - (length - 10.0D) * Math.cos(angle - 0.03D)));
		points[12] = ((int) Math.rint(m1 + (length - 10.0D) * Math.sin(angle - 0.08D)));
		points[13] = ((int) Math.rint(m2 - (length - 10.0D) * Math.cos(angle - 0.08D)));
		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		gc.fillPolygon(points);
	}

	private void redrawAsync() {
		// The animation thread must not touch the widget, so the repaint is posted to the UI
		// thread. The disposal check is needed because the widget may be disposed before the
		// runnable runs.
		Display.getDefault().asyncExec(new Runnable() {
			public final void run() {
				if (!isDisposed()) {
					redraw();
				}
			}
		});
	}

	public synchronized void setValue(final int newValue) {
		// Clamping example: 300 becomes 255 and -5 becomes 0. Setting the current target again
		// does nothing.
		int value = newValue;
		if (value > 255) {
			value = 255;
		}
		if (value < 0) {
			value = 0;
		}
		if (value != targetValue) {
			targetValue = ((short) value);
			if ((targetValue != currentValue)) {
				// Only one animation thread runs at a time. A new target during an animation only
				// calls init(), which recomputes step and offset but keeps the angle already
				// reached. The widget's lock, held here, keeps the thread from ending in between.
				if (paintingThread == null) {
					paintingThread = new PaintingThread("Voltmeter - PaintingThread") {
						private double angle = 0.0;
						private double step;
						private int offset;
						private boolean needsInit = true;

						public void init() {
							needsInit = true;
						}

						// Decides under the widget's lock whether the animation goes on, and clears
						// the field in the same step when it ends, so an init() that setValue makes in
						// time is still animated.
						private boolean animating() {
							synchronized (AnalogVoltmeterWidget.this) {
								if (angle < 3.141592653589793D || needsInit) {
									return true;
								}
								setPaintingThread(AnalogVoltmeterWidget.this, null);
								return false;
							}
						}

						public void run() {
							try {
								while (animating()) {
									if (needsInit) {
										needsInit = false;
										// Sets the step so that angle needs about |diff|/4 ticks
										// to reach π. For current 0 and target 100, step = 4π/100
										// ≈ 0.126, giving 25 ticks, about 750 ms.
										step = (12.566370614359172D / Math.abs(getCurrentValue(AnalogVoltmeterWidget.this)
												- getTargetValue(AnalogVoltmeterWidget.this)));

										// Integer division truncates toward zero, so (0 - 100)/2 =
										// -50 and a difference of -99 gives -49.
										offset = ((getCurrentValue(AnalogVoltmeterWidget.this)
												- getTargetValue(AnalogVoltmeterWidget.this)) / 2);
									}
									sleep(30L);

									angle += step;
									// sin(2a)/a tends to 2 as a goes to 0, so the needle starts
									// near the old value. In the example the first tick gives
									// -50·sin(0.251)/0.126 ≈ -99, so current = 1. At a = π/2 the
									// delta is 0, so the needle is on target. It then overshoots
									// to the other side, shrinking as 1/a.
									double deltaPrime = offset * Math.sin(2.0D * angle) / angle;

									setCurrentValue(AnalogVoltmeterWidget.this,
											(short) (int) (getTargetValue(AnalogVoltmeterWidget.this) + Math
													.rint(deltaPrime)));
									// Values outside 0..255 are reflected at the ends of the
									// scale, so -4 becomes 4 and 260 becomes 250.
									if (getCurrentValue(AnalogVoltmeterWidget.this) < 0) {
										setCurrentValue(AnalogVoltmeterWidget.this,
												(short) Math.abs(getCurrentValue(AnalogVoltmeterWidget.this)));
									}
									if (getCurrentValue(AnalogVoltmeterWidget.this) > 255) {
										setCurrentValue(AnalogVoltmeterWidget.this,
												(short) (255 - (getCurrentValue(AnalogVoltmeterWidget.this) - 255)));
									}
									scheduleRedraw(AnalogVoltmeterWidget.this);
								}
								// Snaps exactly to the target, since the last rounded step can
								// leave the needle off it.
								setCurrentValue(AnalogVoltmeterWidget.this, getTargetValue(AnalogVoltmeterWidget.this));
								scheduleRedraw(AnalogVoltmeterWidget.this);
							} catch (InterruptedException e) {
								// Cleared after an interrupt as at the normal end, so the next setValue
								// starts a fresh thread.
								setPaintingThread(AnalogVoltmeterWidget.this, null);
							}
						}
					};
					paintingThread.start();
				}
				paintingThread.init();
			}
		}
	}

	/**
	 * The anonymous listener and thread classes reach the widget's fields through these static
	 * accessors.
	 */
	public static Image getImage(final AnalogVoltmeterWidget analogVoltmeterWidget) {
		return analogVoltmeterWidget.image;
	}

	public static short getCurrentValue(final AnalogVoltmeterWidget analogVoltmeterWidget) {
		return analogVoltmeterWidget.currentValue;
	}

	public static void paintNeedle(final AnalogVoltmeterWidget analogVoltmeterWidget, final GC gc,
			final short value) {
		drawNeedle(gc, value);
	}

	public static short getTargetValue(final AnalogVoltmeterWidget analogVoltmeterWidget) {
		return analogVoltmeterWidget.targetValue;
	}

	/**
	 * Writes without taking the widget's lock and returns the value it assigned.
	 */
	public static short setCurrentValue(final AnalogVoltmeterWidget analogVoltmeterWidget,
			final short currentValue) {
		return analogVoltmeterWidget.currentValue = currentValue;
	}

	public static void scheduleRedraw(final AnalogVoltmeterWidget analogVoltmeterWidget) {
		analogVoltmeterWidget.redrawAsync();
	}

	public static AnalogVoltmeterWidget.PaintingThread setPaintingThread(
			final AnalogVoltmeterWidget analogVoltmeterWidget,
			final AnalogVoltmeterWidget.PaintingThread paintingThread) {
		return analogVoltmeterWidget.paintingThread = paintingThread;
	}

	/**
	 * Thread that animates the needle towards the target value; init() restarts
	 * the animation for a new target.
	 */
	private abstract static class PaintingThread extends Thread {
		PaintingThread(final String name) {
			super(name);
		}

		public abstract void init();
	}
}
