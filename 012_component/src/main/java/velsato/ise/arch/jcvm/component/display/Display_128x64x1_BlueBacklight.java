/*
 * Emulates a 128x64 monochrome screen inside a 180x115 device picture whose backlight follows the
 * duty cycle of a square-wave signal. Image signals go to the parent class. A square wave with a
 * new duty cycle goes through setBacklight, which first shifts the buffer's background colour with
 * setPalette. drawBacklight then blends the backlight-on and backlight-off pictures into the
 * device image and rebuilds the screen buffer. Both constructors load the pictures and their
 * ImageData, so they are ready before any signal.
 */
package velsato.ise.arch.jcvm.component.display;

import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.SquareWaveSignal;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class Display_128x64x1_BlueBacklight extends AbstractDisplay {

	private static final String BACKLIGHT_OFF_IMAGEFILE = "velsato_smartdisplay_backlight_off.png";
	private static final String BACKLIGHT_ON_IMAGEFILE = "velsato_smartdisplay_backlight_blue.png";
	/**
	 * Reference colours that setPalette blends towards; only read, since each instance edits its
	 * own m_palette.
	 */
	public static final PaletteData DEFAULTPALETTE = new PaletteData(new RGB[] { new RGB(120, 145, 125),
			new RGB(0, 0, 0) });
	private Image m_backlight_off_image;
	private ImageData m_backlight_off_imageData;
	private Image m_backlight_on_image;
	private ImageData m_backlight_on_imageData;
	/**
	 * Last duty cycle applied; -1 differs from any duty cycle from 0 to 1, so the first such
	 * square wave always sets the backlight.
	 */
	private float m_brightness = -1f;
	private Display_128x64x1_BlueBacklight m_display;

	public Display_128x64x1_BlueBacklight() {
		// The device picture is 180x115 and the screen sits at offset (16,10) with size 128x64.
		super("Display 128x64x1 Blue Backlight", 180, 115, 16, 10, 128, 64);
		// A fresh palette per instance, so edits to entry 0 by setPalette do not reach
		// DEFAULTPALETTE or other displays.
		m_palette = new PaletteData(new RGB[] { new RGB(120, 145, 125), new RGB(0, 0, 0) });
		m_display = this;
		// load the image
		m_deviceImage = imageLoader.getImage(BACKLIGHT_OFF_IMAGEFILE);
		// create an image for drawing backlight effect
		m_backlight_off_image = imageLoader.getImage(BACKLIGHT_OFF_IMAGEFILE);
		m_backlight_on_image = imageLoader.getImage(BACKLIGHT_ON_IMAGEFILE);
		// create an image data of the background image (for transparency)
		m_backlight_off_imageData = m_backlight_off_image.getImageData();
		m_backlight_on_imageData = m_backlight_on_image.getImageData();
	}

	public Display_128x64x1_BlueBacklight( String _name ) {
		super(_name, 180, 115, 16, 10, 128, 64);
		m_palette = new PaletteData(new RGB[] { new RGB(120, 145, 125), new RGB(0, 0, 0) });
		m_display = this;
		// load the image
		m_deviceImage = imageLoader.getImage(BACKLIGHT_OFF_IMAGEFILE);
		// create an image for drawing backlight effect
		m_backlight_off_image = imageLoader.getImage(BACKLIGHT_OFF_IMAGEFILE);
		m_backlight_on_image = imageLoader.getImage(BACKLIGHT_ON_IMAGEFILE);
		// create an image data of the background image (for transparency)
		m_backlight_off_imageData = m_backlight_off_image.getImageData();
		m_backlight_on_imageData = m_backlight_on_image.getImageData();
	}

	@Override
	public void dispose() {
		// The two extra backlight pictures are freed after the parent's resources.
		super.dispose();
		m_backlight_off_image.dispose();
		m_backlight_on_image.dispose();
	}

	/**
	 * _value is the alpha of the off picture drawn over the fully opaque on picture: 0 shows only
	 * the on picture, 255 only the off picture, and 128 about half of each.
	 */
	protected void drawBacklight( int _value ) {
		if ( m_deviceImage != null && !m_deviceImage.isDisposed() ) {
			GC gc = new GC(m_deviceImage);
			// draw the backlight-on image opaque as the base
			m_backlight_on_imageData.alpha = 255;
			Image image_on = new Image(Display.getDefault(), m_backlight_on_imageData);
			gc.drawImage(image_on, 0, 0);
			// set transparency of the background backlight-off image
			m_backlight_off_imageData.alpha = _value;
			Image image_off = new Image(Display.getDefault(), m_backlight_off_imageData);
			gc.drawImage(image_off, 0, 0);
			image_on.dispose();
			image_off.dispose();
			gc.dispose();
			// The buffer is rebuilt from its own pixels so that it takes the palette just set by
			// setPalette.
			if ( m_display_image != null && !m_display_image.isDisposed() ) {
				ImageData data = m_display_image.getImageData();
				m_display_image.dispose();
				// A buffer reported at another depth is mapped back to 1 bit: pixel value 0
				// becomes index 1 (black) and any other value becomes index 0 (background).
				if ( data.depth != 1 ) {
					ImageData newData = new ImageData(data.width, data.height, m_display_depth, m_palette);
					for ( int y = 0; y < newData.height; y++ )
						for ( int x = 0; x < newData.width; x++ ) {
							int pixel = data.getPixel(x, y);
							newData.setPixel(x, y, pixel == 0 ? 1 : 0);
						}
					m_display_image = new Image(Display.getDefault(), newData);
				} else {
					data.palette = m_palette;
					m_display_image = new Image(Display.getDefault(), data);
				}
			}
			if ( m_zoomViewer != null )
				m_zoomViewer.update();
			if ( m_externalViewer != null )
				m_externalViewer.update();
			// Both the canvas and the composite are repainted, because the device picture behind
			// the screen changed as well.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					if ( m_display_canvas != null && !m_display_canvas.isDisposed() )
						m_display_canvas.redraw();
					if ( m_composite != null && !m_composite.isDisposed() )
						m_composite.redraw();
				}
			});
		}
	}

	/**
	 * Magnification factors offered by the zoom viewer.
	 */
	protected float[] getZoomLevels() {
		float[] levels = { 1, 2, 3, 4, 5 };
		return levels;
	}

	@Override
	public void receiveSignal( ISignal _signal ) {
		// The parent draws any image signal first; the backlight check below applies only to
		// square waves.
		super.receiveSignal(_signal);
		if ( _signal instanceof SquareWaveSignal ) {
			SquareWaveSignal swSignal = (SquareWaveSignal) _signal;
			// Only a changed duty cycle redraws, so repeated equal signals do no work.
			if ( swSignal.getDutyCycle() != m_brightness ) {
				m_brightness = swSignal.getDutyCycle();
				// The duty cycle scales to 0..255; for example 0.5 gives (int)127.5 = 127.
				setBacklight((int) (255 * m_brightness));
			}
		}
	}

	protected void setBacklight( int _value ) {
		// A computed 256 is lowered to the largest alpha value, 255; other values pass unchanged.
		if ( _value == 256 )
			_value = 255;
		setPalette(_value);
		drawBacklight(_value);
	}

	/**
	 * Blends background entry 0 linearly from (120,160,220) at _value 0 to the default
	 * (120,145,125) at 255, with integer division truncating toward zero: _value 127 gives green
	 * 160 + (-15*127)/255 = 160 - 7 = 153 and blue 220 + (-95*127)/255 = 220 - 47 = 173, while red
	 * stays 120.
	 */
	protected void setPalette( int _value ) {
		int dred = DEFAULTPALETTE.getRGB(0).red;
		int dgreen = DEFAULTPALETTE.getRGB(0).green;
		int dblue = DEFAULTPALETTE.getRGB(0).blue;
		int red = 120;
		int green = 160;
		int blue = 220;
		red += (dred - red) * _value / 255;
		green += (dgreen - green) * _value / 255;
		blue += (dblue - blue) * _value / 255;
		// Writes the result into entry 0 of m_palette, which the parent also uses for new buffers
		// and incoming image data.
		m_palette.getRGB(0).red = red;
		m_palette.getRGB(0).green = green;
		m_palette.getRGB(0).blue = blue;
		// Redraws the existing pixels with the new palette so the background tint changes at once.
		// A buffer at another depth is converted to 1 bit with this palette by drawBacklight.
		if ( m_display_image != null && !m_display_image.isDisposed() ) {
			ImageData data = m_display_image.getImageData();
			if ( data.depth == 1 ) {
				data.palette = m_palette;
				Image image = new Image(Display.getDefault(), data);
				if ( m_display_image != null && !m_display_image.isDisposed() ) {
					GC gc = new GC(m_display_image);
					gc.drawImage(image, 0, 0);
					gc.dispose();
				}
				image.dispose();
			}
		}
	}
}
