/*
 * Passes name lookup and XML unmarshalling on to a DomainHandler delegate. It also keeps a Symbol
 * config and copies it into the delegate's config field, whichever of setConfig or setDelegate is
 * called second. getName and unmarshal need a delegate set first.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class ConfigWrapper {

  private Symbol config;
  public DomainHandler delegate;

  public final String getName() {
    return delegate.getName();
  }

  public final void setDelegate(DomainHandler handler) {
    delegate = handler;
    if (config != null)
      delegate.config = config;
  }

  public final void unmarshal(String javaNamespace, IUnmarshallingContext context) throws XMLException {
        delegate.unmarshal(javaNamespace, context);
  }

  public final void setConfig(Symbol config) {
    this.config = config;
    if (delegate != null)
      delegate.config = this.config;
  }
  
}
