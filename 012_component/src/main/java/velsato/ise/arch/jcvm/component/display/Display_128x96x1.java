package velsato.ise.arch.jcvm.component.display;

/*
 * This is the VelsaTo Display 128x96x1 source file.
 *
 * DEFINITION:
 * The VelsaTo Display 128x96x1 emulates a display with
 * a resolution of 128 x 96 pixel and one bit data width.
 ****************************************************************************************************/
public class Display_128x96x1 extends AbstractDisplay {

   /**
    * Create an analog Display with 128x96 pixel and one bit data width.
    */
   public Display_128x96x1() {
      super("Display 128x96x1", 128, 96, 0, 0, 128, 96); //$NON-NLS-1$
   }

   @Override
   protected float[] getZoomLevels() {
      // Whole-number steps only: at 5.0 the 128 x 96 pixels scale to 640 x 480.
      return new float[] { 1.0f, 2.0f, 3.0f, 4.0f, 5.0f };
   }

}
