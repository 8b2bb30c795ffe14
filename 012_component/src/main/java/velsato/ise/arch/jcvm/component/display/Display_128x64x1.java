/*
 * A 128 by 64 one-bit display that fills its whole device area and zooms from 1x to 5x.
 */
package velsato.ise.arch.jcvm.component.display;

public class Display_128x64x1 extends AbstractDisplay {

	public Display_128x64x1() {
		super("Display 128x64x1", 128, 64, 0, 0, 128, 64);
	}

	protected float[] getZoomLevels() {
		return new float[] { 1, 2, 3, 4, 5 };
	}
}
