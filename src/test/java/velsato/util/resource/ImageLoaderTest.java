package velsato.util.resource;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ImageLoaderTest {

	/** The toolbar of a view draws its icons from the image streams of its actions */
	@Test
	public void aGifIconStreamGivesAnImage() {
		ImageLoader loader = ImageLoaderFactory.getImageLoader("velsato.ise.core.desktop");
		assertNotNull(loader.getImage(loader.getImageStream("sim_start.gif"), 16, 16));
	}
}
