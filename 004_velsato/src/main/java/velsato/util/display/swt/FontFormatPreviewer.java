package velsato.util.display.swt;

import java.io.File;

import velsato.tools.PictureEdit.ContentFormat;
import velsato.tools.PictureEdit.EditorException;
import velsato.tools.PictureEdit.ProjectException;
import velsato.tools.PictureEdit.FileFormatRegistry;
import velsato.util.display.Point;
import velsato.util.display.swt.font.Font;
import velsato.util.display.swt.font.FontFactory;
import velsato.util.display.swt.font.Letter;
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
 * Tab for the font content.
 */
public class FontFormatPreviewer extends AbstractFormatPreviewer {

	/**
	 * My resource bundle.
	 */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory
			.getResourceBundle("velsato.util.display.swt");

	/**
	 * String for example one.
	 */
	private static final String STRING1 = "AaBbCcDdEe";

	/**
	 * String for example two.
	 */
	private static final String STRING2 = "1234567890";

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
	 * The preview window.
	 */
	private Canvas m_previewWindow;

	/**
	 * The image data of the image in the preview window.
	 */
	private Image m_image;

	/**
	 * The size of the font.
	 */
	private Label m_sizeLabel;

	/**
	 * The format of the font.
	 */
	private Label m_formatLabel;

	/**
	 * The font format previewer constructor.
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
	public FontFormatPreviewer(Composite parent, int style, ContentFormat format)
			throws ProjectException {
		// The super constructor calls checkFormat and throws ProjectException unless the format
		// type is "font"; no widgets are created in that case.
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

		// Create preview window for showing font image.
		m_previewWindow = new Canvas(this, SWT.NO_BACKGROUND);
		// With SWT.NO_BACKGROUND the canvas clears nothing itself, so onPaint has to paint the
		// whole WIDTH x HEIGHT area on every paint.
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

		// Create label with information about font size.
		m_sizeLabel = new Label(this, SWT.LEFT);
		m_sizeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create label with information about font format.
		m_formatLabel = new Label(this, SWT.LEFT);
		m_formatLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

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
	 * Draw the font image on the preview window.
	 * 
	 * @param gc
	 *            the graphics context of the preview window
	 */
	private void onPaint(GC gc) {
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.drawRectangle(0, 0, WIDTH - 1, HEIGHT - 1);
		gc.fillRectangle(1, 1, WIDTH - 2, HEIGHT - 2);
		if (this.m_image != null) {
			Rectangle bounds = this.m_image.getBounds();
			// Centers the image in the area inside BORDER_SIZE on each side. Example: inner width
			// 96 and an image 60 wide give startX 18, so it is drawn at x 20. rescale keeps images
			// at 96 or less, so the offset is never negative.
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
	 *             file is in wrong format
	 */
	@Override
	public void setFile(File file) throws ProjectException {
		// createFontImage runs only if the stored file passed checkFormat; a failed check throws
		// before the old image is replaced.
		super.setFile(file);
		createFontImage();
		m_previewWindow.redraw();
	}

	/**
	 * Load or create the font.
	 * 
	 * @throws ProjectException
	 *             wrong file format
	 */
	private void createFontImage() throws ProjectException {
		// Free already allocated image resources.
		if (m_image != null && !m_image.isDisposed()) {
			m_image.dispose();
			m_image = null;
		}
		// A null file, or a null result from FontFactory, leaves m_image null and clears both
		// labels.
		Font font = null;
		if (m_file != null) {
			font = FontFactory.getFont(m_file.getAbsolutePath());
		}

		if (font != null) {
			// Get the size of the two lines.
			Point point1 = drawString(STRING1, font, 0, null);
			Point point2 = drawString(STRING2, font, 0, null);
			// Create an image with a point.
			Point imagePoint = new Point(Math.max(point1.x, point2.x), point1.y
					+ point2.y);
			// This is a 1-bit image with palette index 0 white and index 1 black; drawString sets
			// only index 1.
			ImageData id = new ImageData(imagePoint.x, imagePoint.y, 1,
					new PaletteData(new RGB[] { new RGB(0xff, 0xff, 0xff),
							new RGB(0x00, 0x00, 0x00) }));
			// Draw a line on the image.
			drawString(STRING1, font, 0, id);
			// Draw a second line on the image.
			drawString(STRING2, font, point1.y, id);
			// Create the SWT image.
			m_image = new Image(Display.getDefault(), rescale(id));
		}

		if (font != null) {
			m_sizeLabel.setText(m_resourceBundle.getString("size") + ": "
					+ font.getSize() + " "
					+ m_resourceBundle.getString("pixels"));
			m_formatLabel.setText(m_resourceBundle.getString("file.format")
					+ ": " + font.getTypeName());
		} else {
			m_sizeLabel.setText("");
			m_formatLabel.setText("");
		}
	}

	/**
	 * Draw a string to the image with a vertical offset.
	 * 
	 * @param text
	 *            the text to be drawn to the image
	 * @param font
	 *            the font
	 * @param yoffset
	 *            the vertical offset
	 * @param id
	 *            the image data
	 * @return the point
	 */
	private Point drawString(String text, Font font, int yoffset, ImageData id) {
		int xputstart = 0;
		int yputstart = 0;
		int textlength = text.length();
		// Missing letters and letters of zero width are skipped and take no space. Every drawn
		// letter uses width + 1 columns, the last one always blank. Example: letters 5 and 3 wide
		// take 10 columns.
		for (int i = 0; i < textlength; i++) {
			Letter l;
			if ((l = font.getLetter(text.charAt(i))) != null
					&& l.getWidth() > 0) {
				int currentStringWidth = l.getWidth();
				int currentStringHeigth = l.size;
				int left = l.getLeft();
				for (int k = 0; k <= currentStringWidth; k++) {
					yputstart = 0;
					for (int l2 = 0; l2 < currentStringHeigth; l2++) {
						boolean b = (k >= currentStringWidth) ? false
								: l.pixels[k + left][l2];
						if (id != null && b) {
							id.setPixel(xputstart, yputstart + yoffset, 1);
						}
						yputstart++;
					}
					xputstart++;
				}
			}
		}
		// The returned height is the size of the last drawn letter, or 0 if no letter was drawn.
		return new Point(xputstart, yputstart);
	}

	/**
	 * Inspect the format and the file format.
	 * 
	 * @throws ProjectException
	 *             file format is wrong
	 */
	@Override
	public void checkFormat() throws ProjectException {
		// Both the content format and the registered format of the selected file must be "font". A
		// failed lookup is reported as ProjectException too.
		if (!"font".equals(m_format.getType())) {
			throw new ProjectException();
		} else if (m_file != null) {
			try {
				if (!"font".equals(FileFormatRegistry
						.findByFile(m_file)
						.getType())) {
					throw new ProjectException();
				}
			} catch (EditorException e) {
				throw new ProjectException();
			}
		}
	}

	/**
	 * Rescale the image.
	 * 
	 * @param imageData
	 *            the image data
	 * @return scaled image data
	 */
	private ImageData rescale(ImageData imageData) {
		ImageData scaledImageData;
		// Images are only shrunk, never enlarged. The longer side becomes 96 and the other side
		// keeps the ratio, rounded with rint. Example: 200x50 becomes 96x24. A square image takes
		// the else branch and becomes 96x96.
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
}
