/*
 * Builds a preview of an image file on a fixed 100 by 100 canvas, with labels for its width,
 * height and colour depth. setFile hands the file to the base class, then createImage decodes it
 * and the canvas is redrawn. Files ending in .jcif go through drawJCIF, which reads a header and
 * hands off by colour depth to the 1-bit or 4-bit decoder, or to the 8-bit placeholder. Any other
 * file is loaded with SWT's ImageLoader. Every decoder leaves its result in m_image, and on
 * failure it shows a red placeholder square instead. The size labels are filled only when a
 * decoder has set m_imageSize.
 */
package velsato.util.display.swt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;
import velsato.editor.ProcessException;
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

//***************************************
/**
 * 
 * Preview the content of an image.
 *  
 */
public class ImageFormatPreviewer extends AbstractFormatPreviewer {
    /** Resource with strings */
    public static ResourceBundle m_resourceBundle =
        ResourceBundleFactory.getResourceBundle("velsato.util.display.swt");

    /** width of the preview Canvas */
    private final static int WIDTH = 100;
    /** height of the preview Canvas */
    private final static int HEIGHT = 100;
    /** border sizze for the preview window */
    private final static int BORDER_SIZE = 2;
    /** preview window */
    private Canvas m_previewWindow;
    /** the image to preview */
    private Image m_image;
    /** size of the image */
    private Point m_imageSize;
    /** color depth of the image */
    private int m_imageDepth;
    /** label showing the width of the image */
    private Label m_widthLabel;
    /** label showing the height of the image */
    private Label m_heightLabel;
    /** label showing the color depth of the image */
    private Label m_depthLabel;
    /**
     * Every pixel of this 6 by 6 one-bit image is index 0, and the palette's only colour is red,
     * so it is a solid red square. Scaled to 96 by 96, it fills the whole area inside the border
     * as the error placeholder.
     */
    public static final ImageData DEFAULT_IMAGE_DATA =
        new ImageData(
            6,
            6,
            1,
            new PaletteData(new RGB[] {
                    new RGB(255, 0, 0),
            }));
    //***********************************************************************
    /**
     * Creates a <code>ImageFormatPreviewer</code>.
	 * 
	 * @param parent
	 *            parent <code>Composite</code>
	 * @param style
	 *            style of this <code>Composite</code>
	 * @param format
	 *            format of the file which should be previewed
	 * 
	 * @exception ProcessException
	 */
    public ImageFormatPreviewer(Composite parent, int style, FormatInfo format)
        throws ProcessException
    {
        super(parent, style, format);

        // A single column with no margins or spacing stacks the canvas and the three labels
        // tightly.
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);

        // NO_BACKGROUND is enough because onPaint paints the whole canvas itself.
        m_previewWindow = new Canvas(this, SWT.NO_BACKGROUND);
        m_previewWindow.addPaintListener(new PaintListener() {
            public final void paintControl(PaintEvent e) {
                onPaint(e.gc);
            }
        });
        // Minimum size and size hints both equal WIDTH and HEIGHT, matching the area that onPaint
        // and rescale assume.
        GridData gridData = new GridData();
        gridData.minimumWidth = WIDTH;
        gridData.minimumHeight = HEIGHT;
        gridData.widthHint = WIDTH;
        gridData.heightHint = HEIGHT;
        m_previewWindow.setLayoutData(gridData);

        m_widthLabel = new Label(this, SWT.LEFT);
        GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
        m_widthLabel.setLayoutData(gridData2);

        m_heightLabel = new Label(this, SWT.LEFT);
        GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
        m_heightLabel.setLayoutData(gridData3);

        m_depthLabel = new Label(this, SWT.LEFT);
        GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
        m_depthLabel.setLayoutData(gridData4);

