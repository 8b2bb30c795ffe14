/*
 * Describes a class or interface by name, kind, modifier set, superclasses and interfaces, as
 * filled in by ReflectionModelBuilder for reflected types. Equality and hashing combine all five
 * fields.
 */
package velsato.tools.FontEdit;

import java.util.HashSet;
import java.util.Set;

public final class ClassDescriptor extends IndexHolder {
  public String name;
  public Set modifiers;
  public Set superclasses;
  public Set interfaces;
  public String kind;

  public ClassDescriptor() {
    this.name = "";
    this.modifiers = new HashSet();
    this.superclasses = new HashSet();
    this.interfaces = new HashSet();
    // Starts with an empty name and the kind "class"; ReflectionModelBuilder switches it to
    // "interface" for interface types.
    this.kind = "class";
  }

  public final boolean equals(Object other) {
    ClassDescriptor descriptor;
    return (descriptor = (ClassDescriptor)other).name.equals(this.name) && descriptor.kind == this.kind && descriptor.modifiers.equals(this.modifiers) && descriptor.superclasses.equals(this.superclasses) && descriptor.interfaces.equals(this.interfaces);
  }

  public final int hashCode() {
    return this.name.hashCode() + this.kind.hashCode() + this.modifiers.hashCode() + this.superclasses.hashCode() + this.interfaces.hashCode();
  }

  public final String toString() {
    StringBuffer buffer;
    (buffer = new StringBuffer()).append(this.modifiers);
    buffer.append(" ");
    buffer.append(this.kind);
    buffer.append(" ");
    buffer.append(this.name);
    buffer.append(" extends ");
    buffer.append(this.superclasses);
    buffer.append(" implements ");
    buffer.append(this.interfaces);

    return buffer.toString();
  }
}
