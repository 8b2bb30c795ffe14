package velsato.util.display.swt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import velsato.tools.PictureEdit.ContentFormat;
import velsato.tools.PictureEdit.EditorException;
import velsato.tools.PictureEdit.ProjectException;
import velsato.tools.PictureEdit.FileFormatRegistry;
import velsato.util.display.Point;
import velsato.util.display.swt.jcifconverter.ConverterConstants;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Tab for the image format.
 */
public class ImageFormatPreviewer extends AbstractFormatPreviewer {

	/**
	 * My resource bundle.
	 */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory
			.getResourceBundle("velsato.util.display.swt");

	/**
	 * The width of the preview window.
	 */
	private static final int WIDTH = 100;

	/**
	 * The height of the preview window.
	 */
	private static final int HEIGHT = 100;

	/**
	 * The size of the border line.
	 */
	private static final int BORDER_SIZE = 2;

	/**
	 * The image data of the image in the preview window.
	 */
	private Image m_image;

	/**
	 * The size of the image.
	 */
	private Point m_imageSize;

	/**
	 * The color depth of the image.
	 */
	private int m_imageDepth;

	/**
	 * The preview window for showing a selected image.
	 */
	private Canvas m_previewWindow;

	/**
	 * Width of the displayed image.
	 */
	private Label m_widthLabel;

	/**
	 * Height of the displayed image.
	 */
	private Label m_heightLabel;

	/**
	 * Color depth of the displayed image.
	 */
	private Label m_depthLabel;

	/**
	 * Default image in case of not supported file formats.
	 */
	public static final ImageData DEFAULT_IMAGE_DATA = new ImageData(6, 6, 1,
			new PaletteData(new RGB[] { new RGB(255, 0, 0) }));

