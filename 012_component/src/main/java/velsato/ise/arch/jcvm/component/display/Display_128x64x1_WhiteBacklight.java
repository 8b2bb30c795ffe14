package velsato.ise.arch.jcvm.component.display;

import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.SquareWaveSignal;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/*
 * This is the VelsaTo Display 128x64x1 White Backlight source file.
 *
 * DEFINITION:
 * The VelsaTo Display 128x64x1 White Backlight emulates a display with 128 x 64 pixel,
 * one bit data width and white backlight.
 * 
 * The backlight has different levels of illumination, controlled via a square wave signal.
 * 
 * The Display is not showing a grayscale, but a special mapped 1 bit pattern depending on backlight
 * strength.
 *
 * Backlight signal is composed of 2 graphics. One is the "lighten"
 * backlight graphic and the other is the "not lighten" graphic. By drawing one of this graphics 
 * with the apropriate transparency factor it emulates a grey scale levels of backlight brightness.
 ****************************************************************************************************/
public class Display_128x64x1_WhiteBacklight extends AbstractDisplay {

   ////////////////////////////////////
   // PRIVATE CONSTANTS              //
   ////////////////////////////////////

   // Resource name of backlight image ( Must be .png format )
   private static final String BACKLIGHT_ON_IMAGEFILE = "velsato_smartdisplay_backlight_white.png"; //$NON-NLS-1$

   // Resource name of backlight image ( Must be .png format )
   private static final String BACKLIGHT_OFF_IMAGEFILE = "velsato_smartdisplay_backlight_off.png"; //$NON-NLS-1$

   /**
    * Reference color that setPalette reaches at value 255; only entry 0 is read. It is public,
    * static and mutable, so a change to it affects every instance.
    */
   public static final PaletteData DEFAULTPALETTE = new PaletteData(new RGB[] {
         new RGB(120, 145, 125), new RGB(0, 0, 0)});

   ////////////////////////////////////
   // PRIVATE VARIABLES              //
   ////////////////////////////////////
   // Image representing backlight (lighten) of the image
   private Image m_backlight_on_image;

   // Image representing backlight (not lighten) of the image
   private Image m_backlight_off_image;

   // Last received backlight
   private float m_brightness = -1;

   // ImageData representing backlight (lighten) of the image
   private ImageData m_backlight_on_imageData;

   // ImageData representing backlight (not lighten) of the image
   private ImageData m_backlight_off_imageData;

   /**
    * Used inside the syncExec Runnable in drawBacklight. It is set in both constructors, so it is
    * never null there.
    */
   private Display_128x64x1_WhiteBacklight m_display;

   /**
    * Create an analog Display with 128x64 pixel and one bit data width.
    */
   public Display_128x64x1_WhiteBacklight() {
      super("Display 128x64x1 White Backlight", 180, 115, 16, 10, 128, 64); //$NON-NLS-1$
      // Default palette is greenish
      m_palette = new PaletteData(new RGB[] { new RGB(120, 145, 125), new RGB(0, 0, 0) });
      // Just keep one reference to myself.
      m_display = this;
      // Load Display background image. This will show background and backlight together whithout
      // blending method.
      m_deviceImage = imageLoader.getImage(BACKLIGHT_OFF_IMAGEFILE);
      // Load graphic with backlight off.
      m_backlight_off_image = imageLoader.getImage(BACKLIGHT_OFF_IMAGEFILE);
      // Load graphic with backlight on. Will be used to mix with backlight_off for grey scale levels.
      m_backlight_on_image = imageLoader.getImage(BACKLIGHT_ON_IMAGEFILE);
      // Imagedata of Backlight is used to call drawImage() method for varying transardency factor.
      m_backlight_off_imageData = m_backlight_off_image.getImageData();
      // Imagedata of Backlight is used to call drawImage() method for varying transardency factor.
      m_backlight_on_imageData = m_backlight_on_image.getImageData();
   }

   /**
    * Create a analog Display with specified Name, 128x64 pixel and one bit data width.
    * @param name display name
    */
   public Display_128x64x1_WhiteBacklight(String name) {
      super(name, 180, 115, 16, 10, 128, 64); //$NON-NLS-1$
      // Default palette is greenish
      m_palette = new PaletteData(new RGB[] { new RGB(120, 145, 125), new RGB(0, 0, 0) });
      // Just keep one reference to myself.
      m_display = this;
      // Load Display background image. This will show background and backlight together whithout
      // blending method.
      m_deviceImage = imageLoader.getImage(BACKLIGHT_OFF_IMAGEFILE);
      // Load graphic with backlight off.
      m_backlight_off_image = imageLoader.getImage(BACKLIGHT_OFF_IMAGEFILE);
      // Load graphic with backlight on. Will be used to mix with backlight_off for grey scale levels.
      m_backlight_on_image = imageLoader.getImage(BACKLIGHT_ON_IMAGEFILE);
      // Imagedata of Backlight is used to call drawImage() method for varying transardency factor.
      m_backlight_off_imageData = m_backlight_off_image.getImageData();
      // Imagedata of Backlight is used to call drawImage() method for varying transardency factor.
      m_backlight_on_imageData = m_backlight_on_image.getImageData();
   }

   /**
    * Free the allocated resources.
    */
   @Override
   public void dispose() {
      // The two backlight images belong to this class and are freed here. The temporary images
      // made in drawBacklight are freed right after drawing.
      super.dispose();
      m_backlight_off_image.dispose();
      m_backlight_on_image.dispose();
   }

