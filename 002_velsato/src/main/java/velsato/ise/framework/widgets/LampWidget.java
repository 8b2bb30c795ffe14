/*
 * Shows a lamp as a blend of an on picture and an off picture. setValue clamps its argument to
 * 0..255, and applyBrightness paints both pictures into one shared displayImage, which the
 * canvas's paint listener copies to the screen. The image is built once in the constructor and
 * freed with the canvas; after that, applyBrightness does nothing.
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
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LampWidget extends Composite {
	
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.framework.widgets");
	
	public final static int MIN_BRIGHTNESS = 0;
	public final static int MAX_BRIGHTNESS = 255;
	
	private ImageData offImageData;
	private ImageData onImageData;
	private Image displayImage;
	private Canvas canvas;
	/**
	 * This is the last brightness applied. getValue returns it, and it stays unchanged when
	 * displayImage is already disposed.
	 */
	private int brightness;

	public LampWidget(Composite parent) {
		super(parent, SWT.NONE);
		this.setLayout(new FillLayout());
		
		offImageData = imageLoader.getImageData("lamp_off.png");
		onImageData = imageLoader.getImageData("lamp_on.png");
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		displayImage = new Image(Display.getDefault(), offImageData);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(displayImage, 0, 0);
			}
		});
		
		canvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				displayImage.dispose();
			}
		});
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The preferred size is a fixed 100 by 100, whatever the hints.
		return new Point(100, 100);
	}
	
	private void applyBrightness(int brightness) throws Exception {
		if (displayImage == null || displayImage.isDisposed()) return;
		this.brightness = brightness;
		
		GC gc = new GC(displayImage);
		
		// The on image is drawn fully opaque, replacing the previous frame, then the off image
		// over it at 255 - brightness. For 200 that is 255 and 55.
		onImageData.alpha = 255;
		Image onFrame = new Image(Display.getDefault(), onImageData);
		gc.drawImage(onFrame, 0, 0);
		
		// Brightness 0 puts the off picture fully over the on one; 255 makes it fully transparent,
		// so only the on picture shows. The alpha is set on the shared ImageData, so each call
		// overwrites it.
		offImageData.alpha = 255 - brightness;
		Image offFrame = new Image(Display.getDefault(), offImageData);
		gc.drawImage(offFrame, 0, 0);
		
		onFrame.dispose();
		offFrame.dispose();
		
		gc.dispose();
		
		// The redraw is queued on the display thread and is skipped if the canvas was disposed
		// before it runs.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (canvas != null && !canvas.isDisposed()) {
					canvas.redraw();
				}
			}
		});
	}

	public void setValue(int value) {
		if (value > MAX_BRIGHTNESS) {
			value = MAX_BRIGHTNESS;
		}
		if (value < MIN_BRIGHTNESS) {
			value = MIN_BRIGHTNESS;
		}
		try {
			applyBrightness(value);
		} catch (Exception e) {
			// never mind
		}
	}
	
	public int getValue() {
		return brightness;
	}
}
