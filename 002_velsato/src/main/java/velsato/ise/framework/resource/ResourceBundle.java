/*
 * Wraps a util ResourceBundle and forwards lookups and class-loader changes to it;
 * getRealResourceBundle returns that inner instance.
 */
package velsato.ise.framework.resource;

/**
 * Resource bundle wrapper.
 */
public class ResourceBundle {

  private velsato.util.resource.ResourceBundle bundle;

  /**
   * The loader may be null; ResourceBundleFactory builds bundles that way and sets the loader
   * afterwards.
   */
  public ResourceBundle(String directory, ClassLoader loader) {
    bundle = new velsato.util.resource.ResourceBundle(directory, loader);
  }

  public void setClassLoader(ClassLoader loader) {
    bundle.setClassLoader(loader);
  }

  public String getString(String id) {
    return bundle.getString(id);
  }

  public String getString(String id, int length) {
    return bundle.getString(id, length);
  }

  public velsato.util.resource.ResourceBundle getRealResourceBundle() {
    return bundle;
  }

}
