package velsato.framework.widgets;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/*
 * This class represents an animated image or icon.
 * Frames are drawn onto an off-screen image that is shown by an AnimationLabel.
 */
@SuppressWarnings("all")
public class AnimatedImage {

	private ImageData[] data;
	private int m_index = 0;
	private int repeats = 0;
	private Image mainImage;
	private boolean invalidImage;
	private Display device;
	AnimationLabel m_parent;
	Boolean m_running = true;
	private final Object m_lock = new Object();
	private Thread m_thread;
	
	/*
	 * Constructs a new instance of this class given a device and an array
	 * of image frames.
	 */
	public AnimatedImage(Display device, ImageData[] data) {
		this.device = device;
		this.data = data;
		createMainImage();
	}
	
	/*
	 * Constructs a new instance of this class given a device and an input stream. 
	 * Throws an exception if the stream does not represent a valid image.
	 */
	public AnimatedImage(Display device, InputStream stream) {
		this.device = device;
		ImageLoader loader = new ImageLoader();
		this.data = loader.load(stream);
		// The loop count comes from the decoded file. Only the stream and file constructors set
		// it; the frame-array constructor leaves it at 0.
		repeats = loader.repeatCount;
		createMainImage();
	}
	
	/*
	 * Constructs a new instance of this class given a device and a file name of an image file. 
	 * Throws an exception if the file does not represent a valid image.
	 */
	public AnimatedImage(Display device, String fileName) {
		this.device = device;
		ImageLoader loader = new ImageLoader();
		this.data = loader.load(fileName);
		repeats = loader.repeatCount;
		createMainImage();
	}
	
