package velsato.util.display.swt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import velsato.util.display.ImageStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import sun.awt.shell.ShellFolder;

/**
 * This is a utility class that provides a method for
 * getting SWT images with specified filenames.
 */
public class ImageFactory {
	/**
	 * The cache for image data.
	 */
	private static Hashtable imageDataCache = new Hashtable();
	
	/**
	 * The default class loader for loading images
	 * from the classpath.
	 */
	public static ClassLoader classloader = 
		ImageFactory.class.getClassLoader();

	/**
	 * The supported image formats of the class.
	 */
	public static final String[] SUPPORTED_IMAGE_FORMATS = 
			new String[] { "bmp", "ico", "jpg", "jpeg", "gif", "png" };
	
	/**
	 * Returns true, if the specified filename is an supported image.
	 * 
	 * @param filename
	 * @return true, if the specified filename is an supported image
	 */
	public static boolean isImageSupported(String filename) {
		// Matches the end of the name case-insensitively. No dot is needed, so "logopng" counts. A
		// null name gives false.
		if (filename != null) {
			for (int i = 0; i < SUPPORTED_IMAGE_FORMATS.length; i++) {
				if (filename.toLowerCase().endsWith(SUPPORTED_IMAGE_FORMATS[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the supported image formats.
	 * 
	 * @return the supported image formats.
	 */
	public static String[] getSupportedImageFormats() {
		return SUPPORTED_IMAGE_FORMATS;
	}
	
	/**
	 * Returns an image descriptor for the specified filename.
	 * 
	 * @param filename
	 * 
	 * @return an image descriptor for the specified filename.
	 */
	public static ImageDescriptor getImageDescriptor(String filename)
	{
		if (filename == null) {
			return null;
		}
		
		URL url = null;
		// Tries "images/" + filename first, then the bare name. No resource gives the
		// missing-image descriptor; only a null name gives null.
		URL url_ = classloader.getResource(
				"images/" + filename);
		
		if (url_ != null) {
			url = url_;
		} else {
			// Try the name without the images/ prefix
			url_ = classloader.getResource(filename);
			
			if (url_ != null) {
				url = url_;
			}
		}
		
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		} else {
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}
	
	public static Image copyInto(ImageData into, ImageData from, int xalign, int yalign) {
		if (into != null && from != null) {
			ImageDescriptor desc = copyInto(new MyImageDescriptor(into), new MyImageDescriptor(from), xalign, yalign);
			if (desc != null) {
				return desc.createImage();
			}
		}
		return null;
	}
	
	public static ImageDescriptor copyInto(ImageDescriptor idsrc, ImageDescriptor iddest, int xalign, int yalign) {
		if (idsrc == null || iddest == null) {
			return null;
		}
		
		ImageData src = idsrc.getImageData();
		ImageData dst = iddest.getImageData();
		
		int srcx, srcy;
		int dstx, dsty;
		int copyw, copyh;
		
		// An xalign without the SWT.LEFT bit means right alignment, and a yalign without SWT.TOP
		// means bottom. The copied region is the overlap: with src 20 wide and dst 16 wide,
		// right-aligned, copyw = 16, srcx = 4, dstx = 0; with dst 24 wide, copyw = 20, srcx = 0,
		// dstx = 4.
		if ((xalign & SWT.LEFT) == SWT.LEFT) {
			// Align to the left
			srcx = 0;
			dstx = 0;
			copyw = Math.min(src.width, dst.width);
		} else {
			// Align to the right
			copyw = Math.min(src.width, dst.width);
			srcx = src.width - copyw;
			dstx = dst.width - copyw;
		}
		
		if ((yalign & SWT.TOP) == SWT.TOP) {
			// Align to the top
			srcy = 0;
			dsty = 0;
			copyh = Math.min(src.height, dst.height);
		} else {
			// Align to the bottom
			copyh = Math.min(src.height, dst.height);
			srcy = src.height - copyh;
			dsty = dst.height - copyh;
		}
		
		// The result always has the size of iddest. The destination is drawn first so the source
		// lands on top of it. The temporary images and the GC are disposed here, and only
		// ImageData leaves the method.
		Image newimg = new Image(Display.getDefault(), dst.width, dst.height);
		GC gc = new GC(newimg);
		Image dest = iddest.createImage();
		gc.drawImage(dest, 0, 0);
		dest.dispose();
		Image source = idsrc.createImage();
		gc.drawImage(source, 
				srcx, srcy, 
				copyw, copyh, 
				dstx, dsty,
				copyw, copyh);
		source.dispose();
		
		gc.dispose();
		ImageData newdata = newimg.getImageData();
		newimg.dispose();
		return new MyImageDescriptor(newdata);
	}
	
	/**
	 * Same as getImage(filename, -1, -1)
	 * 
	 * @param filename
	 * @return
	 */
	public static Image getImage(String filename)
	{
		return getImage(filename, -1, -1);
	}
	
	/**
	 * Same as <code>getImage(filename, width, height, classloader, useDefault)</code>.
	 * 
	 * @param filename
	 * @param width
	 * @param height
	 * @param useDefault
	 * @return
	 */
	public static Image getImage(String filename, int width, int height, boolean useDefault)
	{
		return getImage(filename, width, height, classloader, useDefault);
	}
	
	/**
	 * Same as <code>getImage(filename, width, height, false)</code>.
	 * 
	 * @param filename
	 * @param width
	 * @param height
	 * @return
	 */
	public static Image getImage(String filename, int width, int height) {
		return getImage(filename, width, height, false);
	}
	
	/**
	 * Returns the image that is described by the specified image stream.
	 * 
	 * @param imgstream
	 * @param width
	 * @param height
	 * @return
	 */
	public static Image getImage(ImageStream imgstream, int width, int height) {
		if ("swt".equals(imgstream.getFormat())) {
			InputStream inps = imgstream.getImageStream();
			try {
				byte[] bytes = new byte[inps.available()];
				inps.read(bytes);
				
				PaletteData palette;
				
				// The masks are red, green, blue. 16-bit pixels use 5 bits each (0x7C00, 0x03E0,
				// 0x001F). 24-bit puts red in the low byte, and 32-bit moves every channel up one
				// byte, leaving the lowest byte unused. Any other depth gets the 32-bit layout.
				switch (imgstream.depth) {
				case 1:
					// Depth 1 maps pixel value 0 to white and 1 to black.
					palette = new PaletteData(new RGB[] {new RGB(255, 255, 255), new RGB(0, 0, 0)});
					break;
				case 16:
					palette = new PaletteData(0x7C00, 0x03E0, 0x001F);
					break;
				case 24:
					palette = new PaletteData(0xFF, 0xFF00, 0xFF0000);
					break;
				case 32:
				default:
					palette = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);
				}
				
				ImageData idt = new ImageData(imgstream.width, imgstream.height, imgstream.depth, palette);
				idt.data = bytes;
				
				// A non-positive width or height keeps that dimension. Scaling runs only when a
				// positive size differs.
				if ((width > 0 && width != idt.width) || (height > 0 && height != idt.height)) {
					idt = idt.scaledTo(width > 0 ? width : idt.width, height > 0 ? height : idt.height);
				}
				
				return new Image(Display.getDefault(), idt);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		// Other formats are decoded at the stream's index. If that yields null, the image is
		// looked up by the stream's name instead.
		Image ret = getImage(imgstream.getImageStream(), 
				imgstream.getIndex(), 
				width, 
				height);
		if (ret == null) {
			ret = getImage(imgstream.getName(), width, height);
		}
		return ret;
	}
	
	public static ImageStream getImageStream(Image img, String format) {
		return getImageStream(img.getImageData(), format);
	}
	
	public static ImageStream getImageStream(ImageData data, String format) {
		if (data != null) {
			// Only the exact lower-case names "gif", "jpg", "png" and "ico" pick an encoder. Any
			// other name, "bmp" and "jpeg" included, keeps 0, which is SWT.IMAGE_BMP, while the
			// returned stream still carries the given name.
			int fmtcode = 0;
			if (format.equals("gif")) {
				fmtcode = SWT.IMAGE_GIF;
			} else if (format.equals("jpg")) {
				fmtcode = SWT.IMAGE_JPEG;
			} else if (format.equals("png")) {
				fmtcode = SWT.IMAGE_PNG;
			} else if (format.equals("ico")) {
				fmtcode = SWT.IMAGE_ICO;
			} else if (format.equals("swt")) {
				// "swt" skips encoding and wraps the raw pixel bytes. getImage(ImageStream, ...)
				// rebuilds the palette from the depth alone, so only the layouts in its switch
				// read back the same.
				return new ImageStream(data.data, format, data.width, data.height);
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[]{data};
			loader.save(baos, fmtcode);
			
			ImageStream ret = new ImageStream(baos.toByteArray(), format, data.width, data.height);
			try {
				baos.close();
			} catch (IOException e) {
				
			}
			return ret;
		}
		return null;
	}
	
	/**
	 * Returns the descriptor for the image that is described by the
	 * given image stream.
	 * 
	 * @param imgstream
	 * @param width
	 * @param height
	 * @return the descriptor for the image that is described by the
	 * given image stream.
	 */
	public static ImageDescriptor getImageDescriptor(ImageStream imgstream, int width, int height) {
		if (imgstream == null) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		Image image = getImage(imgstream, width, height);
		if (image == null) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		// The Image is disposed at once and the descriptor keeps only its ImageData. Each
		// createImage call on it makes a new image that the caller must dispose. Failures give the
		// missing-image descriptor, never null.
		final ImageData imgd = image.getImageData();
		image.dispose();
		ImageDescriptor ret = new ImageDescriptor() {
			public ImageData getImageData() {
				return imgd;
			}
		};
		return ret;
	}
	
	/**
	 * Returns the descriptor for the image that is loaded from the
	 * given name.
	 * 
	 * @param name
	 * @param width
	 * @param height
	 * @return the descriptor for the image that is loaded from the
	 * given name.
	 */
	public static ImageDescriptor getImageDescriptor(String name, int width, int height) {
		if (name == null) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		Image image = getImage(name, width, height);
		if (image == null) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		final ImageData imgd = image.getImageData();
		image.dispose();
		ImageDescriptor ret = new ImageDescriptor() {
			public ImageData getImageData() {
				return imgd;
			}
		};
		return ret;
	}
	
	/**
	 * Creates an SWT Image with the specified dimensions
	 * by loading the binary image information of the given input
	 * stream.
	 * The created image is scaled to the given dimensions.
	 * 
	 * @param input
	 * @param index
	 * @param width
	 * @param height
	 * @return the given input stream as SWT image.
	 */
	public static Image getImage(InputStream input, int index, int width, int height) {
		return getImage(input, index, width, height, false);
	}
	
	public static Image getImage(InputStream input, int index, int width, int height, boolean useDefault)
	{
		if (input == null) {
			if (useDefault) {
				return createDefaultImage(width, height);
			}
			return null;
		}
		
		Image image = null;
		try {
			image = getImageInternal(input, index);
			// A null decode result returns null even when useDefault is set.
			if (image == null) {
				return null;
			}
			
			ImageData imgd = image.getImageData();
			if (width > 0 || height > 0 && (width != imgd.width || height != imgd.height)) {
				// Scale image data
				ImageData imgd2 = imgd.scaledTo(width > 0 ? width : imgd.width, 
						height > 0 ? height : imgd.height);
				// We do not need the old image anymore
				image.dispose();
				// Create new image with rescaled data
				image = new Image(Display.getDefault(), imgd2);
			}
			return image;
		} catch (Exception e) {
			// A partly built image is disposed before falling back to the default image or null.
			if (image != null && !image.isDisposed()) {
				image.dispose();
			}
		}
		if (useDefault) {
			return createDefaultImage(width, height);
		}
		return null;
	}
	
	/**
	 * Creates an image with given dimension that indicates, that
	 * the image did not load.
	 * You should not rely on a particular look of the created image.
	 * 
	 * @return an image with given dimension that indicates, that
	 * the image did not load.
	 */
	public static Image createDefaultImage(final int width, final int height) {
		Display d = Display.getDefault();
		final Image[] ret = new Image[1];
		
		Runnable r = new Runnable() {
			public final void run() {
				ret[0] = createDefaultImageInternal(width, height);
			}
		};
		// Same thread handling as getImageInternal.
		if (Thread.currentThread() == d.getThread()) {
			r.run();
		} else {
			d.syncExec(r);
		}
		
		return ret[0];
	}
	
	private static Image createDefaultImageInternal(int width, int height) {
		final int DEFAULT_SIZE = 16;
		
		// Non-positive sizes become 16 x 16. Drawing to width - 1 and height - 1 keeps the red
		// border and both diagonals on the last pixel row and column.
		if (width <= 0) {
			width = DEFAULT_SIZE;
		}
		if (height <= 0) {
			height = DEFAULT_SIZE;
		}

		Display d = Display.getDefault();
		Image image = new Image(d, width, height);
		GC gc = new GC(image);
		gc.setBackground(d.getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(d.getSystemColor(SWT.COLOR_RED));
		
		gc.drawRectangle(0, 0, width - 1, height - 1);
		gc.drawLine(0, 0, width - 1, height - 1);
		gc.drawLine(width - 1, 0, 0, height - 1);
		gc.dispose();
		
		return image;
	}
	
	public static Image getImageInternal(final InputStream input, final int index) throws Exception {
		
		if (input == null) {
			return null;
		}
		
		Display d = Display.getDefault();
		final Image[] ret = new Image[1];
		
		// Wrap this block, so that is does
		// not matter, which thread calls this method.
		Runnable r = new Runnable() {
			public final void run() {
				ImageLoader loader = new ImageLoader();
				
				// Load the image
				ImageData[] data = loader.load(input);
				
				int inx = index;
				
				// An index outside the frames falls back to the first one. For example, index 3 on
				// a two-frame GIF loads frame 0.
				if (inx < 0 || inx >= data.length) {
					inx = 0;
				}
				
				// Create image from ImageData
				Image image = new Image(Display.getDefault(), data[inx]);
				
				// Do set background
				image.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				
				// We are done
				ret[0] = image;
			}
		};
		// Images are created on the display thread. syncExec blocks until the runnable ends, so
		// ret[0] is set before it is read. The one-element array lets the anonymous class hand
		// back its result, since it can only capture final locals.
		try {
			if (Thread.currentThread() == d.getThread()) {
				r.run();
			} else {
				d.syncExec(r);
			}
		} finally {
			// The stream is closed here, on the calling thread, once loading ends.
			input.close();
		}
		
		return ret[0];
	}
	
	/**
	 * Loads an image from the specified filename.
	 * 
	 * @param filename
	 * @return
	 */
	private static Image getImage(String filename, int width, int height, ClassLoader classloader, boolean useDefault)
	{
		if (filename == null) {
			if (useDefault) {
				return createDefaultImage(width, height);
			}
			return null;
		}
		
		// See whether we have the ImageData object
		// for that filename in cache
		ImageData baseimage = (ImageData)imageDataCache.get(filename);
		if (baseimage != null) {
			if (width <= 0 && (height <= 0 || width == baseimage.width && height == baseimage.height)) {
				// Use original dimensions
			} else {
				// Scale image data
				baseimage = baseimage.scaledTo(width > 0 ? width : baseimage.width, 
						height > 0 ? height : baseimage.height);
			}
			return new Image(Display.getDefault(), baseimage);
		}
		
		Image image = null;
		
		// Lookup order is cache, then classpath "images/" + filename, then the filename as a file
		// path. The bare classpath name is not tried here, unlike in getImageDescriptor(String).
		InputStream in = classloader.getResourceAsStream(
				"images/" + filename);
		
		if (in == null) {
			// Try the filename as a file path
			try {
				in = new FileInputStream(filename);
			} catch (FileNotFoundException e) {
				in = null;
			}
		}
		
		if (in == null) {
			if (useDefault) {
				return createDefaultImage(width, height);
			}
			return null;
		}
		
		try {
			image = getImageInternal(in, 0);
			if (image == null) {
				return null;
			}
			
			ImageData imgd = image.getImageData();

			// Add image data to cache
			imageDataCache.put(filename, imgd);
			
			if (width > 0 || height > 0 && (width != imgd.width || height != imgd.height)) {
				// Scale image data
				ImageData imgd2 = imgd.scaledTo(width > 0 ? width : imgd.width, 
						height > 0 ? height : imgd.height);
				// We do not need the old image anymore
				image.dispose();
				// Create new image with rescaled data
				image = new Image(Display.getDefault(), imgd2);
			}
			return image;
		} catch (Exception e) {
			// The image could not be loaded.
			// Maybe its an icon
			try {
				// When decoding fails, the file's large shell icon is taken through the internal
				// sun.awt.shell API, encoded to PNG and decoded again through
				// getImage(ImageStream, ...). Only a BufferedImage icon is used; anything else
				// gives null or the default image.
				ShellFolder shf = ShellFolder.getShellFolder(
						new File(filename));
				java.awt.Image img = shf.getIcon(true);
				if (img != null && img instanceof BufferedImage) {
					ImageStream imgs;
					try {
						imgs = velsato.util.display.awt.ImageFactory.getImageStream(
								img, "png", null);
					} catch (IOException exc) {
						if (useDefault) {
							return createDefaultImage(width, height);
						}
						return null;
					}
					
					// Loads at the natural size; resizing is applied below
					image = getImage(imgs, -1, -1);
					
					if (image == null) {
						if (useDefault) {
							return createDefaultImage(width, height);
						}
						return null;
					}
					
					ImageData imgd = image.getImageData();
					
					// The old image will not be needed anymore.
					image.dispose();
					
					// Add image data to cache
					imageDataCache.put(filename, imgd);
					if (width <= 0 && height <= 0) {
						image = new Image(Display.getDefault(), imgd);
						return image;
					} else {
						// Scale image data
						ImageData imgd2 = imgd.scaledTo(width > 0 ? width : imgd.width, 
								height > 0 ? height : imgd.height);
						// Create new image with rescaled data
						image = new Image(Display.getDefault(), imgd2);
						return image;
					}
					
				} else {
					if (useDefault) {
						return createDefaultImage(width, height);
					}
					return null;
				}
			} catch (FileNotFoundException ex) {
			}
		}
		
		// Also reached when the icon lookup throws FileNotFoundException.
		if (useDefault) {
			return createDefaultImage(width, height);
		}
		return null;
	}
	
	public static Image createBrightenedImage(ImageData id, int brightness) {
		Image img = new Image(Display.getDefault(), id.width, id.height);
		GC gc = new GC(img);
		Image src = new Image(Display.getDefault(), id);
		gc.drawImage(src, 0, 0);
		src.dispose();
		ImageData nid = img.getImageData();
		gc.fillRectangle(0, 0, id.width, id.height);
		// nid was taken before the fill, so it still holds the original pixels. Redrawing them
		// with alpha 255 - brightness % 256 blends them with the GC background. For example, 64
		// gives alpha 191, while 0 and 256 give 255, the unchanged image. A negative brightness
		// gives an alpha above 255.
		nid.alpha = 255 - (brightness % 256);
		Image img2 = new Image(Display.getDefault(), nid);
		gc.drawImage(img2, 0, 0);
		gc.dispose();
		img2.dispose();
		return img;
	}
	
	public static Image createDisabledImage(Image img) {
		return new Image(Display.getDefault(), img, SWT.IMAGE_DISABLE);
	}
	
	/**
	 * The temporary Image is disposed here. The returned one belongs to the caller.
	 */
	public static Image createDisabledImage(ImageData id) {
		Image img = new Image(Display.getDefault(), id);
		Image nimg = createDisabledImage(img);
		img.dispose();
		return nimg;
	}
	
	public static Image createGrayedImage(Image img) {
		return new Image(Display.getDefault(), img, SWT.IMAGE_GRAY);
	}
	
	public static Image createGrayedImage(ImageData id) {
		Image img = new Image(Display.getDefault(), id);
		Image nimg = createGrayedImage(img);
		img.dispose();
		return nimg;
	}
}
