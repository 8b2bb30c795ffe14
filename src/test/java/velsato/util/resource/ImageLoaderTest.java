package velsato.util.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.Test;

public class ImageLoaderTest {

	/** The toolbar of a view draws its icons from the image streams of its actions */
	@Test
	public void aGifIconStreamGivesTheIconsPicture() {
		ImageLoader loader = ImageLoaderFactory.getImageLoader("velsato.ise.core.desktop");
		Image fromStream = loader.getImage(loader.getImageStream("sim_start.gif"), 16, 16);
		Image fromFile = loader.getImage("sim_start.gif", 16, 16);
		assertEquals(new Rectangle(0, 0, 16, 16), fromStream.getBounds());
		assertArrayEquals(fromFile.getImageData().data, fromStream.getImageData().data);
		fromStream.dispose();
		fromFile.dispose();
	}
}
