/*
 * Renders an emulated monochrome display as an SWT widget: a composite painted with a device
 * picture holds a canvas painted from an off-screen 1-bit image buffer. getContents must run
 * before init, because init attaches popup menus to the composite and canvas that getContents
 * creates. Image signals arrive through receiveSignal and are turned into ImageData. drawDisplay
 * draws each block into the buffer at its position, has the zoom, external and web viewers
 * refresh, and queues a canvas repaint. Subclasses supply the zoom levels and may set their own
 * device picture and palette.
 */
package velsato.ise.arch.jcvm.component.display;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.image.ImageStream;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.internal.ImageSignal;
import velsato.ise.framework.viewer.external.ExternalViewer;
import velsato.ise.framework.viewer.web.WebViewer;
import velsato.ise.framework.viewer.zoom.IDisplay;
import velsato.ise.framework.viewer.zoom.IKeyboard;
import velsato.ise.framework.viewer.zoom.ZoomViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class AbstractDisplay extends AbstractViewEntity implements IDisplay, ISignalReceiver {

	protected static final ImageLoader imageLoader = ImageLoaderFactory
			.getImageLoader("velsato.ise.arch.jcvm.component.display");
	protected static Logger logger = LoggerFactory.createLogger("Component");
	protected static ResourceBundle resourceBundle = ResourceBundleFactory
			.getResourceBundle("velsato.ise.arch.jcvm.component.display");
	
	protected Composite m_composite;
	/**
	 * System cursors belong to the SWT Display, so dispose does not free them.
	 */
	protected Cursor m_cursor_arrow    = Display.getDefault().getSystemCursor( SWT.CURSOR_ARROW  );
	protected Cursor m_cursor_hand     = Display.getDefault().getSystemCursor( SWT.CURSOR_HAND   );
	protected Image m_deviceImage;
	protected Canvas m_display_canvas;
	protected Image m_display_image;
	/**
	 * Offset of the screen area inside the device composite, in pixels; with the display width and
	 * height it sets the canvas bounds.
	 */
	protected int m_display_x;
	protected int m_display_y;
	protected int m_display_width;
	protected int m_display_height;
	/**
	 * Bits per pixel of the buffer; at 1 each pixel is an index into the two-entry palette.
	 */
	protected int m_display_depth = 1;
	/**
	 * Size of the whole device composite, which is larger than the screen area it holds.
	 */
	protected int m_width;
	protected int m_height;
	/**
	 * Entry 0 is the background colour used by drawClearScreen and entry 1 is black, so a set bit
	 * draws a dark pixel.
	 */
	protected PaletteData m_palette                    = new PaletteData( new RGB[]{new RGB(120,145,125), new RGB(0,0,0)});
	/**
	 * Entity id of the keyboard, set through setProperty and resolved in init; empty until then.
	 */
	protected String m_keyboard_id                     = "";
	protected IKeyboard m_keyboard;
	protected Point m_parent_location;
	private Image m_icon;
	protected ExternalViewer m_externalViewer;
	protected WebViewer m_webViewer;
	protected ZoomViewer m_zoomViewer;

	public AbstractDisplay( String _name, int _width, int _height, int _display_x, int _display_y,
			int _display_width, int _display_height ) {
		super(_name);
		m_width          = _width;
		m_height         = _height;
		m_display_x      = _display_x;
		m_display_y      = _display_y;
		m_display_width  = _display_width;
		m_display_height = _display_height;
	}

	/**
	 * Images and the composite are freed only when present and not already disposed, so calling
	 * this before getContents does not fail on them.
	 */
	public void dispose() {
		if ( m_deviceImage != null && !m_deviceImage.isDisposed() )
			m_deviceImage.dispose();
		if ( m_display_image != null && !m_display_image.isDisposed() )
			m_display_image.dispose();
		if ( m_composite != null && !m_composite.isDisposed() )
			m_composite.dispose();
		if ( m_icon != null && !m_icon.isDisposed() )
			m_icon.dispose();
		if ( m_zoomViewer != null )
			m_zoomViewer.dispose();
		if ( m_externalViewer != null )
			m_externalViewer.dispose();
		if ( m_webViewer != null )
			m_webViewer.dispose();
	}

	/**
	 * Builds the widgets on the first call only; later calls return the same composite and ignore
	 * _parent.
	 */
	public Composite getContents( Composite _parent ) {
		if ( m_composite == null ) {
			m_composite = new Composite(_parent, SWT.NO_BACKGROUND);
			m_composite.setSize(m_width, m_height);
			m_composite.setLocation(m_location);
			// Buffer of display width by height at m_display_depth bits, e.g. 128x64 at 1 bit,
			// coloured through m_palette.
			ImageData data = new ImageData(m_display_width, m_display_height, m_display_depth, m_palette);

			m_display_image = new Image(Display.getDefault(), data);
			// Fills the new buffer with the background entry so the screen starts blank.
			drawClearScreen();
			m_display_canvas = new Canvas(m_composite,SWT.NO_BACKGROUND);
			m_display_canvas.setBounds(m_display_x,m_display_y,m_display_width,m_display_height);
			// The canvas reads the buffer field at each paint, so a buffer replaced later is
			// picked up on the next redraw.
			m_display_canvas.addPaintListener(new PaintListener() {

				public void paintControl( PaintEvent _event ) {
					try {
						_event.gc.drawImage(m_display_image, 0, 0);
					} catch ( Exception _exc ) {
					}
				}

			});
			// The composite paints the device picture behind the canvas; if drawImage throws, for
			// example with no picture set, the exception is dropped and that paint is skipped.
			m_composite.addPaintListener(new PaintListener() {

				public void paintControl( PaintEvent _event ) {
					try {
						_event.gc.drawImage(m_deviceImage, 0, 0);
					} catch ( Exception _exc ) {
					}
				}

			});
		}
		return m_composite;
	}

	protected abstract float[] getZoomLevels();

	/**
	 * Copies one block of pixel data into the buffer at (_x, _y): the data is wrapped in a
	 * temporary Image and drawn through a GC, and both are freed in finally blocks even if drawing
	 * throws.
	 */
	protected void drawDisplay( ImageData _data, int _x, int _y ) {
		try {
			Image image24 = new Image(Display.getDefault(), _data);
			try {
				GC gc         = new GC(m_display_image);
				try {
					gc.drawImage(image24, _x, _y);
				} finally {
					gc.dispose();
				}
			} finally {
				image24.dispose();
			}
			// Viewers are told after the buffer has changed; the web viewer gets the raw block and
			// its position rather than a refresh.
			if ( m_zoomViewer != null )
				m_zoomViewer.update();
			if ( m_externalViewer != null )
				m_externalViewer.update();
			if ( m_webViewer != null )
				m_webViewer.paint(_data, _x, _y);
			// asyncExec runs the repaint on the SWT UI thread, so this method can be called from
			// another thread; the disposed check covers a canvas closed before the queued task
			// runs.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					if ( m_display_canvas != null && !m_display_canvas.isDisposed() )
						m_display_canvas.redraw();
				}
			});
		} catch ( Exception _exc ) {
		}
	}

	/**
	 * Requires m_display_image to exist; fills the whole buffer with palette entry 0 using a
	 * temporary Color that is freed afterwards.
	 */
	protected void drawClearScreen() {
		GC gc                      = new GC(m_display_image);
		RGB rgb                    = m_palette.colors[0];
		Color color                = new Color(Display.getDefault(), rgb.red, rgb.green, rgb.blue);
		gc.setBackground(color);

		gc.fillRectangle(0, 0, m_display_width, m_display_height);
		gc.dispose();
		color.dispose();
	}

	public Image getDisplayContent() {
		return m_display_image;
	}

	public int getDisplayHeight() {
		return m_display_height;
	}

	public int getDisplayWidth() {
		return m_display_width;
	}

	/**
	 * Must follow getContents, since it sets menus on m_composite and m_display_canvas, and must
	 * run on the UI thread, where Display.getCurrent is not null.
	 */
	public void init() {
		m_keyboard = (IKeyboard) m_context.getEntity(m_keyboard_id);
		m_zoomViewer = new ZoomViewer(this, m_keyboard, getZoomLevels(),m_context);
		// The external viewer and its menu item exist only when more than one monitor is attached.
		if ( Display.getCurrent().getMonitors().length > 1 )
			m_externalViewer = new ExternalViewer(this, m_keyboard, m_context);
		m_webViewer = new WebViewer(this, m_keyboard, m_context);
		m_icon = imageLoader.getImage("icon_display_zoom.gif");
		m_context.addMenuItem("Display Zoom", SWT.PUSH, m_icon, new Listener(){
			public void handleEvent(Event e){
				openZoomViewer();
			}
		});
		if ( Display.getCurrent().getMonitors().length > 1 )
			m_context.addMenuItem("External Display", SWT.PUSH, m_icon, new Listener(){
				public void handleEvent(Event e){
					openExternalViewer();
				}
			});
		m_composite.setMenu(m_context.getPopupMenu());
		m_display_canvas.setMenu(m_context.getPopupMenu());
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				if ( m_display_canvas != null && !m_display_canvas.isDisposed() )
					m_display_canvas.redraw();
			}
		});
	}
	
	/**
	 * Creates the zoom viewer on demand if init has not, then opens it.
	 */
	protected void openZoomViewer(){
		if ( m_zoomViewer == null )
			m_zoomViewer = new ZoomViewer(this, m_keyboard, getZoomLevels(),m_context);
		m_zoomViewer.open();
	}
	
	/**
	 * Does nothing on a single-monitor setup.
	 */
	protected void openExternalViewer(){
		if ( Display.getCurrent().getMonitors().length > 1 ){
			if ( m_externalViewer == null )
				m_externalViewer = new ExternalViewer(this, m_keyboard, m_context);
			m_externalViewer.open();
		}
	}
	
	protected void openWebViewer(){
		if ( m_webViewer == null )
			m_webViewer = new WebViewer(this, m_keyboard, m_context);
		m_webViewer.open();
	}

	public void receiveError( NetStateMessage _msg ) {
	}

	/**
	 * Only ImageSignal is handled here; subclasses handle other signal types.
	 */
	public void receiveSignal( ISignal _signal ) {
		if ( _signal instanceof ImageSignal ) {
			ImageSignal sig   = (ImageSignal) _signal;
			ImageStream stream = sig.getImageStream();
			ByteArrayInputStream in = (ByteArrayInputStream) stream.getImageStream();
			// available gives the bytes left in the array stream, so the whole image is read in
			// one call.
			int size           = in.available();
			byte[] data        = new byte[size];
			try {
				in.read(data);
			} catch ( IOException exc ) {
				String message = m_name + ": " + resourceBundle.getString("imagestream.error.read") + "!";
				logger.error(message);
			}
			// A scanline pad of 4 makes each row start on a 4-byte boundary: a 128-pixel 1-bit row
			// is 16 bytes and needs no padding, while a 10-pixel row takes 2 bytes padded to 4.
			ImageData imd = new ImageData(sig.getWidth(), sig.getHeight(), sig.getDepth(), m_palette,
					4, data);
			drawDisplay(imd, sig.getX(), sig.getY());
		}
	}

	/**
	 * Only the Keyboard key is used; it must be set before init so the keyboard can be looked up.
	 */
	public void setProperty( String _key, String _value ) {
		if ( _key.equals("Keyboard") ) {
			m_keyboard_id = _value;
		}
	}
}
