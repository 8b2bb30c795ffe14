/*
 * Draws a 40x40 delay indicator: a background image with white dots travelling across it, one row
 * for each direction. putAtoB and putBtoA record a transfer's start and end times in synchronized
 * lists. The paint listener places each dot by the fraction of its delay already elapsed and drops
 * expired entries. A background thread asks for a redraw about every millisecond until the canvas
 * is disposed.
 */
package velsato.ise.components.common.widgets;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DelayWidget extends Composite {

	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.common");
	
	
	private static final int MARGIN = 1;
	private static final int LINE_ATOB_HEIGHT = 10;
	private static final int LINE_BTOA_HEIGHT = 13;

	private static final int WIDTH = 40;
	private static final int HEIGHT = 40;
	
	private static final String IMAGE_BACKGROUND = "delay.png";
	
	private Image m_bufferBackground;

	private ImageData m_imageData_background;

	/**
	 * Filled by callers of the put methods and read and pruned on the UI thread while painting,
	 * hence the synchronized blocks on each list.
	 */
	private List<DelayData> m_delayDataAtoB = new ArrayList<DelayData>();
	private List<DelayData> m_delayDataBtoA = new ArrayList<DelayData>();

	private Canvas m_canvas;
	
	/**
	 * @param parent
	 */
	public DelayWidget(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());

		m_imageData_background = imageLoader.getImageData(IMAGE_BACKGROUND);
		
		// NO_BACKGROUND skips clearing; the full background image drawn first in each paint covers
		// the area instead.
		m_canvas = new Canvas(this, SWT.NO_BACKGROUND);
		m_bufferBackground = new Image(Display.getDefault(), m_imageData_background);
		
		m_canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				try {
					if (m_bufferBackground != null && !m_bufferBackground.isDisposed()) {
						event.gc.drawImage(m_bufferBackground, 0, 0);
						event.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

						long time = System.currentTimeMillis();
						
						synchronized (m_delayDataAtoB) {
							// Iterates backwards so removing an expired entry does not shift the
							// entries still to visit.
							for(int i = m_delayDataAtoB.size() - 1; i >= 0; i--) {
								DelayData data = m_delayDataAtoB.get(i);
								if(time > data.endTime) {
									m_delayDataAtoB.remove(i);
								}
								else {
									// Fraction of the delay elapsed, from 0 to 1. Example: delay
									// 1000 ms, 500 ms in, gives d = 0.5 and x = 38 * 0.5 + 1 = 20.
									float d = (float)(time - data.startTime) / (float)(data.endTime - data.startTime); 
									int x = (int)((float)(WIDTH - 2 * MARGIN) * d) + MARGIN;
									event.gc.drawPoint(x, LINE_ATOB_HEIGHT);
								}
							}
						}
						
						synchronized (m_delayDataBtoA) {
							for(int i = m_delayDataBtoA.size() - 1; i >= 0; i--) {
								DelayData data = m_delayDataBtoA.get(i);
								if(time > data.endTime) {
									m_delayDataBtoA.remove(i);
								}
								else {
									float d = (float)(time - data.startTime) / (float)(data.endTime - data.startTime);
									// Mirrored so the dot moves right to left: at d = 0 x is 39,
									// at d = 1 it is 1.
									int x = WIDTH - (int)((float)(WIDTH - 2 * MARGIN) * d) - MARGIN;
									event.gc.drawPoint(x, LINE_BTOA_HEIGHT);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		
		final Thread repaintThread = new Thread("DelayWidget repaint Thread") {
			public void run() {
				try {
					while(true) {
						// Redraws are posted asynchronously to the UI thread, since this thread
						// must not touch widgets directly.
						Thread.sleep(1);
						repaint();
					}
				} catch (InterruptedException e) {}
			}
		};
		repaintThread.start();
		
		m_canvas.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				m_bufferBackground.dispose();
				// Stops the repaint loop; the InterruptedException from sleep ends the thread.
				repaintThread.interrupt();
			}			
		});
	}

	public Canvas getCanvas() {
		return m_canvas;
	}
	
	private void repaint() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (m_canvas != null && !m_canvas.isDisposed()) {
					m_canvas.redraw();
				}
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(WIDTH, HEIGHT);
	}

	public void putAtoB(int delay) {
		// Non-positive delays are ignored, so no dot appears and the paint never divides by a zero
		// time span.
		if(delay > 0) {
			long time = System.currentTimeMillis();
			synchronized (m_delayDataAtoB) {
				m_delayDataAtoB.add(new DelayData(time, time + delay));
			}
		}
	}

	public void putBtoA(int delay) {
		if(delay > 0) {
			long time = System.currentTimeMillis();
			synchronized (m_delayDataBtoA) {
				m_delayDataBtoA.add(new DelayData(time, time + delay));
			}
		}
	}

}
