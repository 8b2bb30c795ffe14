package velsato.tools.PictureEdit;

import java.util.Arrays;
import java.util.HashMap;

import velsato.util.resource.ImageStreamLoaderFactory;

/** Project element described by a signature within a class file. */
public final class DomainObject implements ProjectElement {

  static {
    // Runs once at class load; both results are discarded.
    ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.domain.java");
    new HashMap();
  }

  private ResourceResolver project;

  private MethodSignature2 descriptor;

  private JavaClassFile loader2;

  private TypeDescriptor cachedLookup;

  /** Constructs a new Domain object. */
  public DomainObject(ResourceResolver project, MethodSignature2 descriptor,
                  JavaClassFile loader)
  {
    this.project = project;
    this.descriptor = descriptor;
    this.loader2 = loader;
  }

  //===== reflective access for comparison =====//

  /** whether the descriptor is public */
  public final boolean isValid() {
    return descriptor.isPublic();
  }

  /** get name for reflection */
  private String getName() {
    return descriptor.describe();
  }

  /** get parameter types */
  private String[] getPaths() {
    return descriptor.getParameterTypes();
  }

  /** get the return type lookup, created on first use */
  private TypeDescriptor getCachedLookup() {
    // Created only when a return type exists. Otherwise it stays null and the check repeats on
    // each call.
    if ((cachedLookup == null) && (descriptor.returnType != null)) {
      cachedLookup = new TypeDescriptor(project, descriptor.returnType);
    }
    return cachedLookup;
  }

  /** compare to same signature within same type */
  @Override
  public final boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof DomainObject) {
      DomainObject that = (DomainObject) o;
      // Same class file first, then name and parameter types compared in order.
      if (!loader2.equals(that.loader2)) return false;

      if (!that.getName().equals(getName()) || !Arrays.asList(getPaths()).equals(Arrays.asList(that.getPaths()))) return false;

      // both must be null to be the same unknown return type
      if (this.getCachedLookup() == null) {
        if (that.getCachedLookup() == null) return true;
        return false;
      }
      if (this.getCachedLookup().equals(that.getCachedLookup())) return true;
    }
    return false;
  }

  /** hash consistent with equals; the class file is left out, since JavaClassFile
   *  compares by qualified name but does not override hashCode */
  @Override
  public final int hashCode() {
    return 31 * getName().hashCode() + Arrays.hashCode(getPaths());
  }

  /** whether the descriptor is local */
  public final boolean isLocal() {
    return descriptor.isLocal();
  }

  /** text of the descriptor */
  @Override
  public final String toString() {
    return descriptor.toString();
  }

}
