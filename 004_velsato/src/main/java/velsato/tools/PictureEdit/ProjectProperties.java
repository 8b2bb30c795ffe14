package velsato.tools.PictureEdit;

import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundleFactory;

/** Access to named property stores. */
public final class ProjectProperties {

  /** root storage */
  private PropertyNode store = new PropertyNode();

  /** load translations */
  static {
    // Loads the bundle once when the class initializes; the returned bundle is discarded.
    ResourceBundleFactory.getResourceBundle("velsato.util.project");
  }

  //===== properties interface =====//

  /** get a property store by name */
  public final IProperties getProperties(String name) {
    return store.getProperties(name);
  }

}
