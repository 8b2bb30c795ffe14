/*
 * Thin subclass of the util ImageLoader whose two members only pass their arguments to the
 * superclass.
 */
package velsato.ise.framework.resource;

/**
 * ImageLoader wrapper
 */
public class ImageLoader extends velsato.util.resource.ImageLoader {

  public ImageLoader(String directory) {
    super(directory);
  }

  public void setClassLoader(ClassLoader classLoader) {
    super.setClassLoader(classLoader);
  }

}
