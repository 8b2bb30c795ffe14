package velsato.ise.framework.image;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageScaler {

	/**
	 * Scales an image to fit a 16 pixel square and centers it on a new image
	 * of the specified size.
	 */
	public static Image scaleTo(Image image, int width, int height) {

		// drawing parameters
		final int BACKGROUND_IMAGE_SIZE = 16;

		// original image size
		int imageHeight = image.getBounds().height;
		int imageWidth = image.getBounds().width;

		// computes scale factor
		float scale = (float) BACKGROUND_IMAGE_SIZE / (float) (Math.max(imageHeight, imageWidth));
		// Example: a 32x16 image gives scale 0.5 and a 16x8 result. On a 20x20 canvas it lands at
		// x 2, y 6.
		int scaledImageWidth = (int) (imageWidth * scale);
		int scaledImageHeight = (int) (imageHeight * scale);

		// centers image on canvas
		int xPosition = width / 2 - scaledImageWidth / 2;
		int yPosition = height / 2 - scaledImageHeight / 2;

		// draws scaled image
		Image convertedImage = new Image(Display.getCurrent(), width, height);
		GC gc = new GC(convertedImage);
		gc.drawImage(image, 0, 0, imageWidth, imageHeight, xPosition,
				yPosition, scaledImageWidth, scaledImageHeight);
		gc.dispose();
		
		// The caller owns the returned image and must dispose it. The source image is only read.
		return convertedImage;
	}
}
