package velsato.util.display.swt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import velsato.tools.MelodyEdit.FileFormat;
import velsato.tools.MelodyEdit.FileTypeDetector;
import velsato.tools.MelodyEdit.MelodyEditException;
import velsato.tools.MelodyEdit.ValidationException;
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
 * The class ImageFormatPreviewer extends the AbstractFormatPreviewer to show a
 * image preview.
 */
public class ImageFormatPreviewer extends AbstractFormatPreviewer {
    
    /**
     * static instance of ResourceBundle
     */
    public static ResourceBundle m_resourceBundle = 
    ResourceBundleFactory.getResourceBundle("velsato.util.display.swt");
    
    // width of preview window in pixels
    private static final int WIDTH = 100;
    // height of preview window in pixels
    private static final int HEIGHT = 100;
    // size of border around prev. window where the image may be displayed
    private static final int BORDER_SIZE = 2;
    
    // the image to preview
    private Image m_image;
    // the size of the image in pixels
    private Point m_imageSize; 
    // the depth of the image in bits
    private int m_imageDepth;  
    // prev. window to draw the image
    private Canvas m_previewWindow; 
    
    // labels to show info's about image
    private Label m_widthLabel;
    private Label m_heightLabel;
    private Label m_depthLabel;
    
    // the default ImageData
    public static final ImageData DEFAULT_IMAGE_DATA = 
        new ImageData(6, 6, 1, new PaletteData(new RGB[] { new RGB(255, 0, 0) } ));
    
