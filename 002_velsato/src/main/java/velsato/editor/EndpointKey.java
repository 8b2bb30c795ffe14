/*
 * Wraps a Descriptor so that two keys can be compared field by field on type, name, precision and
 * size.
 */
package velsato.editor;

public final class EndpointKey {

  private Descriptor endpoint;

  public EndpointKey(Descriptor e) {
    this.endpoint = e;
  }

  /**
   * Type and name are compared with equals, precision and size with !=; a null key2 or a null
   * descriptor in either key throws NullPointerException.
   */
  public final boolean matches(EndpointKey key2) {
    Descriptor epKey1 = key2.endpoint;
    if (!epKey1.type.equals(this.endpoint.type))
      return false;
    if (!epKey1.name.equals(this.endpoint.name)) {
      return false;
    }
    if (epKey1.precision != this.endpoint.precision) {
      return false;
    }
    if (epKey1.size != this.endpoint.size) {
      return false;
    }
    return true;
  }
}