	/**
	 * Constructor for the image format previewer.
	 * 
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 * @param format
	 *            the format
	 * @throws ProjectException
	 *             wrong file format
	 */
	public ImageFormatPreviewer(Composite parent, int style, ContentFormat format)
			throws ProjectException {
		// The super constructor calls checkFormat and throws ProjectException unless the format
		// type is "image"; no widgets are created in that case.
		super(parent, style, format);

		// Initialize the layout of the previewer.
		GridLayout gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		this.setLayout(gl);

		// Create preview window for showing the image.
		m_previewWindow = new Canvas(this, SWT.NO_BACKGROUND);
		m_previewWindow.addPaintListener(new PaintListener() {
			public final void paintControl(PaintEvent event) {
				onPaint(event.gc);
			}
		});
		GridData gd = new GridData();
		gd.minimumWidth = WIDTH;
		gd.minimumHeight = HEIGHT;
		gd.widthHint = WIDTH;
		gd.heightHint = HEIGHT;
		m_previewWindow.setLayoutData(gd);

		// Create label with information about image width.
		m_widthLabel = new Label(this, SWT.LEFT);
		m_widthLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create label with information about image height.
		m_heightLabel = new Label(this, SWT.LEFT);
		m_heightLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create label with information about image color depth.
		m_depthLabel = new Label(this, SWT.LEFT);
		m_depthLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Images hold native resources that are not freed with the widget tree, so the current
		// preview image is released here.
		addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(DisposeEvent event) {
				if (m_image != null && !m_image.isDisposed()) {
					m_image.dispose();
					m_image = null;
				}
			}
		});
	}

	/**
	 * Draw the made image on the preview window.
	 * 
	 * @param gc
	 *            the graphics context
	 */
	private void onPaint(GC gc) {
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.drawRectangle(0, 0, WIDTH - 1, HEIGHT - 1);
		gc.fillRectangle(1, 1, WIDTH - 2, HEIGHT - 2);
		if (this.m_image != null) {
			Rectangle bounds = this.m_image.getBounds();
			// Centers the image inside the border. Example: a 96x24 image is drawn at (2, 38).
			int startX = ((WIDTH - (BORDER_SIZE * 2)) - bounds.width) >> 1;
			int startY = ((HEIGHT - (BORDER_SIZE * 2)) - bounds.height) >> 1;
			gc.drawImage(this.m_image, BORDER_SIZE + startX, BORDER_SIZE
					+ startY);
		}
	}

	/**
	 * Set the file selected in the file tree.
	 * 
	 * @param file
	 *            the selected file
	 * @throws ProjectException
	 *             wrong file format
	 */
	@Override
	public void setFile(File file) throws ProjectException {
		// createImage runs only if the stored file passed checkFormat.
		super.setFile(file);
		createImage();
	}

	/**
	 * Create the selected image.
	 */
	private void createImage() {
		// Free already allocated image resources.
		if (m_image != null && !m_image.isDisposed()) {
			m_image.dispose();
			m_image = null;
			// The size is cleared together with the image, so the labels are filled only if a new
			// load sets it again.
			m_imageSize = null;
		}

		// Try to load the file.
		if (m_file != null) {
			// The extension check ignores case. Files ending in .jcif are parsed here; all others
			// go to SWT's ImageLoader.
			if (m_file.getName().toLowerCase().endsWith(".jcif")) {
				drawJCIF();
			} else {
				try {
					InputStream is = new FileInputStream(m_file);
					ImageLoader imageLoader = new ImageLoader();
					ImageData[] imageData;
					try {
						imageData = imageLoader.load(is);
					} finally {
						is.close();
					}

					// create image
					ImageData scaledImageData = imageData[0];
					// Size and depth are taken before rescaling, so the labels show the file's own
					// dimensions.
					m_imageSize = new Point(scaledImageData.width,
							scaledImageData.height);
					m_imageDepth = scaledImageData.depth;

					// create bitmap image
					m_image = new Image(Display.getDefault(),
							rescale(scaledImageData));
				} catch (Exception e) {
					// Any load failure shows the default image scaled to 96x96. m_imageSize stays
					// null, so the labels are cleared.
					ImageData id = DEFAULT_IMAGE_DATA.scaledTo(
							WIDTH - (BORDER_SIZE * 2),
							HEIGHT - (BORDER_SIZE * 2));
					m_image = new Image(Display.getDefault(), id);
				}
			}
		}

		// Fill the labels.
		if (m_imageSize != null) {
			m_widthLabel.setText(m_resourceBundle.getString("width") + ": "
					+ m_imageSize.x);
			m_heightLabel.setText(m_resourceBundle.getString("height") + ": "
					+ m_imageSize.y);
			m_depthLabel.setText(m_resourceBundle.getString("color.depth")
					+ ": " + m_imageDepth + " "
					+ m_resourceBundle.getString("bit"));
		} else {
			m_widthLabel.setText("");
			m_heightLabel.setText("");
			m_depthLabel.setText("");
		}
	}

	/**
	 * Rescale the created image.
	 * 
	 * @param imageData
	 *            the image data
	 * @return the scaled image data
	 */
	private ImageData rescale(ImageData imageData) {
		ImageData scaledImageData;
		// Images are only shrunk. The longer side becomes 96 and the other side keeps the ratio,
		// rounded with rint. Example: 50x200 becomes 24x96.
		if (imageData.width > WIDTH - (BORDER_SIZE * 2)
				|| imageData.height > HEIGHT - (BORDER_SIZE * 2)) {
			// Compute the size of the drawn image.
			int width;
			int height;
			if (imageData.width < imageData.height) {
				double f = (double) (imageData.width) / imageData.height;
				height = HEIGHT - (BORDER_SIZE * 2);
				width = (int) (Math
						.rint(f * (HEIGHT - (BORDER_SIZE * 2))));
			} else {
				double f = (double) (imageData.height) / imageData.width;
				width = WIDTH - (BORDER_SIZE * 2);
				height = (int) (Math
						.rint(f * (WIDTH - (BORDER_SIZE * 2))));
			}
			scaledImageData = imageData.scaledTo(width, height);
		} else {
			scaledImageData = imageData;
		}
		return scaledImageData;
	}

	/**
	 * Parse and draw the jcif format for the tab.
	 */
	private void drawJCIF() {
		InputStream is = null;
		try {
			is = new FileInputStream(m_file);
			int ready = is.read();
			// The first four bytes are combined big-endian and compared with the expected header
			// value. A -1 returned at end of stream makes the comparison fail.
			ready = ((ready << 8) | is.read());
			ready = ((ready << 8) | is.read());
			ready = ((ready << 8) | is.read());
			// Check the first bytes.
			if (ready == 0x4A434946) {
				// Skip two bytes.
				ready = is.read();
				// These two bytes are read and discarded. The next two bytes, big-endian, give the
				// color depth.
				ready = ((ready << 8) | is.read());
				m_imageDepth = (((is.read() << 8) | is
						.read()));
				// Dispatch on the color depth.
				if (m_imageDepth == 1) {
					drawJCIF1(is);
				} else if (m_imageDepth == 4) {
					// The file length is passed so the 4-bit reader can work out how many pixel
					// bytes follow the header and palette.
					drawJCIF4(is, (int) m_file.length());
				} else if (m_imageDepth == 8) {
					drawJCIF8(is, (int) m_file.length());
				}
				// For an unknown depth no image is created, so the preview stays empty and the
				// labels are cleared.
			}
		} catch (Exception e) {
			ImageData id = DEFAULT_IMAGE_DATA.scaledTo(WIDTH - (BORDER_SIZE * 2),
					HEIGHT - (BORDER_SIZE * 2));
			m_image = new Image(Display.getDefault(), id);
		} finally {
			// The drawJCIF methods read from the stream; it is closed here once for all of them.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// Nothing more to do with the stream.
				}
			}
		}
	}

	/**
	 * Shows the default image for an 8bit per pixel jcif image.
	 */
	private void drawJCIF8(InputStream is, int length) {
		ImageData id = DEFAULT_IMAGE_DATA.scaledTo(WIDTH - (BORDER_SIZE * 2),
				HEIGHT - (BORDER_SIZE * 2));
		m_image = new Image(Display.getDefault(), id);
	}

	/**
	 * Load and draw an 4bit per pixel grey or colored jcif image.
	 */
	private void drawJCIF4(InputStream is, int length) {
		int pos, l;
		int width, height;
		boolean rgb;
		int alphacolor, temp;
		int color, r, g;
		int b;
		byte[] data = null;
		RGB[] rgbValues;
		try {
			// Read Header
			width = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
			height = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
			int c = is.read();
			// The low nibble of this byte would be a transparent index, but the converter writes 0 there
			// (compression), so the preview does not use it.
			alphacolor = c & 0x0F;
			c = is.read();
			// Bit 1 of the next byte is the rgb flag; the 48-byte palette (16 entries of 3 bytes)
			// is read only when it is clear.
			rgb = (c & 0x02) == 0x02;
			pos = 0;
			// Create the palette of the image

			rgbValues = new RGB[16];
			// Without the rgb flag the palette is read from the file, with it the fixed palette is used.
			if (!rgb) {
				for (color = 0; color < 48; color += 3) {
					r = is.read();
					g = is.read();
					b = is.read();
					rgbValues[color / 3] = new RGB(r, g, b);
				}
				pos = 48;
			} else {
				rgbValues = ConverterConstants.BIT4.getRGBs();
			}
			// The pixel data is the file length minus the 14 header bytes (4 + 2 + 2 + 2 + 2 + 1 +
			// 1) and minus the palette. Example: a 1000-byte file with a palette has 938 data
			// bytes.
			data = new byte[length - pos - 14];
			is.read(data, 0, data.length);
			// Parse the jcif bytes.
		    int column = 0;
		    int row = 0;
		    PaletteData palette = new PaletteData(rgbValues);
		    ImageData id = new ImageData(width, height, 4, palette);
		    // Wait until there are no more bytes to read or the bytes cover
		    // the image.
			for (pos = 0; pos < data.length; pos++) {
				// High nibble: run length (0 means 16), low nibble: color.
				temp = data[pos];
				// Example: byte 0x35 gives a run of 3 pixels of color 5, and 0x07 gives 16 pixels
				// of color 7. The sign extension of data[pos] is masked away here.
				length = (temp >> 4) & 0x0F;
				if (length == 0) {
					length = 16;
				}
				temp = temp & 0x0F;
				for (l = 0; l < length; l++) {
					id.setPixel(column, row, temp);
					column++;
				}
				// Continue on the next row once this one is full.
				if (column >= width) {
					column = 0;
					row++;
					// Reading stops once the last row is complete; any data bytes left over are
					// ignored.
					if (row > height - 1) {
						break;
					}
				}
			}

			// The size is set only after the image has been decoded, so a failure leaves the
			// labels cleared.
			m_imageSize = new Point(width, height);
			m_image = new Image(Display.getDefault(), rescale(id));

		} catch (Exception e) {
			ImageData id = DEFAULT_IMAGE_DATA.scaledTo(WIDTH - (BORDER_SIZE * 2),
					HEIGHT - (BORDER_SIZE * 2));
			m_image = new Image(Display.getDefault(), id);

		}
	}

	/**
	 * Draws the jcif file on the preview window. 0: white, 1: black
	 */
	private void drawJCIF1(InputStream is) {
		int width, height, bytes;
		try {
			width = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
			height = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
			// Each byte holds 8 vertically stacked pixels of one column, so one band of 8 rows
			// takes width bytes. Example: 128x60 needs 8 bands, which is 1024 bytes.
			bytes = width * ((height % 8 == 0) ? (height / 8) : (height / 8)
					+ 1);
			byte[] data = new byte[bytes];
			is.read(data, 0, data.length);

			// Create an image with a point.
			ImageData id = new ImageData(width, height, 1, new PaletteData(
					new RGB[] { new RGB(0xff, 0xff, 0xff),
							new RGB(0x00, 0x00, 0x00) }));
			// The image of the jcif file.
			for (int yoff = 0; yoff < height; yoff++) {
				for (int xoff = 0; xoff < width; xoff++) {
					// The byte is at column + width * band, and the bit within it is row % 8, with
					// bit 0 at the top. Example: at width 128, pixel (3,10) is bit 2 of byte 131.
					if ((data[xoff + (width * (yoff / 8))] & (1 << (yoff % 8))) != 0) {
						id.setPixel(xoff, yoff, 1);
					}
				}
			}
			m_imageSize = new Point(width, height);
			// Create the SWT image.
			m_image = new Image(Display.getDefault(), rescale(id));
		} catch (Exception e) {
			ImageData id = DEFAULT_IMAGE_DATA.scaledTo(WIDTH - (BORDER_SIZE * 2),
					HEIGHT - (BORDER_SIZE * 2));
			m_image = new Image(Display.getDefault(), id);
		}
	}

	/**
	 * Inspect the format and the file format.
	 * 
	 * @throws ProjectException
	 *             wrong file format
	 */
	@Override
	public void checkFormat() throws ProjectException {
		// Both the content format and the registered format of the selected file must be "image".
		// A failed lookup is reported as ProjectException too.
		if (!"image".equals(m_format.getType())) {
			throw new ProjectException();
		} else if (m_file != null) {
			try {
				if (!"image".equals(FileFormatRegistry
						.findByFile(m_file)
						.getType())) {
					throw new ProjectException();
				}
			} catch (EditorException e) {
				throw new ProjectException();
			}
		}
	}
}
