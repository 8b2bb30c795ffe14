/*
 * Converts between AWT images and encoded byte streams. getImageStream makes sure it has a
 * BufferedImage, redrawing any other Image onto a new one, then encodes it with ImageIO and wraps
 * the bytes with the format and the pixel size. getImage decodes an ImageStream back through
 * ImageIO.
 */
package velsato.util.display.awt;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import velsato.util.display.ImageStream;

/**
 * Helper class to convert from {@link Image} to {@link ImageStream} and backwards.
 *
 */
public class ImageFactory {
	
	/**
	 * Throws IOException when ImageIO has no writer for the format, so callers never receive an
	 * empty byte array.
	 */
	public static ImageStream getImageStream(Image image,String format, ImageObserver observer) throws IOException {
		BufferedImage bi;
		if (image instanceof BufferedImage) bi=(BufferedImage)image;
		else bi=getBufferedImage(image,observer);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (!ImageIO.write(bi,format,stream)) throw new IOException("No image writer for format " + format);
		ImageStream imageStream = new ImageStream(stream.toByteArray(),format,bi.getWidth(),bi.getHeight());
		stream.close();
		return imageStream;
	}
	
	public static Image getImage(ImageStream imageStream) {
		try {
			return ImageIO.read(imageStream.getImageStream());
		}
		catch (IOException e) {
			// Read failures are reported as null, and ImageIO.read itself also returns null when
			// no reader recognises the bytes.
			return null;
		}
	}
	
	private static BufferedImage getBufferedImage(Image image, ImageObserver observer) {
		int width = image.getWidth(observer);
		int height = image.getHeight(observer);
		// Type 1 is BufferedImage.TYPE_INT_RGB, so any alpha in the source is lost; a width or
		// height of -1 (image not yet loaded) makes the constructor throw.
		BufferedImage bufferedImage = new BufferedImage(width,height,1);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.drawImage(image,0,0, observer);
		graphics.dispose();
		return bufferedImage;
	}
	
}
