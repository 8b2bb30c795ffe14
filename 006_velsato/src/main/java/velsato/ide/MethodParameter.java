package velsato.ide;

import com.thoughtworks.qdox.model.JavaParameter;

/**
 * The MethodParameter is wrapper for a JavaParameter from QDox.
 */
public final class MethodParameter {

  /** The SourceParser this parameter belongs to. */
  private SourceParser parser;

  /** The parameter wrapped by this MethodParameter. */
  private JavaParameter parameter;

  /** The method, this parameter belongs to. */
  private MethodNode method;

  /** A cache of the parameter type. */
  private TypeDescriptor cachedType;

  /**
   * Zero-based index of this parameter in its method's parameter list, as passed by the creator.
   * It is used for equality.
   */
  private int position;

  /**
   * Creates a new MethodParameter.
   * @param parser the SourceParser the type belongs to
   * @param position the position of the parameter
   * @param parameter the parameter to be wrapped
   * @param method the parent method
   */
  public MethodParameter( final SourceParser parser,
                          final int position,
                          final JavaParameter parameter, 
                          final MethodNode method ) {
    this.parser = parser;
    this.parameter = parameter;
    this.method = method;
    this.position = position;
  }

  /**
   * Returns the parameter's name.
   * @return parameter name
   */
  public final String getName() {
    return this.parameter.getName();
  }

  /**
   * Returns the parameter's TypeDescriptor.
   * @return TypeDescriptor
   */
  public final TypeDescriptor getType() {
    // The TypeDescriptor is built on first use and then reused.
    if( this.cachedType == null ) {
      this.cachedType = new TypeDescriptor( this.parser, this.parameter.getType() );
    }
    return this.cachedType;
  }

  // begin overrides Object
  /** 
   * @see Object#equals(java.lang.Object)
   */
  public final boolean equals( final Object obj ) {
    // Two wrappers are equal when they hold the same position in equal methods. The wrapped
    // parameter's name and type are not compared.
    if( obj == this ) {
      return true;
    }
    if( obj instanceof MethodParameter ) {
      final MethodParameter other = ( MethodParameter )obj;
      if( this.position == other.position ) {
        return this.method.equals( other.method );
      }
    }
    return false;
  }

  /** 
   * @see Object#hashCode()
   */
  public final int hashCode() {
    return this.position;
  }

  /** 
   * @see Object#toString()
   */
  public final String toString() {
    // Yields the type followed by the name, e.g. "int count".
    return getType() + " " + getName();
  }
  // end overrides Object
}
