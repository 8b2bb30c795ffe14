package velsato.ise.arch.jcvm.component.display;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/*
 * This is the VelsaTo Display 320x240x12 source file.
 *
 * DEFINITION:
 * The VelsaTo Display 320x240x12 emulates a display with
 * a resolution of 320 x 240 pixel and 12 bit data width.
 ****************************************************************************************************/
public class Display_320x240x12 extends AbstractDisplay {

   /**
    * Create an analog Display with 320x240 pixel and 12 bit data width.
    */
   public Display_320x240x12() {
      // Emulates a 12 bit panel but stores pixels as 24 bit direct RGB with 8 bits per channel.
      super("Display 320x240x12", 320, 240, 0, 0, 320, 240); //$NON-NLS-1$
      // set direct palette with 8 bit per color channel
      m_palette = new PaletteData(0xff0000, 0xff00, 0xff);
      // set the depth in bit of the image data
      m_display_depth = 24;
   }

   /**
    * Create an analog Display with 320x240 pixel and 12 bit data width.
    * @param name Name of the Display
    */
   public Display_320x240x12(String name) {
      super(name, 320, 240, 0, 0, 320, 240);
      // set direct palette with 8 bit per color channel
      m_palette = new PaletteData(0xff0000, 0xff00, 0xff);
      // set the depth in bit of the image data
      m_display_depth = 24;
   }

   /**
    * Clear the screen at all means, fill the image with black
    *
    */
   @Override
   protected void drawClearScreen() {
      // The GC and the Color hold OS handles, so both are freed right after the fill.
      GC gc = new GC(m_display_image);
      // allocate resource for clear background
      Color bcolor = new Color(Display.getDefault(), 0, 0, 0);
      gc.setBackground(bcolor);
      gc.fillRectangle(0, 0, m_display_width, m_display_height);
      gc.dispose();
      bcolor.dispose();
   }

   @Override
   protected float[] getZoomLevels() {
      // Half steps: at 2.5 the 320 x 240 pixels scale to 800 x 600.
      return new float[] { 1.0f, 1.5f, 2.0f, 2.5f, 3.0f };
   }
}
