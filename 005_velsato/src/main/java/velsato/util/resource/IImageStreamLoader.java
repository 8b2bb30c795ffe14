package velsato.util.resource;

import velsato.util.display.ImageStream;

/**
 * Load image streams from an image path.
 *
 * Note that the methods return null whenever an image could not be loaded!
 */
public interface IImageStreamLoader
{

  /**
   * Image constant for right.<br>
   */
  public int RIGHT = 131072;

  /**
   * Image constant for left.<br>
   */
  public int LEFT = 16384;

  /**
   * Image constant for top.<br>
   */
  public int TOP = 128;

  /**
   * Image constant for bottom.<br>
   */
  public int BOTTOM = 1024;



  /**
   * Get a raw image stream from the given filename.
   * <code>
   * Object imageStream = getImageStream( "myImage.png");
   * </code>
   *
   * @param name  The image filename with path information.
   * @return  The image stream of the given image name, otherwise <code>null</code>.
   */
  public ImageStream getImageStream( String name);


  /**
   * Get an default (empty) image stream.
   *
   * @param width The width of the image.
   * @param height The height of the image.
   * @return  The default image stream.
   */
  public ImageStream createDefaultImage( int width, int height);

  /**
   * Get an image stream with the desired scaled size.
   *
   * @param name  The image filename with path information.
   * @param width The width of the object to set.
   * @param height The height of the object to set.
   * @param fallback true to get a default image if loading fails, otherwise false
   * @return  The image stream of the given image name, otherwise <code>null</code>.
   */
  public ImageStream getImageStream( String name, int width, int height, boolean fallback);


  /**
   * Copies an image into the target image starting at positionX/positionY.
   *
   * @param targetImage The path and name of the destination (bigger) image.
   * @param overlayImage The path and name of the image to be copied into (smaller) image.
   * @param positionX Where to place the object into the targets x coordinate.
   * @param positionY Where to place the object into the targets y coordinate.
   * @return  The created/manipulated new image stream.
   */
  public ImageStream copyInto( String targetImage, String overlayImage, int positionX, int positionY);
}
