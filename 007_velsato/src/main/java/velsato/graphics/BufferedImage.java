package velsato.graphics;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * An image in memory: width x height pixels of 32-bit ARGB, all fully transparent (0) at the
 * start. A {@link BufferGraphics} draws into it, and XDisplay and BufferGraphics draw it with
 * drawImage.
 */
public class BufferedImage {

	private ImageData m_imageData;

	/**
	 * Creates a transparent image of the given size.
	 */
	public BufferedImage(int width, int height) {
		m_imageData = new ImageData(width, height, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
	}

	public int getWidth() {
		return m_imageData.width;
	}

	public int getHeight() {
		return m_imageData.height;
	}

	/**
	 * @return the pixels of this image; each pixel value is its ARGB color.
	 */
	public ImageData getImageData() {
		return m_imageData;
	}

	/**
	 * @return the ARGB color of the pixel, or 0 (transparent) outside the image.
	 */
	public int getPixel(int x, int y) {
		if (x < 0 || y < 0 || x >= m_imageData.width || y >= m_imageData.height) {
			return 0;
		}
		return m_imageData.getPixel(x, y);
	}

	/**
	 * Sets the pixel to the ARGB color; positions outside the image are ignored.
	 */
	public void drawPixel(int x, int y, int argb) {
		if (x < 0 || y < 0 || x >= m_imageData.width || y >= m_imageData.height) {
			return;
		}
		m_imageData.setPixel(x, y, argb);
	}
}