    /**
     * Constructor
     * 
     * @param parent the parent of this Composite
     * @param style the style of this Composite
     * @param format the FileFormat handled by this FormatPreviewer
     * @throws ValidationException if the format is not supported
     */
    public ImageFormatPreviewer(Composite parent, int style, FileFormat format)
            throws ValidationException {
        super(parent, style, format);
        
        // Screen layout
        GridLayout gridLayout = new GridLayout(1, false);
        // All margins and spacings are zero, so the canvas starts at the composite's origin and
        // the labels sit directly below it.
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        this.setLayout(gridLayout);
        
        
        // preview window
        m_previewWindow = new Canvas(this, SWT.NO_BACKGROUND);
        // The canvas is created with SWT.NO_BACKGROUND, so onPaint must paint every pixel itself.
        // It does this by drawing the frame and then filling the inside before the image.
        m_previewWindow.addPaintListener(new PaintListener() {
            public final void paintControl(PaintEvent e) {
                onPaint(e.gc);
            } 
        });
        // Minimum size and hint are both fixed at WIDTH x HEIGHT, so the layout reserves exactly
        // the area onPaint draws into.
        GridData gd = new GridData();
        gd.minimumWidth = WIDTH;
        gd.minimumHeight = HEIGHT;
        gd.widthHint = WIDTH;
        gd.heightHint = HEIGHT;
        m_previewWindow.setLayoutData(gd);
        
        // labels
        m_widthLabel = new Label(this, SWT.LEFT);
        m_widthLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.FILL_HORIZONTAL));
        
        m_heightLabel = new Label(this, SWT.LEFT);
        m_heightLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.FILL_HORIZONTAL));
        
        m_depthLabel = new Label(this, SWT.LEFT);
        m_depthLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.FILL_HORIZONTAL));
     
        // SWT images hold native resources that garbage collection does not release. The current
        // preview image is freed together with this composite.
        this.addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent e) {
                if(m_image != null && !m_image.isDisposed()) {
                    m_image.dispose();
                    m_image = null;
                }
            }
        });
    }
    
    
    /**
     * Paints the image into the preview window
     * @param gc graphic context
     */
    private void onPaint(GC gc) {
        // draw the image a border around
        gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        // The outline spans width + 1 pixels, so (0, 0, 99, 99) covers exactly the 100x100 canvas.
        // The fill then covers the 98x98 interior.
        gc.drawRectangle(0, 0, WIDTH - 1, HEIGHT - 1);
        gc.fillRectangle(1, 1, WIDTH - 2, HEIGHT - 2);
        
        if(m_image != null) {
            // get the size of the image
            Rectangle rec = m_image.getBounds();
            // Centres the image in the inner area inside the border. For a 40 pixel wide image:
            // (100 - 4 - 40) >> 1 = 28, so it is drawn at x = 30. Images from rescale are at most
            // 96 pixels, so the offset is never negative for them.
            int x = (WIDTH - 2 * BORDER_SIZE - rec.width) >> 1;
            int y = (WIDTH - 2 * BORDER_SIZE - rec.height) >> 1;
            // draw the image
            gc.drawImage(m_image, BORDER_SIZE + x, BORDER_SIZE + y);
        }   
    }
    
    /**
     * Overriden setFile() method to create image from new file
     *
     */
    @Override
    public void setFile(File file) throws ValidationException {
        // The superclass must store the new file in m_file first, because createImage reads it
        // from there.
        super.setFile(file);
        this.createImage();
    }
    
    /**
     * Create the image using the (new) file in field m_file 
     *
     */
    private void createImage() {
        // The previous image is released before it is replaced, and its size is cleared. If the
        // new file gives no size, the labels below are emptied instead of showing stale values.
        if(m_image != null && !m_image.isDisposed()) {
            m_image.dispose();
            m_image = null;
            m_imageSize = null;
        }
        
        if(m_file != null) {
            // decode the image
            String fname = m_file.getName().toLowerCase();
            
            // self-defined JCIF file format
            if(fname.endsWith(".jcif")) {
                this.drawJCIF();
            }
            else {
                // try to load known SWT image file formats
                InputStream in = null;
                try {
                    // Only the first frame is shown if the loader returns several.
                    in = new FileInputStream(m_file);
                    ImageLoader loader = new ImageLoader();
                    ImageData[] imgData = loader.load(in);                       
                    // get size and depth of image
                    m_imageSize = new Point(imgData[0].width, imgData[0].height);
                    m_imageDepth = imgData[0].depth;
                    // create image from imagedata
                    m_image = new Image(Display.getDefault(), rescale(imgData[0]));
                }
                catch(Exception e) {
                    // image format is not supported, set standard image
                    ImageData imageData = DEFAULT_IMAGE_DATA.scaledTo(WIDTH - 2 * BORDER_SIZE, HEIGHT - 2 * BORDER_SIZE);
                    m_image = new Image(Display.getDefault(), imageData);
                }
                finally {
                    closeQuietly(in);
                }
            }
        }
     
        if(m_imageSize != null) {
            // set strings for labels
            m_widthLabel.setText(m_resourceBundle.getString("width") + ": " + m_imageSize.x);
            m_heightLabel.setText(m_resourceBundle.getString("height") + ": " + m_imageSize.y);
            m_depthLabel.setText(m_resourceBundle.getString("color.depth") +
                    ": " + m_imageDepth + " " + m_resourceBundle.getString("bit"));    
        }
        else {
            /* clear the wrong size data from the last image */
            m_widthLabel.setText("");
            m_heightLabel.setText("");
            m_depthLabel.setText("");
        }
    }
    
    
    /**
     * Rescale the image to the max. size of the preview-window
     *
     */
    private ImageData rescale(ImageData imageData) {
        // The target box is 96x96: the canvas minus the border on both sides.
        int width = WIDTH - 2*BORDER_SIZE;
        int height = WIDTH - 2*BORDER_SIZE;
        
        // Images that already fit are returned unchanged and are never enlarged. Larger ones keep
        // their aspect ratio. For 200x100: ratio 0.5, height = rint(96 * 0.5) = 48, giving 96x48.
        // For 50x300: width = rint(96 / 6) = 16, giving 16x96.
        if(imageData.width > width || imageData.height > height) {
            // rescale image to fit preview window
            double ratio;
            if(imageData.width < imageData.height) {
                ratio = (double)imageData.width/(double)imageData.height;
                width = (int)Math.rint(height * ratio);  
            }
            else {
                ratio = (double)imageData.height/(double)imageData.width;
                height = (int)Math.rint(width * ratio);  
            }
            return imageData.scaledTo(width, height);
        } 
        return imageData;      
    }
    
    /**
     * Draw the JCIF image
     *
     */
    private void drawJCIF() {
        // convert self-defined JCIF format to image
        InputStream fin = null;
        try {
            fin = new FileInputStream(m_file);
            // read JCIF format header and check magic number
            int magic1 = fin.read();
            int magic2 = fin.read();
            int magic3 = fin.read();
            int magic4 = fin.read();
           
            if(magic1 == 'J' && magic2 == 'C' && magic3 == 'I' && magic4 == 'F') {
                fin.read(); // skip version bytes
                fin.read(); //
                // read bpp      
                m_imageDepth = fin.read() << 8 | fin.read();
                if(m_imageDepth == 1) {
                    // 1-bit image, draw image
                    drawJCIF1(fin);
                }
                else if(m_imageDepth == 4) {
                    // 4-bit image, draw image
                    drawJCIF4(fin, (int)m_file.length());
                }
                else if(m_imageDepth == 8) {
                    // 8-bit image, draw image
                    drawJCIF8(fin, (int)m_file.length());
                }
            }
            // No image is set for an unsupported depth or an invalid self-defined image file
            // format, so the canvas shows only the empty frame.
        }
        catch(Exception e) {
            // image format is not supported, set standard image
            ImageData imageData = DEFAULT_IMAGE_DATA.scaledTo(WIDTH - 2 * BORDER_SIZE, HEIGHT - 2 * BORDER_SIZE);
            m_image = new Image(Display.getDefault(), imageData);
        } 
        finally {
            // The drawJCIF methods read from the stream; it is closed here once for all of them.
            closeQuietly(fin);
        }
    }
    
    private static void closeQuietly(InputStream in) {
        if(in != null) {
            try {
                in.close();
            }
            catch(IOException e) {
                // the stream could not be closed
            }
        }
    }
    
    
    /**
     * Convert and draw 8bpp image
     *
     */
    private void drawJCIF8(InputStream fin, int fileSize) {
        // image format is not supported, set standard image
        ImageData imageData = DEFAULT_IMAGE_DATA.scaledTo(WIDTH - 2 * BORDER_SIZE, HEIGHT - 2 * BORDER_SIZE);
        // 8-bit data is not decoded; the default image is shown, and the size labels stay empty.
        m_image = new Image(Display.getDefault(), imageData);
    }
    
    /**
     * Convert and draw 4bpp image
     *
     */
    private void drawJCIF4(InputStream fin, int fileSize) {
        // After the 8-byte header come 2 bytes of width and 2 of height (big-endian), one
        // transparent-index byte (not used) and one info byte.
        try {
            // get width of image
            int width = ((fin.read() & 0xFF) << 8) | (fin.read() & 0xFF); 
            // get height of image
            int height =((fin.read() & 0xFF) << 8) | (fin.read() & 0xFF);   
            // skip transparent-color value
            fin.read();
            // get palette type and size
           
            int info =  fin.read();
            // Bit 0x02 of the info byte marks a static palette. Only without it do 16 RGB triples
            // (48 bytes) follow in the file; with it the fixed palette is used.
            boolean staticPalette = (info & 0x0002) == 2;

            // get color palette
            RGB[] colorMap = new RGB[16];
            int size = 0;
            if(!staticPalette) {
                // read rgb values
                for(int i = 0; i < 16 * 3; i+=3) {
                    int r = fin.read();
                    int g = fin.read();
                    int b = fin.read();
                    colorMap[i / 3] = new RGB(r, g, b);
                }    
                size = 16 * 3;
            } else {
                colorMap = ConverterConstants.BIT4.getRGBs();
            }
            // read image data
            byte[] data = new byte[fileSize - size - 14];
            fin.read(data, 0, data.length);
            int xPos = 0;
            int yPos = 0;
            PaletteData pdata = new PaletteData(colorMap); 
            ImageData imageData = new ImageData(width, height, 4, pdata);
            // set pixel colors
            for(int i = 0; i < data.length; i++) {
                // Each data byte is a run: the high nibble is the repeat count, where 0 means 16,
                // and the low nibble is the palette index. So 0x3A gives 3 pixels of colour 10,
                // and 0x05 gives 16 pixels of colour 5.
                int count = (data[i] >> 4) & 0xF;
                if(count == 0) {
                    count = 16;
                }
                int mapIndex = data[i] & 0xF;
                for(int j = 0; j < count; j++) {
                    imageData.setPixel(xPos, yPos, mapIndex);
                    xPos++;
                }
                // line complete ?
                if(xPos >= width) {
                    xPos = 0;
                    yPos++; // next line
                    // all lines read?
                    if(yPos > height - 1) {
                        break;
                    }
                }
            }
            // get size and depth of image
            m_imageSize = new Point(width, height);
            
            // create image from imagedata
            m_image = new Image(Display.getDefault(), rescale(imageData));
        }
        catch(Exception e) {
            // image format is not supported, set standard image
            ImageData imageData = DEFAULT_IMAGE_DATA.scaledTo(WIDTH - 2 * BORDER_SIZE, HEIGHT - 2 * BORDER_SIZE);
            m_image = new Image(Display.getDefault(), imageData);
        }
    }
    
    /**
     * Convert and draw 1bpp image
     *
     */
    private void drawJCIF1(InputStream fin) {
        try {
            // get width of image
            int width = ((fin.read() & 0xFF) << 8) | (fin.read() & 0xFF); 
            // get height of image
            int height =((fin.read() & 0xFF) << 8) | (fin.read() & 0xFF);
            // read image data
            byte[] data = new byte[width * ((height % 8 == 0)? height / 8 : height / 8 + 1)];
            fin.read(data, 0, data.length);
            
            ImageData imageData = 
                new ImageData(width, height, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) } ));
               
            // set image pixel colors 
            for(int j = 0; j < height; j++) { // j is row 
                for(int i = 0; i < width; i++) { // i is column 
                    // Pixel (i, j) is bit j % 8 of byte i + width * (j / 8), with the lowest bit
                    // at the top. For width 20, pixel (5, 11) is bit 3 of byte 25. A set bit
                    // selects palette index 1 (black); unset bits stay at index 0 (white).
                    int dot = data[i + width * (j / 8)]; // get column information 
                    if((dot & (1 << j % 8)) != 0) { 
                        imageData.setPixel(i, j, 1);
                    } 
                } 
            }
            
            // get size and depth of image
            m_imageSize = new Point(width, height);
            // create image from imagedata
            m_image = new Image(Display.getDefault(), rescale(imageData));
        }
        catch(Exception e) {
            // image format is not supported, set standard image
            ImageData imageData = DEFAULT_IMAGE_DATA.scaledTo(WIDTH - 2 * BORDER_SIZE, HEIGHT - 2 * BORDER_SIZE);
            m_image = new Image(Display.getDefault(), imageData);
        }
    }
    
    
    /**
     * overriden checkFormat() implementation to check, if the file is really a image file!
     * @throws ValidationException when the file is no image file!
     * @see ValidationException
     */
    @Override
    public void checkFormat() throws ValidationException {
        // check if the selected format is really a image format 
        if(!"image".equals(m_format.getCategory())) {
            // The format's own category is checked first. The file is checked only when one is
            // set, so a previewer without a file passes once the format is an image format.
            throw new ValidationException();   
        }
        
        // check if the selected file is a image file (via FileTypeDetector)
        if(m_file != null) {
            try {
                if(!"image".equals(FileTypeDetector.detect(m_file).getCategory())) 
                    throw new ValidationException();
            } catch(MelodyEditException e) {
                // Detector failures are reported as ValidationException, the same as a non-image
                // category.
                throw new ValidationException();
            }
        }
    } 
}
