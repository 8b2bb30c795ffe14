package velsato.editor;

import velsato.ide.FloatRect;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import velsato.util.drawing.Drawing;
import velsato.util.drawing.shapes.AbstractShape;
import velsato.util.drawing.shapes.Arc;
import velsato.util.drawing.shapes.Ellipse;
import velsato.util.drawing.shapes.Image;
import velsato.util.drawing.shapes.Poly;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;

/**
 * Paints the shapes of a Drawing onto an SWT GC through the visitor's transformation. Every Color
 * made for a shape is disposed right after that shape is drawn. Images are either disposed after
 * drawing or kept per shape in imageCache, depending on disposeImages.
 */
public final class DrawingPainter extends TransformingShapeVisitor {

	/**
	 * the output object
	 * 
	 * @uml.property name="gc"
	 */
	private GC gc;

	/**
	 * the default foreground color used if no foreground color is defined
	 * 
	 * @uml.property name="defaultForeground"
	 */
	private Color defaultForeground = Display.getDefault().getSystemColor(
			SWT.COLOR_BLACK);

	/**
	 * the default background color used if no background color is defined
	 * 
	 * @uml.property name="defaultBackground"
	 */
	private Color defaultBackground = Display.getDefault().getSystemColor(
			SWT.COLOR_WHITE);

	/**
	 * a list of all color objects for which resources have been allocated. this
	 * list must be disposed as soon as possible.
	 * 
	 * @uml.property name="colorResources"
	 */
	private List colorResources = new ArrayList();

	// ===================================================================

	/**
	 * determines if images are disposed right after drawing (true) or kept in
	 * the image cache (false)
	 * 
	 * default value is true
	 * 
	 * @uml.property name="disposeImages"
	 */
	private boolean disposeImages = true;

	/**
	 * Shapes are removed from this list as soon as they are rendered with
	 * caching enabled.
	 */
	private List pendingShapes = new ArrayList();
	private List renderedShapes = new ArrayList();

	// ===================================================================

	/**
	 * a cache for images (required for speedup)
	 * 
	 * key: shape to which image belongs value: instance of ShapeEntry
	 */
	private Hashtable imageCache = new Hashtable();

	/**
	 * directory against which relative image references are resolved
	 */
	public String baseDirectory;

	// ============================================
	// Set the result object (always a GC) and start rendering
	// ============================================
	public final void render(GC gc, Drawing drawing) {
		// A null drawing, or one without a shape list, draws nothing and leaves the previously set
		// GC in place.
		if (drawing == null || !drawing.hasShapeList())
			return;
		this.gc = gc;
		acceptWholeArray(drawing.getShapeList());
	}

	// ============================================
	// APPLY STYLE according to this table
	// ============================================
	/**
	 * The following table defines the relation between VelsaTo SVG elements
	 * (styles) and SWT functionality
	 * 
	 * VelsaTo SVG SWT
	 * --------------------------------------------------------- stroke
	 * linestyle.setForeground fill linestyle.setBackground stroke-linecap
	 * linestyle.setLineCap stroke-linejoin stroke-miterlimit stroke-opacity
	 * linestyle.setForegroundAlpha stroke-width linestyle.setLineWidth
	 * stroke-dasharray
	 */
	private boolean applyStyle(AbstractShape shape) {
		// fill or stroke??
		if (shape.stroke == null && shape.fill == null) {
			// Without stroke and fill, the GC keeps the colors, cap and line width of the
			// previously painted shape, and the shape is not moved to renderedShapes.
			return false;
		}

		// With caching on, the shape moves from pending to rendered; the contains check keeps
		// renderedShapes free of duplicates.
		if (disposeImages == false) {
			pendingShapes.remove(shape);
			if (!renderedShapes.contains(shape)) {
				renderedShapes.add(shape);
			}
		}

		if (shape.stroke != null) {
			// Each Color holds an OS resource. It is recorded so disposeResources frees it once
			// the shape has been drawn, not before, because the GC still uses it while painting.
			Color color = new Color(Display.getCurrent(), shape.stroke.r,
					shape.stroke.g, shape.stroke.b);
			gc.setForeground(color);
			colorResources.add(color);
		} else
			gc.setForeground(defaultForeground);

		if (shape.fill != null) {
			Color color = new Color(Display.getCurrent(), shape.fill.r,
					shape.fill.g, shape.fill.b);
			gc.setBackground(color);
			colorResources.add(color);
		} else {
			gc.setBackground(defaultBackground);
		}

		// Values 0 and 1 both give flat caps; any other value leaves the cap of the previous
		// shape.
		switch (shape.strokeLinecap) {
		case 0:
		case 1:
			gc.setLineCap(SWT.CAP_FLAT);
			break;
		case 2:
			gc.setLineCap(SWT.CAP_ROUND);
			break;
		case 3:
			gc.setLineCap(SWT.CAP_SQUARE);
			break;
		}

		// stroke opacity not supported

		// stroke width should not apply any scaling
		gc.setLineWidth((shape.strokeWidth * 2) - 1);

		// stroke dasharray not supported
		gc.setLineDash(null);

		return true;
	}

