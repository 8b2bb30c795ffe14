package velsato.util.display.swt;

import java.io.File;

import velsato.tools.MelodyEdit.FileFormat;
import velsato.tools.MelodyEdit.MelodyEditException;
import velsato.tools.MelodyEdit.ValidationException;
import velsato.tools.MelodyEdit.FileTypeDetector;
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
 * Objects of this class serve for previewing font files
 */
public class FontFormatPreviewer extends AbstractFormatPreviewer {

  /** The resource bundle of the package */
  public static ResourceBundle m_resourceBundle = ResourceBundleFactory
      .getResourceBundle("velsato.util.display.swt");
  /** The string to be displayed. */
  private static final String STRING1 = "AaBbCcDdEe";
  /** The string to be displayed. */
  private static final String STRING2 = "1234567890";

  /** The width of the preview window */
  private static final int WIDTH = 100;
  /** The height of the preview window */
  private static final int HEIGHT = 100;

  /** The width of the border of the preview window. */
  private static final int BORDER_SIZE = 2;

  /** The preview window */
  private Canvas m_previewWindow;
  /** The image to be displayed. */
  private Image m_image;
  /** The label for displaying information about the size of the font. */
  private Label m_sizeLabel;
  /** The label for displaying information about the format of the file. */
  private Label m_formatLabel;

  /**
   * Constructor
   * 
   * @param parent The parent composite.
   * @param style The style of the composite.
   * @param format The format of the files to be previewed.
   * @throws ValidationException If the format is not in the category
   *           <code>'font'</code>.
   */
  public FontFormatPreviewer(Composite parent, int style, FileFormat format)
      throws ValidationException {
    // The super constructor calls checkFormat() before any child widget exists. A format outside
    // the 'font' category throws here and nothing is built.
    super(parent, style, format);

    /* Initializing layout */
    GridLayout layout;
    (layout = new GridLayout(1, false)).horizontalSpacing = 0;
    layout.marginBottom = 0;
    layout.marginHeight = 0;
    layout.marginLeft = 0;
    layout.marginRight = 0;
    layout.marginWidth = 0;
    layout.verticalSpacing = 0;
    setLayout(layout);

    /* Initializing preview window */
    m_previewWindow = new Canvas(this, SWT.NO_BACKGROUND);
    // The canvas is created with NO_BACKGROUND, so nothing clears it before painting. onPaint
    // therefore has to fill the whole frame on every paint.
    m_previewWindow.addPaintListener(new PaintListener() {

      public final void paintControl(PaintEvent e) {
        onPaint(e.gc);
      }
    });
    /* Initializing layout data */
    GridData data;
    (data = new GridData()).minimumWidth = WIDTH;
    // Minimum and hint are both 100, so the layout keeps the canvas exactly the size that onPaint
    // frames.
    data.minimumHeight = HEIGHT;
    data.widthHint = WIDTH;
    data.heightHint = HEIGHT;
    m_previewWindow.setLayoutData(data);

    /* Initializing m_sizeLabel */
    m_sizeLabel = new Label(this, SWT.LEFT);
    m_sizeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    /* Initializing m_formatLabel */
    m_formatLabel = new Label(this, SWT.LEFT);
    m_formatLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    /* Setting disposal listener */
    addDisposeListener(new DisposeListener() {

      public final void widgetDisposed(DisposeEvent e) {
        // The previewer owns m_image, so its native image is released together with the widget.
        if (m_image != null && !m_image.isDisposed()) {
          m_image.dispose();
          m_image = null;
        }
      }
    });
  }

  /**
   * Paints the framed preview area and, if a font image exists, draws it
   * centered inside the frame.
   * 
   * @param gc The graphics context of the preview window.
   */
  private void onPaint(GC gc) {
    /* Painting the rectangle */
    gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
    gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    // Passing width - 1 makes the outline cover pixels 0..99, and the fill covers the 98 pixels
    // inside it.
    gc.drawRectangle(0, 0, WIDTH - 1, HEIGHT - 1);
    gc.fillRectangle(1, 1, WIDTH - 2, HEIGHT - 2);

    if (m_image != null) {
      Rectangle bounds = m_image.getBounds();
      // This centers the image in the 96-pixel inner area. For example, an image 60 wide gives (96
      // - 60) >> 1 = 18 and is drawn at x = 20. rescale() keeps the image at most 96, so the
      // offsets never go negative.
      int offsetX = (WIDTH - 2 * BORDER_SIZE - bounds.width) >> 1;
      int offsetY = (HEIGHT - 2 * BORDER_SIZE - bounds.height) >> 1;
      gc.drawImage(m_image, BORDER_SIZE + offsetX, BORDER_SIZE + offsetY);
    }
  }

  /**
   * Sets the file for being previewed.
   * 
   * @param file The font file to be previewed.
   * @throws ValidationException If the file is not a font file.
   */
  @Override
  public void setFile(File file) throws ValidationException {
    super.setFile(file);

    // The image is rebuilt only once the check has passed. A rejected file throws first and leaves
    // the old image and labels in place.
    createFontImage();
  }

