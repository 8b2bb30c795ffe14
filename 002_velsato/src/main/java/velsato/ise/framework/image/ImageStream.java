/*
 * Wraps a util-level ImageStream and forwards each read to it, so callers in this package deal
 * with one type. Format names are plain lowercase string constants.
 */
package velsato.ise.framework.image;

import java.io.InputStream;

public class ImageStream  {
	
	public static final String FORMAT_SWT = "swt";
	public static final String FORMAT_BMP = "bmp";
	public static final String FORMAT_JPG = "jpg";
	public static final String FORMAT_PNG = "png";
	public static final String FORMAT_GIF = "gif";
	public static final String FORMAT_ICO = "ico";
	
	private velsato.util.display.ImageStream stream;	
  
  public ImageStream(velsato.util.display.ImageStream stream) {
    this.stream = stream;
  }
	
	/**
	 * The argument order is height then width, passed unchanged to the wrapped constructor.
	 */
	public ImageStream(byte[] data, String format, int height, int width) {
		this.stream = new velsato.util.display.ImageStream(data, format, height,
        width);
	}
	
	public String getName() {
		return stream.getName();
	}
	
	public String getLocation() {
		return stream.getLocation();
	}
	
	public int getIndex() {
		return stream.getIndex();
	}
	
	public InputStream getImageStream() {
		return stream.getImageStream();
	}
	
	public String getFormat() {
		return stream.getFormat();
	}
	
	public int getHeight() {
		// Reads the wrapped stream's field directly rather than through a getter.
		return stream.height;
	}
	
	public int getWidth() {
		return stream.width;
	}
}