        // The preview Image holds native resources that must be disposed explicitly, so it is
        // freed together with this composite.
        addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent e) {
                if (m_image != null && !m_image.isDisposed()) {
                    m_image.dispose();
                    m_image = null;
                }
            }
        });
    }
    //***********************************************************************
    /**
     * Paint <code>GC</code> for the preview pane.
	 * 
	 * @param gc
	 *            <code>GC</code> for the preview pane
	 */
    private void onPaint(GC gc) {
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        gc.drawRectangle(0, 0, WIDTH - 1, HEIGHT - 1);
        gc.fillRectangle(1, 1, WIDTH - 2, HEIGHT - 2);

        if (m_image != null) {
            Rectangle bound = m_image.getBounds();
            int x = WIDTH - 2 * BORDER_SIZE;
            int y = HEIGHT - 2 * BORDER_SIZE;
            // This centres the image inside the 96 by 96 inner area: an image 96 by 48 gets y =
            // (96 - 48) >> 1 = 24, so it is drawn at y = 26.
            x = (x - bound.width) >> 1;
            y = (y - bound.height) >> 1;
            gc.drawImage(m_image, BORDER_SIZE + x, BORDER_SIZE + y);
        }
    }
    //***********************************************************************
    /**
     * @see velsato.util.display.swt.AbstractFormatPreviewer#setFile(File)
     */
    public void setFile(File file) throws ProcessException {
        super.setFile(file);
        // createImage reads m_file, so it runs after the base class call.
        createImage();
        m_previewWindow.redraw();
    }
    //***********************************************************************
    /**
     * Creates the preview image.
	 */
    private void createImage() {
        // The old size is cleared together with the old image, so labels from a previous file do
        // not carry over once that image is replaced.
        if (m_image != null && !m_image.isDisposed()) {
            m_image.dispose();
            m_image = null;
            m_imageSize = null;
        }

        if (m_file != null) {
            // The check ignores case, so both .JCIF and .jcif take the custom decoder.
            if (m_file.getName().toLowerCase().endsWith(".jcif")) {
                // draw VelsaTo Image File
                drawJCIF();
            } else {
                InputStream is = null;
                try {
                    is = new FileInputStream(m_file);
                    ImageLoader iLoader = new ImageLoader();
                    // Only the first frame is shown when the file holds more than one, such as an
                    // animated GIF.
                    ImageData[] iData = iLoader.load(is);

                    ImageData id = iData[0];
                    // The original size and depth are kept before rescaling, so the labels report
                    // the file's real size and depth, not the preview's.
                    m_imageSize = new Point(id.width, id.height);
                    m_imageDepth = id.depth;
                    m_image = new Image(Display.getDefault(), rescale(id));
                } catch (Exception e) {
                    // error while loading image
                    ImageData id = DEFAULT_IMAGE_DATA.scaledTo(96, 96);
                    m_image = new Image(Display.getDefault(), id);
                } finally {
                    closeQuietly(is);
                }
            }
        }
        // Paths that show the placeholder do not set m_imageSize.
        if (m_imageSize != null) {
            m_widthLabel.setText(
                m_resourceBundle.getString("width") + ": " + m_imageSize.x);
            m_heightLabel.setText(
                m_resourceBundle.getString("height") + ": " + m_imageSize.y);
            m_depthLabel.setText(
                m_resourceBundle.getString("color.depth")
                    + ": "
                    + m_imageDepth
                    + " "
                    + m_resourceBundle.getString("bit"));
        } else {
            m_widthLabel.setText("");
            m_heightLabel.setText("");
            m_depthLabel.setText("");
        }
    }
    //***********************************************************************
    /**
     * Rescales the <code>ImageData</code> to fit into the preview area
     * inside the border, keeping its proportions.
     */
    private ImageData rescale(ImageData i) {
        ImageData o;
        int x = WIDTH - 2 * BORDER_SIZE;
        int y = HEIGHT - 2 * BORDER_SIZE;
        if (i.width > x || i.height > y) {
            int w;
            int h;
            if (i.width < i.height) {
                double proportion = (double) i.width / i.height;
                h = y;
                w = (int) Math.rint(proportion * h);
            } else {
                double proportion = (double) i.height / i.width;
                w = x;
                h = (int) Math.rint(proportion * w);
            }
            o = i.scaledTo(w, h);
        } else
            o = i;
        return o;
    }
    //***********************************************************************
    /**
     * Draw the JCIF file in the preview window.
     */
    private void drawJCIF() {
        InputStream is = null;
        try {
            is = new FileInputStream(m_file);

            int a = is.read();
            int b = is.read();
            int c = is.read();
            int d = is.read();

            if (a == 'J' && b == 'C' && c == 'I' && d == 'F') {
                // After the magic bytes come two reserved bytes, then the depth as a big-endian
                // 16-bit value; for example, bytes 0x00 0x04 give a depth of 4. This makes an
                // 8-byte header, and a depth other than 1, 4 or 8 is left undrawn.
                is.read(); // reserved
                is.read(); // reserved
                m_imageDepth = is.read() << 8;
                m_imageDepth |= is.read();

                if (m_imageDepth == 1)
                    drawJCIF1(is);
                else if (m_imageDepth == 4)
                    drawJCIF4(is, (int)m_file.length());
                else if (m_imageDepth == 8)
                    drawJCIF8(is, (int)m_file.length());
            }
        } catch (Exception e) {
            // I/O errors while reading the header fall back to the placeholder; each decoder
            // catches its own errors.
            ImageData id = DEFAULT_IMAGE_DATA.scaledTo(96, 96);
            m_image = new Image(Display.getDefault(), id);
        } finally {
            // The drawJCIF methods read from the stream; it is closed here once for all of them.
            closeQuietly(is);
        }
    }

    /**
     * Errors from close are swallowed so that they cannot replace an image or placeholder already
     * chosen.
     */
    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }
    //***********************************************************************
    /**
     * Draw the JCIF 8-bit file in the preview window. 8-bit images are shown
     * with the default image.
     */
    private void drawJCIF8(InputStream is, int length) {
        // 8-bit files are not decoded; the stream and length are ignored, and the placeholder is
        // shown without size labels.
        ImageData id = DEFAULT_IMAGE_DATA.scaledTo(96, 96);
        m_image = new Image(Display.getDefault(), id);
    }
    //***********************************************************************
    /**
     * Draw the JCIF 4-bit file in the preview window.
     */
    private void drawJCIF4(InputStream is, int length) {
        try {
            // Width and height are big-endian 16-bit values. Masking with 0xFF before the shift
            // keeps each byte unsigned.
            int w = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
            int h = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);

            int transparent = is.read() & 0x0F; // transparent pixel value

            int paletteLength = 0;
            RGB[] rgb = new RGB[16];
            // the palette follows unless bit 1 of the flags is set; then the fixed palette is used
            if ((is.read() & 0x02) != 0x02) {
                for (int ii = 0; ii < 48; ii += 3)
                    rgb[ii / 3] = new RGB(is.read(), is.read(), is.read());
                paletteLength = 48;
            } else
                rgb = ConverterConstants.BIT4.getRGBs();

            // What remains after the 8-byte header, 4 bytes of size, the transparent byte, the
            // flags byte and any palette, that is 14 bytes plus the palette, is run-length data up
            // to the end of the file.
            byte[] data = new byte[length - paletteLength - 14];
            is.read(data, 0, data.length);

            int x = 0;
            int y = 0;
            PaletteData pd = new PaletteData(rgb);
            ImageData id = new ImageData(w, h, 4, pd);
            for (int ii = 0; ii < data.length; ii++) {
                // Each byte is one run: the high nibble gives the count and the low nibble gives
                // the palette index. For example, 0x35 paints 3 pixels of colour 5, and 0x07
                // paints 16 pixels of colour 7 because a count of 0 means 16.
                int amount = data[ii] >> 4 & 0x0F;
                if (amount == 0)
                    amount = 0x10;
                int color = data[ii] & 0x0F;
                for (int jj = 0; jj < amount; jj++) {
                    id.setPixel(x, y, color);
                    x++;
                }
                // The row only wraps after a whole run has been painted, and decoding stops once
                // the last row is finished, even if data remains.
                if (x >= w) {
                    x = 0;
                    y++;
                    if (y > h - 1)
                        break;
                }
            }
            // The indexed image is copied into a 32-bit direct image with an alpha channel, so
            // that the transparent index can be shown as see-through.
            ImageData out =
                new ImageData(w, h, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            // A new byte array starts at zero, so every pixel that is not set in the loop, which
            // means every transparent pixel, stays fully transparent.
            out.alphaData = new byte[w * h];
            for (int ii = 0; ii < w; ii++) {
                for (int jj = 0; jj < h; jj++) {
                    int pixel = id.getPixel(ii, jj);
                    if (pixel != transparent) {
                        RGB r = pd.getRGB(pixel);
                        out.setPixel(
                            ii,
                            jj,
                            0xff000000
                                + (r.red << 16)
                                + (r.green << 8)
                                + r.blue);
                        out.setAlpha(ii, jj, 255);
                    }
                }
            }
            // The size is recorded only after decoding succeeds, so a failed file shows no size
            // labels.
            m_imageSize = new Point(w, h);
            m_image = new Image(Display.getDefault(), rescale(out));
        } catch (Exception e) {
            ImageData id = DEFAULT_IMAGE_DATA.scaledTo(96, 96);
            m_image = new Image(Display.getDefault(), id);
        }
    }
    //***********************************************************************
    /**
     * Draw the JCIF 1-bit file in the preview window.
     */
    private void drawJCIF1(InputStream is) {
        try {
            int w = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
            int h = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
            byte[] data;
            // Rows are stored in bands of 8, with one byte per column in each band, and the band
            // count is rounded up: h = 10 gives 10 / 8 + 1 = 2 bands, so the data is w * 2 bytes.
            int mod = h % 8;
            if (mod != 0)
                mod = 1;
            data = new byte[w * (h / 8 + mod)];
            is.read(data, 0, data.length);

            ImageData id =
                new ImageData(
                    w,
                    h,
                    1,
                    new PaletteData(
                        new RGB[] {
                            new RGB(255, 255, 255), new RGB(0, 0, 0)
                    }));
            // Pixel (ww, hh) is bit hh % 8 of the byte for column ww in band hh / 8. For hh = 9,
            // that is bit 1 of data[ww + w]. Set bits become index 1, which is black, on a white
            // background.
            for (int hh = 0; hh < h; hh++)
                for (int ww = 0; ww < w; ww++)
                    if ((data[ww + w * (hh / 8)] & 1 << (hh % 8)) != 0)
                        id.setPixel(ww, hh, 1);
            m_imageSize = new Point(w, h);
            m_image = new Image(Display.getDefault(), rescale(id));
        } catch (Exception e) {
            ImageData id = DEFAULT_IMAGE_DATA.scaledTo(96, 96);
            m_image = new Image(Display.getDefault(), id);
        }
    }
    //***********************************************************************
    /**
     * Checks if this format is correct. The file is previewable.
	 * 
	 * @exception ProcessException
	 */
    public void checkFormat() throws ProcessException {
        // The configured format must be in the image category. If a file is set, the registry's
        // format for that file must be as well. A registry ConfigurationException is reported as a
        // ProcessException.
        if (!"image".equals(m_format.getCategory()))
            throw new ProcessException();
        if (m_file != null) {
            try {
                FormatInfo fileformat =
                    FileFormatRegistry.getByFile(m_file);
                if ("image".equals(fileformat.getCategory()))
                    return;
                throw new ProcessException();
            } catch (ConfigurationException e) {
                throw new ProcessException();
            }
        }
    }
    //***********************************************************************
}
//***************************************
