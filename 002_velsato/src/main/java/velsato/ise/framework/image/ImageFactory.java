/*
 * Turns SWT or AWT images into this package's ImageStream by wrapping what the matching util
 * ImageFactory returns.
 */
package velsato.ise.framework.image;

import java.io.IOException;

import org.eclipse.swt.graphics.Image;

public class ImageFactory {

	public static ImageStream getImageStream(Image image, String format) {
    return new ImageStream(velsato.util.display.swt.ImageFactory.getImageStream(image, format));
	}

  public static ImageStream getImageStream(java.awt.Image image, String format)
      throws IOException {
    // Passes null as the util factory's third argument, and any IOException propagates to the
    // caller.
    return new ImageStream(velsato.util.display.awt.ImageFactory
        .getImageStream(image, format, null));
  }
}
