package velsato.util.display.swt.font;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * The system font of the display as a Font: the letters 32..126 and 160..255 are drawn once with
 * the system font of the default SWT display, black on white, and their dark pixels are taken
 * over. A letter is as wide as the font advances for it; the other codes stay empty.
 */
public class SystemFont extends Font {

	public SystemFont() {
		super(onDisplayThread(new int[2], null), TYPE_UNKNOWN);
		int[] metrics = new int[2];
		onDisplayThread(metrics, this);
		setBaseLine(metrics[1]);
	}

	/**
	 * Reads the height and ascent of the system font into metrics and, when a font is given,
	 * draws its letters; both on the display's thread. Returns the height.
	 */
	private static int onDisplayThread(final int[] metrics, final SystemFont font) {
		final Display display = Display.getDefault();
		Runnable run = new Runnable() {
			public void run() {
				Image image = new Image(display, 1, 1);
				GC gc = new GC(image);
				gc.setFont(display.getSystemFont());
				FontMetrics fm = gc.getFontMetrics();
				metrics[0] = fm.getHeight();
				metrics[1] = fm.getAscent();
				gc.dispose();
				image.dispose();
				if (font != null)
					font.drawLetters(display);
			}
		};
		if (display.getThread() == Thread.currentThread())
			run.run();
		else
			display.syncExec(run);
		return metrics[0];
	}

	private void drawLetters(Display display) {
		int size = getSize();
		Image image = new Image(display, size, size);
		GC gc = new GC(image);
		gc.setFont(display.getSystemFont());
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		for (int code = 32; code < 256; code++) {
			if (code >= 127 && code < 160)
				continue;
			gc.fillRectangle(0, 0, size, size);
			gc.drawString(String.valueOf((char) code), 0, 0, true);
			ImageData pixels = image.getImageData();
			Letter letter = getLetter(code);
			for (int x = 0; x < size; x++) {
				for (int y = 0; y < size; y++) {
					letter.setPixel(x, y, pixels.palette.getRGB(pixels.getPixel(x, y)).getHSB()[2] < 0.5f);
				}
			}
			letter.setLeft(0);
			letter.setRight(Math.min(gc.stringExtent(String.valueOf((char) code)).x, size) - 1);
		}
		gc.dispose();
		image.dispose();
	}
}