	/**
	 * Disposes the color resources allocated for foreground and background of
	 * the shape painted last.
	 */
	private void disposeResources() {
		// Must run only after the drawing calls of a shape. Clearing the list keeps a later call
		// from disposing the same colors twice.
		for (Iterator entries = colorResources.iterator(); entries.hasNext();) {
			Resource drawer = (Resource) entries.next();
			((Resource) drawer).dispose();
		}
		colorResources.clear();
	}

	// ============================================================
	//
	// PAINT METHODS -- SHAPES WITH definite size
	//
	// ============================================================

	private ImageData transformImage(ImageData data) {
		// Transformation 0 returns the same ImageData instance unchanged.
		if (transformation.transformation == 0)
			return data;

		// Bytes per pixel come from the line stride. Below one byte per pixel the integer division
		// gives 0, and the image is returned untransformed.
		int pixelBytes = data.bytesPerLine / data.width;
		if (pixelBytes == 0)
			return data;
		// The new stride is unpadded. For the axis-swapping cases it follows the old height; e.g.
		// 10x4 pixels at 3 bytes become 4 pixels wide, so 12 bytes per line.
		int newBytesPerLine = data.width * pixelBytes;
		// these transformations swap width and height
		switch (transformation.transformation) {
		case 1:
		case 3:
		case 5:
		case 7:
			newBytesPerLine = data.height * pixelBytes;
			break;
		}

		// The old length always suffices, since the unpadded result needs width*height*pixelBytes
		// bytes and the old stride is at least width*pixelBytes.
		byte[] destination = new byte[data.data.length];

		int newWidth = 0;
		int newHeight = 0;

		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				int newX = 0;
				int newY = 0;

				// Case 1 turns a quarter clockwise and 3 a quarter counter-clockwise. Case 2 turns
				// half way, 4 mirrors left-right and 6 mirrors top-bottom. Case 7 swaps x and y,
				// and 5 swaps them across the other diagonal.
				switch (transformation.transformation) {
				case 1:
					newX = data.height - y - 1;
					newY = x;
					newWidth = data.height;
					newHeight = data.width;
					break;
				case 2:
					newX = data.width - x - 1;
					newY = data.height - y - 1;
					newWidth = data.width;
					newHeight = data.height;
					break;
				case 4:
					newX = data.width - x - 1;
					newY = y;
					newWidth = data.width;
					newHeight = data.height;
					break;
				case 6:
					newX = x;
					newY = data.height - y - 1;
					newWidth = data.width;
					newHeight = data.height;
					break;
				case 3:
					newX = y;
					newY = data.width - x - 1;
					newWidth = data.height;
					newHeight = data.width;
					break;
				case 7:
					newX = y;
					newY = x;
					newWidth = data.height;
					newHeight = data.width;
					break;
				case 5:
					newX = data.height - y - 1;
					newY = data.width - x - 1;
					newWidth = data.height;
					newHeight = data.width;
					break;
				}

				int pixelOffset = (newY * newBytesPerLine) + (newX * pixelBytes);
				int origOffset = (y * data.bytesPerLine) + (x * pixelBytes);

				System.arraycopy(data.data, origOffset, destination,
						pixelOffset, pixelBytes);
			}
		}
		// Only depth and palette carry over; a transparent pixel must be set on the returned data,
		// not before the transform.
		return new ImageData(newWidth, newHeight, data.depth, data.palette,
				newBytesPerLine, destination);
	}

	/**
	 * Paints an Arc
	 */
	@Override
	public final void visit(Arc arc) {
		applyStyle(arc);

		FloatRect bounds = computeBounds(arc.x, arc.y, arc.width, arc.height);

		final int x = Math.round(bounds.minX);
		final int y = Math.round(bounds.minY);
		final int w = Math.round(bounds.getWidth());
		final int h = Math.round(bounds.getHeight());
		final int beg = Math.round(arc.start);
		final int an = Math.round(arc.length);

		// Fills are one pixel larger because SWT draw calls cover w+1 by h+1 pixels, while fill
		// calls cover w by h.
		if (arc.fill != null)
			gc.fillArc(x, y, w + 1, h + 1, beg, an);
		gc.drawArc(x, y, w, h, beg, an);
		disposeResources();
	}

	/**
	 * Paints an Ellipse
	 */
	@Override
	public final void visit(Ellipse ei) {
		applyStyle(ei);
		// rx and ry are used as the full box size centered on cx, cy; e.g. cx 10 and rx 6 give a
		// box from x 7, 6 wide.
		final float shift_x = ei.rx / 2.0f;
		final float shift_y = ei.ry / 2.0f;

		FloatRect bounds = computeBounds(ei.cx - shift_x, ei.cy - shift_y,
				ei.rx,
				ei.ry);

		final int x = Math.round(bounds.minX);
		final int y = Math.round(bounds.minY);
		final int w = Math.round(bounds.getWidth());
		final int h = Math.round(bounds.getHeight());

		if (ei.fill != null)
			gc.fillOval(x, y, w + 1, h + 1);
		gc.drawOval(x, y, w, h);
		disposeResources();
	}

	/**
	 * Paints an IMAGE
	 */
	@Override
	public final void visit(Image im) {
		applyStyle(im);

		String href;
		// An href with a colon, or any href when no base directory is set, is used as given.
		// Otherwise it is resolved against baseDirectory, using the plain joined path if canonical
		// resolution fails.
		if (im.href.indexOf(":") > -1 || baseDirectory == null) {
			href = im.href;
		} else {
			// no full URL - assume plain file or jar!entry on local file system
			try {
				href = new File(baseDirectory, im.href).getCanonicalPath();
			} catch (Exception exception) {
				href = new File(baseDirectory, im.href).toString();
			}
		}

		// Find image in cache
		ShapeEntry cachedEntry = (ShapeEntry) imageCache.get(im);
		org.eclipse.swt.graphics.Image image = null;

		boolean isCacheHit = false;
		if (cachedEntry != null) {
			image = cachedEntry.image;
			// Reuse needs the same size, scale, transformation and shape as when the entry was
			// filled.
			isCacheHit = cachedEntry.matches(im.width, im.height, scale,
					transformation.transformation, im);
		}

		if (image == null || !isCacheHit) {

			// something changed!!!
			ImageData imageData = null;
			// get image data for image
			if (cachedEntry != null) {
				// rebuild required
				imageData = cachedEntry.imageData;

			}

			if (imageData == null) {
				// still not specified; try to read from drive

				// try to find image as single file
				try {
					ImageLoader loader = new ImageLoader();
					loader.load(href);
					// Only the first frame of a multi-frame image is used.
					imageData = loader.data[0];
				} catch (Exception e) {
					// wasn't a file; try jar entry

					int divide;
					// A path like "/x/lib.jar/img/a.gif" splits at the first ".jar" into
					// "/x/lib.jar" and "/img/a.gif". Both names get '/' separators and a leading
					// '/'. The first entry whose name ends the requested name wins.
					if ((divide = href.indexOf(".jar")) > -1) {
						String jarFile = href.substring(0, divide
								+ ".jar".length());

						String entryName = href.substring(divide
								+ ".jar".length());
						ZipFile zip = null;
						try {
							zip = new ZipFile(jarFile);

							Enumeration entries = zip.entries();
							while (entries.hasMoreElements()) {
								ZipEntry zipEntry = (ZipEntry) entries
										.nextElement();
								// entry name
								String en = zipEntry.getName();
								en = en.replace("\\", "/");
								if (!en.startsWith("/"))
									en = "/" + en;

								entryName = entryName.replace("\\", "/");
								if (!entryName.startsWith("/"))
									entryName = "/" + entryName;

								if (entryName.endsWith(en)) {
									ImageLoader loader = new ImageLoader();
									loader.load(zip.getInputStream(zipEntry));

									imageData = loader.data[0];
									break;
								}
							}
						} catch (IOException ex) {
							// no success: imageData still null
						} finally {
							// closing the archive also closes the entry stream opened from it
							if (zip != null) {
								try {
									zip.close();
								} catch (IOException ex) {
									// nothing more to release
								}
							}
						}
					}
				}
			}

			// An unloadable image becomes a red cross at the shape's unscaled size. It is scaled
			// like real data and, with caching on, stored, so the file is not retried while the
			// entry lives.
			if (imageData == null) {
				int actualWidth = Math.round(im.width);
				int actualHeight = Math.round(im.height);

				org.eclipse.swt.graphics.Image tmp = new org.eclipse.swt.graphics.Image(
						Display.getCurrent(), actualWidth, actualHeight);

				GC gcTmp = new GC(tmp);
				gcTmp
						.setForeground(Display.getCurrent().getSystemColor(
								SWT.COLOR_RED));
				gcTmp.drawLine(0, 0, actualWidth, actualHeight);
				gcTmp.drawLine(actualWidth, 0, 0, actualHeight);
				gcTmp.dispose();

				imageData = (tmp.getImageData());
				tmp.dispose();
			}

			// now handle different scaling/transformation
			ImageData scaledImage = imageData.scaledTo(Math.round(im.width
					* scale), Math.round(im.height * scale));

			if (transformation.transformation != 0) {
				int transparentPixel = scaledImage.transparentPixel;
				int alpha = scaledImage.alpha;
				scaledImage = transformImage(scaledImage);
				scaledImage.transparentPixel = transparentPixel;
				scaledImage.alpha = alpha;
			}

			image = new org.eclipse.swt.graphics.Image(Display.getCurrent(),
					scaledImage);

			// With caching on, the new image belongs to the cache entry; dispose is called on an
			// existing entry before it is refilled.
			if (disposeImages == false) {
				// update image cache
				if (cachedEntry == null) {
					cachedEntry = new ShapeEntry();
					imageCache.put(im, cachedEntry);
				} else {
					cachedEntry.dispose();
				}

				// originX and originY take the shape size, layer the transformation and rotation
				// the scale: the same values passed to matches above.
				cachedEntry.href = href;
				cachedEntry.originX = im.width;
				cachedEntry.originY = im.height;
				cachedEntry.layer = transformation.transformation;
				cachedEntry.rotation = scale;
				cachedEntry.image = image;
				cachedEntry.imageData = imageData;
			}

		}

		FloatRect bounds = computeBounds(im.x, im.y, im.width, im.height);

		gc.drawImage(image, Math.round(bounds.minX), Math
				.round(bounds.minY));
		// Without caching the image lives only for this one draw call.
		if (disposeImages == true)
			image.dispose();

		disposeResources();
	}

	/**
	 * Paints a POLYLINE, a LINE or a POLYGON.
	 */
	@Override
	public final void visit(Poly poly) {
		applyStyle(poly);

		// Points are x,y pairs and must have an even count; a line uses only the first two pairs.
		int[] points = new int[poly.points.length];
		for (int i = 0, total = poly.points.length; i < total; i += 2) {
			float x = poly.points[i];
			float y = poly.points[i + 1];
			float tx = transformX(x, y);
			float ty = transformY(x, y);
			points[i] = Math.round(tx);
			points[i + 1] = Math.round(ty);
		}

		if (poly.isLine())
			gc.drawLine(points[0], points[1], points[2], points[3]);
		else if (poly.isPolygon()) {
			if (poly.fill != null)
				gc.fillPolygon(points);
			gc.drawPolygon(points);
		} else
			gc.drawPolyline(points);
		disposeResources();
	}

	/**
	 * Paints a RECTANGLE with a definite size (rounded by radius rx and ry).
	 */
	@Override
	public final void visit(Rect re) {
		applyStyle(re);
		FloatRect bounds = computeBounds(re.x, re.y, re.width, re.height);

		final int x = Math.round(bounds.minX);
		final int y = Math.round(bounds.minY);
		final int w = Math.round(bounds.getWidth());
		final int h = Math.round(bounds.getHeight());

		// special case: paint a plain rectangle whenever rx or ry is zero
		if (FloatUtil.approxEquals(re.rx, 0) == false
				&& FloatUtil.approxEquals(re.ry, 0) == false) {

			// Corner sizes are rx and ry taken as fractions of the shape size; e.g. width 40, rx
			// 0.25 and scale 2 give 20.
			int ix = Math.round(re.width * re.rx * scale);
			int iy = Math.round(re.height * re.ry * scale);

			if (re.fill != null)
				gc.fillRoundRectangle(x, y, w + 1, h + 1, ix, iy);
			gc.drawRoundRectangle(x, y, w, h, ix, iy);
		} else {
			if (re.fill != null)
				gc.fillRectangle(x, y, w + 1, h + 1);
			gc.drawRectangle(x, y, w, h);
		}
		disposeResources();
	}

	/**
	 * Paints a TEXT
	 */
	@Override
	public final void visit(Text text) {
		applyStyle(text);

		// Look for stored image by means of shape
		ShapeEntry cachedEntry = (ShapeEntry) imageCache.get(text);
		org.eclipse.swt.graphics.Image textImage = null;

		if (cachedEntry != null) {
			textImage = cachedEntry.image;
		}

		if (textImage == null
				|| cachedEntry.matches(text.width, text.height, scale,
						transformation.transformation, text) == false) {

			// At least one pixel, since SWT cannot create an image with zero width or height.
			int actualWidth = Math.max(1,
					Math.round(text.width * scale));
			int actualHeight = Math.max(1, Math.round(text.height * scale));

			textImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(),
					actualWidth, actualHeight);

			GC gcTmp = new GC(textImage);
			Color backColor = null;
			Color foreColor = null;
			// Default colors are created, not taken from the system, because both colors are
			// disposed below.
			if (text.stroke != null) {
				foreColor = new Color(gcTmp.getDevice(), text.stroke.r,
						text.stroke.g, text.stroke.b);
				gcTmp.setForeground(foreColor);
			} else {
				foreColor = new Color(gcTmp.getDevice(), 0, 0, 0);
				gcTmp.setForeground(foreColor);
			}

			if (text.fill != null) {
				backColor = new Color(gcTmp.getDevice(), text.fill.r,
						text.fill.g, text.fill.b);
				gcTmp.setBackground(backColor);
			} else {
				backColor = new Color(gcTmp.getDevice(), 255, 255, 255);
				gcTmp.setBackground(backColor);
			}
			// ========================================
			TextRenderer renderTextDevice = new TextRenderer(gcTmp);
			renderTextDevice.transparentForeground = text.stroke == null;
			renderTextDevice.transparentBackground = text.fill == null;
			renderTextDevice.drawText(text.text, 0, 0, actualWidth,
					actualHeight);
			// ========================================
			gcTmp.dispose();

			// The pixels are copied out and the device image released; a new image is built from
			// the possibly transformed data.
			ImageData imageData = textImage.getImageData();
			textImage.dispose();
			textImage = null;

			if (transformation.transformation != 0) {
				imageData = transformImage(imageData);
			}

			// Without fill, the background color becomes transparent; with fill but no stroke, the
			// text color does. With both, nothing is transparent. This comes after transformImage,
			// which returns data without a transparent pixel.
			if (text.fill == null) {
				imageData.transparentPixel = imageData.palette
						.getPixel(backColor.getRGB());
			} else if (text.stroke == null) {
				imageData.transparentPixel = imageData.palette
						.getPixel(foreColor.getRGB());
			}
			// Disposed only after their RGB values were read above.
			backColor.dispose();
			foreColor.dispose();

			textImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(),
					imageData);

			if (disposeImages == false) {
				// update image cache
				if (cachedEntry == null) {
					cachedEntry = new ShapeEntry();
					imageCache.put(text, cachedEntry);
				} else {
					cachedEntry.dispose();
				}

				// For text, href holds the string and no ImageData is kept, so a mismatch always
				// redraws the text.
				cachedEntry.href = text.text;
				cachedEntry.originX = text.width;
				cachedEntry.originY = text.height;
				cachedEntry.layer = transformation.transformation;
				cachedEntry.rotation = scale;
				cachedEntry.image = textImage;
			}

		}

		FloatRect bounds = computeBounds(text.x, text.y, text.width,
				text.height);

		gc.drawImage(textImage, Math.round(bounds.minX), Math
				.round(bounds.minY));

		if (disposeImages == true)
			textImage.dispose();
		disposeResources();
	}
}