  /**
   * Creates the image, into which the sample strings are written with the
   * font, and updates the information labels.
   * 
   * @throws ValidationException Declared for the font loading.
   */
  private void createFontImage() throws ValidationException {
    // The previous native image is released before a new one may be created.
    if (m_image != null && !m_image.isDisposed())
      m_image.dispose();
    m_image = null;

    Font font = null;
    // If there is no file, or FontFactory yields no font, no image is built and both labels are
    // cleared below.
    if (m_file != null && (font = FontFactory
        .getFont(m_file.getAbsolutePath())) != null) {
      /* Measuring the sizes of both strings */
      Point extent1 = drawString(STRING1, font, 0, null);
      Point extent2 = drawString(STRING2, font, 0, null);

      /* Initializing imageData */
      Point size = new Point(Math.max(extent1.x, extent2.x), extent1.y
          + extent2.y);
      // This is a 1-bit image with a two-entry palette. Pixel value 1 selects black, which is the
      // only value drawString writes.
      ImageData imageData = new ImageData(size.x, size.y, 1,
          new PaletteData(new RGB[] {
            new RGB(255, 255, 255),
            new RGB(0, 0, 0) }));

      /* Drawing the non-transparent pixels of the string into image */
      drawString(STRING1, font, 0, imageData);
      // The second string is shifted down by the height of the first, so the two strings do not
      // overlap.
      drawString(STRING2, font, extent1.y, imageData);

      /* Initializing m_image */
      m_image = new Image(Display.getDefault(), rescale(imageData));
    }
    // The labels follow the loaded font, not the image.
    if (font != null) {
      /* Setting size label */
      m_sizeLabel.setText(m_resourceBundle.getString("size") + ": "
          + font.getSize() + " " + m_resourceBundle.getString("pixels"));

      /* Setting format label */
      m_formatLabel.setText(m_resourceBundle.getString("file.format") + ": "
          + font.getTypeName());
    } else {
      m_sizeLabel.setText("");
      m_formatLabel.setText("");
    }
  }

  /**
   * Writes the letters of <code>string</code> into the picture stored in
   * <code>imageData</code>, or only measures the string if
   * <code>imageData</code> is <code>null</code>.
   * 
   * @param string The string to be written into the image.
   * @param font The font whose letters are used.
   * @param verticalOffset The vertical position, at which the letters are
   *          drawn. The position is relative to the top of the image.
   * @param imageData The picture, into which the string is to be written, or
   *          <code>null</code>.
   * @return The size of the drawn string.
   */
  private Point drawString(String string, Font font, int verticalOffset,
      ImageData imageData) {
    // x accumulates across all letters, but y restarts for every column. The returned height is
    // therefore that of the last drawn letter, and (0,0) is returned if no letter is drawn.
    int x = 0, y = 0;
    Letter letter;
    for (int i = 0, length = string.length(); i < length; i++) {
      // Missing letters and zero-width letters are skipped and add no width.
      if ((letter = font.getLetter(string.charAt(i))) != null
          && letter.getWidth() > 0) {
        int width = letter.getWidth();
        int height = letter.size;
        int offset = letter.getLeft();
        boolean pixel;
        // The loop runs to width inclusive. The extra column typX == width is always blank and
        // acts as spacing, so a letter 5 wide advances x by 6.
        for (int typX = 0; typX <= width; typX++, x++) {
          y = 0;
          for (int typY = 0; typY < height; typY++, y++) {
            // Columns are read from pixels[typX + left][row], so getLeft() skips the letter's
            // leading columns.
            pixel = (typX >= width) ? false
                : letter.pixels[typX + offset][typY];
            // Only set pixels are written. Unset pixels keep the image's initial value, which is
            // white.
            if (imageData != null && pixel)
              imageData.setPixel(x, y + verticalOffset, 1);
          }
        }
      }
    }

    /* Returning the size of the image */
    return new Point(x, y);
  }

  /**
   * Checks whether the format is in the category <code>'font'</code> and,
   * if a file is set, whether the detected type of the file is in the
   * category <code>'font'</code> as well.
   * 
   * @throws ValidationException The format or the type of the file is not
   *           <code>'font'</code>, or the file type cannot be detected.
   */
  public void checkFormat() throws ValidationException {

    // This runs on every call, including the one from the constructor, so a non-font format is
    // always rejected first.
    if (!"font".equals(m_format.getCategory())) {
      throw new ValidationException();
    }

    // Without a file, the format alone decides.
    if (m_file != null) {
      try {
        if ("font".equals(FileTypeDetector
            .getFileFormat(m_file).getCategory()))
          return;
      } catch (MelodyEditException e) {}

      // Both a detection failure and a detected category other than 'font' end here.
      throw new ValidationException();
    }
  }

  /**
   * Integrates the image data specified as method's parameter into
   * <code>H_IMAGE</code>*<code>H_IMAGE</code> square.
   * 
   * @param imageData The object of type <code>ImageData</code>, which is to
   *          be integrated into a square of the size specified by the constant
   *          <code>H_IMAGE</code>.
   * @return The object of type <code>ImageData</code>, whose sizes are not
   *         bigger then <code>H_IMAGE</code>*<code>H_IMAGE</code> or the
   *         same image as the one passed as method's parameter.
   */
  private ImageData rescale(ImageData imageData) {
    // H_IMAGE is 100 - 2*2 = 96, the inner side of the frame. HEIGHT equals WIDTH, so the same
    // limit is used for both sides.
    final int H_IMAGE = WIDTH - (BORDER_SIZE << 1);
    /* Rescaling imageData */
    if (imageData.width > H_IMAGE || imageData.height > H_IMAGE) {
      int width, height;
      // The longer side becomes 96 and the other keeps the aspect ratio. For example, 200 x 50
      // gives a ratio of 0.25 and a result of 96 x 24.
      if (imageData.width < imageData.height) {
        double ratio = (double) imageData.width / imageData.height;
        width = (int) Math.rint(ratio * (height = H_IMAGE));
      }
      else {
        double ratio = (double) imageData.height / imageData.width;
        height = (int) Math.rint(ratio * (width = H_IMAGE));
      }
      imageData = imageData.scaledTo(width, height);
    }
    return imageData;
  }
}