   /**
    * Draws the backlight picture with the appropriate mixture
    * of transparency factor 
    *
    * @param value transparency value between 255 (no backlight) and 0 (full backlight)
    * @throws SWTException 
    */
   protected void drawBacklight(int value) throws SWTException {
      // Check, if device image and image data is initialized 
      if (m_deviceImage != null && !m_deviceImage.isDisposed()) {
         // Paints the on image opaque, then the off image over it with alpha value. Value 0
         // shows only the on image, value 255 only the off image.
         GC gc = new GC(m_deviceImage);
         // Draw the on image opaque as the base
         m_backlight_on_imageData.alpha = 255;
         // Create image for drawing    
         Image image_on = new Image(Display.getDefault(), m_backlight_on_imageData);
         // Draw the image
         gc.drawImage(image_on, 0, 0);
         // The alpha stays set on the shared ImageData between calls. Each call sets both alphas
         // before building the images.
         m_backlight_off_imageData.alpha = value;
         // Create image for drawing 
         Image image_off = new Image(Display.getDefault(), m_backlight_off_imageData);
         // Draw the image
         gc.drawImage(image_off, 0, 0);
         // The temporary images and the GC hold OS handles, so they are freed as soon as drawing
         // is done.
         image_on.dispose();
         image_off.dispose();
         gc.dispose();
         // Check if we have already an display image
         if (m_display_image != null && !m_display_image.isDisposed()) {
            // Get pixel image data
            ImageData id = m_display_image.getImageData();
            // Remove old image
            m_display_image.dispose();
            // Check if image is direct colored
            if (id.depth != 1) {
               // Create appropriate image data
               ImageData id2 = new ImageData(id.width, id.height, m_display_depth, m_palette);
               // Pixel value 0 becomes index 1 (black) and any other value becomes index 0. Index
               // 0 takes the backlight-dependent color set by setPalette.
               for (int i = 0; i < id2.height; i++) {
                  for (int j = 0; j < id2.width; j++) {
                     int pixel = id.getPixel(j, i);
                     id2.setPixel(j, i, pixel == 0 ? 1 : 0);
                  }
               }
               // Create the appropriate image
               m_display_image = new Image(Display.getDefault(), id2);
            } else {
               // Update palette
               id.palette = m_palette;
               // Create the appropriate image
               m_display_image = new Image(Display.getDefault(), id);
            }
         }
         // Simply redraw zoom viewer
         if (m_zoomViewer != null) {
            m_zoomViewer.update();
         }
         // Simply redraw external viewer
         if (m_externalViewer != null) {
            m_externalViewer.update();
         }
         // syncExec runs the redraw on the SWT UI thread, the only thread allowed to touch
         // widgets, and blocks the caller until it has run.
         Display.getDefault().syncExec(new Runnable() {

            public void run() {
               if (m_display_canvas != null && !m_display_canvas.isDisposed()) {
                  m_display_canvas.redraw();
               }
               if (m_display != null && m_composite != null && !m_composite.isDisposed()) {
                  m_composite.redraw();
               }
            }
         });
      }
   }

   /**
    * Example: at 3.0 the 128 x 64 pixels scale to 384 x 192.
    */
   @Override
   protected float[] getZoomLevels() {
      float[] levels = { 1.0f, 2.0f, 3.0f, 4.0f, 5.0f };
      return levels;
   }

   /**
    * Override method for getting messages at lightning inputs.
    * @param signal lightening signal of backlight
    */
   @Override
   public void receiveSignal(ISignal signal) {
      // The superclass sees every signal first, backlight or not.
      super.receiveSignal(signal);
      // Check if this is a backlight signal
      if (signal instanceof SquareWaveSignal) {
         SquareWaveSignal swSignal = (SquareWaveSignal) signal;
         // Redraws only when the duty cycle changes. m_brightness starts at -1, so the first
         // backlight signal with a non-negative duty cycle always redraws.
         if (swSignal.getDutyCycle() != m_brightness) {
            m_brightness = swSignal.getDutyCycle();
            // Example: duty cycle 0.5 gives (int) 127.5 = 127.
            setBacklight((int) (255 * m_brightness));
         }
      }
   }

   /**
    * Set the backlight
    * @param value duty cycle
    */
   protected void setBacklight(int value) {
      // Limit value to 255
      if (value > 255) {
         // Palette interpolation and alpha take at most 255.
         value = 255;
      }
      // Calculate the appropriate pallette
      setPalette(value);
      // Update the image
      try {
         // The palette is updated first because drawBacklight rebuilds the display image with
         // m_palette.
         drawBacklight(value);
      } catch (SWTException exc) {
         // drawing errors are ignored
      }
   }

   /**
    * Calculate the appropriate palette and apply it to the image
    * @param value duty cycle of the backlight
    */
   protected void setPalette(int value) {
      // Extract default palette color
      int dred = DEFAULTPALETTE.getRGB(0).red;
      int dgreen = DEFAULTPALETTE.getRGB(0).green;
      int dblue = DEFAULTPALETTE.getRGB(0).blue;
      // Create start Color
      int red = 175;
      // Color at value 0. At value 255 the interpolation lands exactly on the default entry (120,
      // 145, 125).
      int green = 190;
      int blue = 180;
      // Interpolate color against default display color
      red = red + (dred - red) * value / 255;
      // Example: value 127 gives red 175 + (-55 * 127) / 255 = 148, green 168 and blue 153.
      // Integer division truncates toward zero.
      green = green + (dgreen - green) * value / 255;
      blue = blue + (dblue - blue) * value / 255;
      // Update the palette
      m_palette.getRGB(0).red = red;
      // Writes into the RGB object that getRGB(0) returns. For an indirect palette this is the
      // palette's own entry, so m_palette changes in place.
      m_palette.getRGB(0).green = green;
      m_palette.getRGB(0).blue = blue;
   }
}
