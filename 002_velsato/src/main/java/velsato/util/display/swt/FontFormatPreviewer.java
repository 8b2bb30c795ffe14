/*
 * Builds a small preview of a font file: it draws two sample strings, letters and digits, into a
 * one-bit image and shows that image on a fixed 100 by 100 canvas, with labels for the font's size
 * and type name. setFile hands the file to the base class, then createFontImage rebuilds the image
 * and the labels, and the canvas is redrawn. drawString serves twice: first with no ImageData,
 * only to measure the strings, then again to paint into an image of the measured size. The image
 * is scaled down to fit inside the border, and it is disposed when it is replaced or when the
 * widget goes away.
 */
package velsato.util.display.swt;

import java.io.File;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;
import velsato.editor.ProcessException;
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

//***************************************
/**
 * 
 * Preview the content of a font file.
 *  
 */
public class FontFormatPreviewer extends AbstractFormatPreviewer {
    /** Resource with strings */
    public static ResourceBundle m_resourceBundle =
        ResourceBundleFactory.getResourceBundle("velsato.util.display.swt");

    /** uppercases and lowercases */
    private final static String STRING1 = "AaBbCcDdEe";
    /** Numbers */
    private final static String STRING2 = "1234567890";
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
    /** size of the font */
    private Label m_sizeLabel;
    /** format of the font */
    private Label m_formatLabel;
    //***********************************************************************
    /**
     * Creates a <code>FontFormatPreviewer</code>.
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
    public FontFormatPreviewer(Composite parent, int style, FormatInfo format)
        throws ProcessException
    {
        super(parent, style, format);

        // A single column with all margins and spacing set to zero stacks the canvas, the size
        // label and the format label tightly, one under the other.
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);

        // NO_BACKGROUND is enough because onPaint fills the whole canvas itself, border included,
        // on every paint.
        m_previewWindow = new Canvas(this, SWT.NO_BACKGROUND);
        m_previewWindow.addPaintListener(new PaintListener() {
            public final void paintControl(PaintEvent e) {
                onPaint(e.gc);
            }
        });
        // Minimum size and size hints both equal WIDTH and HEIGHT, so the layout gives the canvas
        // exactly the area that onPaint and rescale assume.
        GridData gridData = new GridData();
        gridData.minimumWidth = WIDTH;
        gridData.minimumHeight = HEIGHT;
        gridData.widthHint = WIDTH;
        gridData.heightHint = HEIGHT;
        m_previewWindow.setLayoutData(gridData);

        m_sizeLabel = new Label(this, SWT.LEFT);
        GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
        m_sizeLabel.setLayoutData(gridData2);

        m_formatLabel = new Label(this, SWT.LEFT);
        GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
        m_formatLabel.setLayoutData(gridData3);
        // An SWT Image holds native resources that must be disposed explicitly, so the current
        // preview image is freed together with this composite.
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
        // The outline covers pixels 0 to 99 and the fill covers the 98 by 98 area inside it, which
        // clears any earlier image.
        gc.drawRectangle(0, 0, WIDTH - 1, HEIGHT - 1);
        gc.fillRectangle(1, 1, WIDTH - 2, HEIGHT - 2);

        if (m_image != null) {
            Rectangle bound = m_image.getBounds();
            int x = WIDTH - 2 * BORDER_SIZE;
            int y = HEIGHT - 2 * BORDER_SIZE;
            // This centres the image in the 96 by 96 area inside the border: an image 80 wide
            // gives (96 - 80) >> 1 = 8, so it is drawn at x = 2 + 8 = 10.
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
        // createFontImage works from m_file, so it runs after the base class has handled the new
        // file.
        createFontImage();
        m_previewWindow.redraw();
    }
    //***********************************************************************
    /**
     * Creates the preview image of the font file.
	 * 
	 * @exception ProcessException
	 */
    private void createFontImage() throws ProcessException {
        // The previous image is always dropped first, so a file that is no longer a readable font
        // leaves an empty canvas and blank labels.
        if (m_image != null && !m_image.isDisposed())
            m_image.dispose();
        m_image = null;

        Font f = null;
        if (m_file != null && (f = FontFactory.getFont(m_file.getAbsolutePath())) != null) {
            // calculate string dimensions
            Point d1 = drawString(STRING1, f, 0, null);
            Point d2 = drawString(STRING2, f, 0, null);

            // The two strings go on separate rows, so the image is as wide as the wider row and as
            // tall as both rows together.
            Point d =
                new Point(Math.max(d1.x, d2.x), d1.y + d2.y);

            // A one-bit image uses palette index 0 for white and index 1 for black; new pixels
            // start at 0, so the background is white and drawString sets glyph pixels to 1.
            ImageData id =
                new ImageData(
                    d.x,
                    d.y,
                    1,
                    new PaletteData(
                        new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0)}));
            drawString(STRING1, f, 0, id);
            // The digits are painted below the letters, offset by the measured height of the first
            // row.
            drawString(STRING2, f, d1.y, id);

