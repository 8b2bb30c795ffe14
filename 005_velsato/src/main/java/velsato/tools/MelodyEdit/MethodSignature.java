package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A unique description of a method.<br>
 * <br>
 * Note: The hashCode and equals method of this object do not use the body of
 * a method signature. Name, return type, modifiers, parameters, exceptions,
 * access flag and array dimensions are compared.
 */
public final class MethodSignature extends IntHolder {

  /** The name of this method.*/
  public String name = "";

  /** The return type of this method.*/
  public String returnType = "";

  /**
   * A set of modifiers holding String objects like <tt>static</tt>,
   * <tt>final</tt>, <tt>synchronized</tt>, ...
   */
  public Set modifiers = new HashSet();

  /**
   * This field stores the parameters of a method.
   */
  public List parameters = new ArrayList();

  /**
   * This field stores all exceptions thrown by this method.
   */
  public Set exceptions = new HashSet();

  /** A boolean flag keeping information about the method's access rights. */
  public boolean isPublic = false;

  /** The number of dimensions of the array returned. */
  public int arrayDimensions;

  /** The body of this method. This element is not used for equals and hash. */
  public String body;

  /**
   * Checks if the two method signatures do declare a method by the same
   * properties.
   *
   * @return <tt>true</tt> if both signatures are equal
   */
  public final boolean equals(Object o) {
    if (!(o instanceof MethodSignature)) return false;
    MethodSignature param = (MethodSignature)o;
    // The body is not compared, so signatures that differ only in their bodies are equal.
    // Parameters must match in order; modifiers and exceptions are sets and match regardless of
    // order.
    if (!param.name.equals(name) ||
        !param.returnType.equals(returnType) ||
        !param.modifiers.equals(modifiers) ||
        !param.parameters.equals(parameters) ||
        !param.exceptions.equals(exceptions) ||
        param.isPublic != isPublic ||
        param.arrayDimensions != arrayDimensions) {
      return false;
    }
    return true;
  }

  /**
   * Returns an integer to use in tables.<br>
   * This method is no bijection!
   */
  public final int hashCode() {
    // Uses the same fields as equals() and leaves out the body, so equal signatures hash alike;
    // different signatures may still collide.
    return name.hashCode() + returnType.hashCode() + modifiers.hashCode() +
           parameters.hashCode() + parameters.hashCode() +
           exceptions.hashCode() + arrayDimensions + (isPublic ? 0 : 1);
  }

  /**
   * Build a string of a method signature by concatenating the fields in a
   * special order: modifiers, return type, name, parameters, exceptions and
   * body
   *
   * @return a string representation of this method signature
   */
  public final String toString() {
    StringBuffer buffer = new StringBuffer();
    // Collections print in their own toString form, e.g. "[static, final]", not as Java source.
    buffer.append(modifiers);
    buffer.append(' ');
    buffer.append(returnType);
    // One "[]" per dimension follows the return type, e.g. int with 2 dimensions gives "int[][]".
    for (int i = 0; i < arrayDimensions; i++) {
      buffer.append("[]");
    }
    buffer.append(' ');
    buffer.append(name);
    buffer.append('(');
    buffer.append(parameters);
    buffer.append(')');
    buffer.append(" throws ");
    buffer.append(exceptions);
    // A body that was never set adds nothing.
    if (body != null)
      buffer.append(body);
    return buffer.toString();
  }

}
