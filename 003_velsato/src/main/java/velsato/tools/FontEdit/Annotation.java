/*
 * Models an annotation as a name plus a map of values, with an optional parent. Equality and
 * hashing use only the name and the values, and toString renders the annotation in @name(...)
 * form.
 */
package velsato.tools.FontEdit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Annotation extends IndexHolder {
  public String name;
  public Map values;
  public Annotation parent;

  public Annotation() {
    this.name = "";
    this.values = new HashMap();
    this.parent = null;
  }

  public final boolean equals(Object other) {
    Annotation annotation;
    if(!(other instanceof Annotation)) {
      return false;
    }
    // Two annotations with the same name and equal value maps are equal even if their parents
    // differ.
    return (annotation = (Annotation)other).name.equals(this.name) && annotation.values.equals(this.values);
  }

  public final int hashCode() {
    // Uses the same two fields as equals, so equal annotations hash alike.
    return this.name.hashCode() + this.values.hashCode();
  }

  public final String toString() {
    StringBuffer stringBuffer;
    (stringBuffer = new StringBuffer()).append('@');
    stringBuffer.append(this.name);
    stringBuffer.append('(');
    if(!this.values.isEmpty()) {
      Iterator entries = this.values.entrySet().iterator();

      while(entries.hasNext()) {
        // Each map entry is appended in its own toString form followed by a comma, so name "x"
        // with values {a=1} renders as "@x(a=1)".
        stringBuffer.append(entries.next() + ",");
      }

      // drop the trailing separator
      stringBuffer.deleteCharAt(stringBuffer.length() - 1);
    }

    stringBuffer.append(')');
    return stringBuffer.toString();
  }
}
