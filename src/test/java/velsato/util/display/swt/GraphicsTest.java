package velsato.util.display.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class GraphicsTest {

	/** A source area that leaves the picture draws the visible part at the given destination */
	@Test
	public void aPartlyOutsideSourceIsDrawnAtItsDestination() {
		Display display = Display.getDefault();
		ImageData blue = new ImageData(10, 10, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++)
				blue.setPixel(x, y, 0x0000FF);
		Image canvas = new Image(display, 80, 80);
		GC gc = new GC(canvas);
		try {
			new Graphics(gc).drawImage((Object) blue, 0, 0, 20, 20, 50, 50, 20, 20);
			fail("the source area leaves the picture");
		} catch (IllegalArgumentException e) {
		} finally {
			gc.dispose();
		}
		ImageData drawn = canvas.getImageData();
		canvas.dispose();
		assertEquals(new RGB(0, 0, 255), drawn.palette.getRGB(drawn.getPixel(58, 52)));
	}
}