            m_image = new Image(Display.getDefault(), rescale(id));
        }

        // The labels depend only on whether a font was loaded, so they are cleared when m_file is
        // null or FontFactory returns null.
        if (f != null) {
            m_sizeLabel.setText(
                m_resourceBundle.getString("size")
                    + ": "
                    + f.getSize()
                    + " "
                    + m_resourceBundle.getString("pixels"));
            m_formatLabel.setText(
                m_resourceBundle.getString("file.format")
                    + ": "
                    + f.getTypeName());
        } else {
            m_sizeLabel.setText("");
            m_formatLabel.setText("");
        }
    }
    //***********************************************************************
    /**
     * Draws the string to the <code>ImageData</code> for the preview window.
	 * 
	 * @param s
	 *            <code>String</code> to draw
	 * @param f
	 *            <code>Font</code> of this string
	 * @param yy
	 *            y-offset in the image
	 * @param id
	 *            image on which the string should be painted
	 * @return Last x- and y-coordinates
	 */
    private Point drawString(String s, Font f, int yy, ImageData id) {
        // Letters that the font does not have, or whose width is 0, are skipped and take no space
        // at all.
        int length = s.length();
        int x = 0;
        int y = 0;
        Letter letter;
        for (int pos = 0; pos < length; pos++) {
            if ((letter = f.getLetter(s.charAt(pos))) != null
                && letter.getWidth() > 0)
            {
                int width = letter.getWidth();
                int height = letter.size;
                int letterLeft = letter.getLeft();
                // The loop runs one column past the glyph width, and that extra column is never
                // set, which leaves a one-pixel gap after each letter. For two letters 3 and 4
                // wide, x ends at 4 + 5 = 9.
                for (int w = 0; w <= width; w++) {
                    y = 0;
                    for (int h = 0; h < height; h++) {
                        boolean isSet =
                            w >= width
                                ? false
                                : letter.pixels[w + letterLeft][h];
                        if (id != null && isSet)
                            id.setPixel(x, y + yy, 1);
                        y++;
                    }
                    x++;
                }
            }
        }
        // y is reset for every column and counts up to letter.size, so it returns the height of
        // the last letter drawn, or 0 if none was drawn.
        return new Point(x, y);
    }
    //***********************************************************************
    /**
     * Checks if this format is correct. The file is previewable.
	 * 
	 * @exception ProcessException
	 */
    public void checkFormat() throws ProcessException {
        // The configured format must be in the font category. If a file is set, the registry's
        // format for that file must be as well. A registry ConfigurationException is reported as a
        // ProcessException, and with no file only the first check applies.
        if (!"font".equals(m_format.getCategory()))
            throw new ProcessException();
        if (m_file != null) {
            try {
                FormatInfo fileformat =
                    FileFormatRegistry.getByFile(m_file);
                if ("font".equals(fileformat.getCategory()))
                    return;
                throw new ProcessException();
            } catch (ConfigurationException e) {
                throw new ProcessException();
            }
        }
    }

    //***********************************************************************
    /**
     * Rescales the <code>ImageData</code> to fit into the preview area
     * inside the border, keeping its proportions.
     */
    private ImageData rescale(ImageData i) {
        ImageData o;
        // Both limits are 100 - 2 * 2 = 96 pixels, the area inside the border.
        int x = WIDTH - 2 * BORDER_SIZE;
        int y = HEIGHT - 2 * BORDER_SIZE;
        if (i.width > x || i.height > y) {
            int w;
            int h;
            // The longer side is set to 96 and the other side keeps the ratio: 200 by 100 gives a
            // proportion of 0.5, so the result is 96 by 48, and 50 by 200 gives 24 by 96. Images
            // that already fit are returned unscaled.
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
}
//***************************************