	/*
	 * Create the image where the frames will be drawn. 
	 */
	private void createMainImageInternal() {
		Point canvasSize = getSize();
		mainImage = new Image(device, canvasSize.x, canvasSize.y);
		GC gc = new GC(mainImage);
		gc.setBackground(device.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(0, 0, canvasSize.x, canvasSize.y);
		gc.dispose();
		invalidImage = false;
	}
	
	private void createMainImage() {
		// Images and GCs must be created on the display's UI thread. Callers on that thread build
		// the canvas directly. Any other thread blocks in syncExec until the UI thread has done
		// it.
		if (Thread.currentThread() == device.getThread()) {
			createMainImageInternal();
			return;
		}
		device.syncExec(new Runnable() {
			public void run() {createMainImageInternal();}
		});
	}
	
	/*
	 * Returns the repeat count of the GIF animation.
	 */
	public int getRepeatCount() {
		return repeats;
	}
	
	/*
	 * Cleans up all resources associated with the receiver.
	 */
	public void dispose() {
		// Marking the canvas invalid makes the next paint() build a fresh one.
		mainImage.dispose();
		invalidImage = true;
	}
	
	/*
	 * Gets the size of the image.
	 */
	public Point getSize () {
		if (data == null || data.length <= 0) {
			return null;
		} else {
			return new Point(data[0].width, data[0].height);
		}
	}
	
	/*
	 * Prepare the image for drawing according to the disposalMethod code.
	 */
	private void prepareImage(GC gc, int width, int height, int index) {
		// The temporary image is disposed at the end of this method.
		Image temp = new Image(device, data[index]);
		switch (data[0].disposalMethod) {
			case SWT.DM_FILL_BACKGROUND: {
				if (this.m_parent != null) {
					gc.setBackground(m_parent.getBackground());
				}
				gc.fillRectangle(data[index].x, data[index].y, data[index].width, data[index].height);
				break;
			}
			case SWT.DM_FILL_PREVIOUS: {
				gc.drawImage(temp, 0, 0);
				break;
			}
		}
		temp.dispose();
	}
	
	/*
	 * Draws the next image in the animation on the main image.
	 */
	public void paint() {
		if (data == null)
			return;
		try {
			if (invalidImage)
				createMainImage();
			
			if (mainImage.isDisposed())
				return;
				
			GC gc = new GC(mainImage);
			
            // A single frame is drawn every time and m_index is never advanced.
            if (data.length == 1) { // single frame image
                Image image = new Image(device, data[0]);
                gc.drawImage(image, data[0].x, data[0].y);
                gc.dispose();
                image.dispose();
                return;
            }
            
			// prepare image according to disposal method (DM) of the first frame
			prepareImage(gc, 0, 0, m_index);
			
			Image image = new Image(device, data[m_index]);
			gc.drawImage(image, data[m_index].x, data[m_index].y);
			gc.dispose();
			image.dispose();
			
			// Wraps to the first frame. With 3 frames, index 2 becomes 3 % 3 = 0.
			m_index++;
			m_index = m_index % data.length;
		} catch (IllegalArgumentException e) {
			if (mainImage != null && !mainImage.isDisposed())
				mainImage.dispose(); // if the mainImage is invalid, make it valid again.
			invalidImage = true;
			m_index = 0;
		}
	}
	
	public void setParent(AnimationLabel parent) {
		// A parent can only be replaced once it is disposed. A call while a live parent is set
		// changes nothing.
		if (m_parent != null) {
			if (!m_parent.isDisposed()) {
				return;
			}
		}
		
		m_parent = parent;
		m_parent.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				// Each repaint fills a clip-sized buffer with the parent background, then copies
				// the canvas over it. Both are offset by the clip origin.
				Rectangle rect = e.gc.getClipping();
				if (!rect.isEmpty()) {
					Image image = new Image(device, rect.width, rect.height);
					GC gc = new GC(image);
					gc.setBackground(m_parent.getBackground());
					gc.fillRectangle(0, 0, rect.width, rect.height);
					gc.drawImage(mainImage, -rect.x, -rect.y);
					gc.dispose();
					e.gc.drawImage(image, rect.x, rect.y);
					image.dispose();
				}
			}
		});
		// A running animation starts its thread. A stopped one paints a single frame so the label
		// is not blank.
		synchronized (m_lock) {
			if (m_running)
				start();
			else
				paint();
		}
	}
		
	public void start() {
		synchronized (m_lock) {
			m_running = true;
			// At most one live animation thread exists. A second start() only sets the flag.
			if (m_thread == null || !m_thread.isAlive()) {
				m_thread = new Thread("AnimatedImage") {
					private static final String THREAD_NAME = "AnimatedImage";
					@Override
					public void run() {
						// The loop ends when the animation is stopped or the parent is gone or
						// disposed.
						while (m_running && m_parent != null && !m_parent.isDisposed()) {
							device.syncExec(new Runnable() {
								public void run() {
									// The state is checked again on the UI thread because stop()
									// or disposal may have happened while waiting.
									if (m_running && !m_parent.isDisposed()) {
										paint();
										m_parent.redraw();
									}
								}
							});
							if (!m_running || m_parent.isDisposed()) break;
							// GIF delays are in hundredths of a second. A delay of 5 sleeps 50 ms;
							// a delay of 0 or less falls back to 100 ms.
							int delay = data[m_index].delayTime;
							try {
								Thread.sleep(delay > 0 ? delay * 10 : 100);
							} catch (InterruptedException e) {}
						}
						// Clearing the reference lets a later start() create a new thread.
						synchronized (m_lock) {
							if (m_thread == this) {
								m_thread = null;
								if (m_running && m_parent != null && !m_parent.isDisposed())
									AnimatedImage.this.start();
							}
						}
					}
				};
				m_thread.start();
			}
		}
	}
	
	public void stop() {
		synchronized (m_lock) {
			// Stopping rewinds and repaints at once, so a live label shows the first frame.
			m_index = 0;
			m_running = false;
			if (m_parent != null && !m_parent.isDisposed()) {
				paint();
				m_parent.redraw();
			}
		}
	}
}
