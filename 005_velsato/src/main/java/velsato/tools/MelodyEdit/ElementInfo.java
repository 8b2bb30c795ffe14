/*
 * Holds a public label, which toString returns as is (null if unset), and a public LayoutParser
 * reference in kind.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;

public final class ElementInfo {
  public ElementInfo() {
    new ArrayList();
    new ArrayList();
  }

  public String label;

  public final void validateName(String name) {
    if (name != null) name.length();
  }

  public final String toString() {
    return label;
  }

  public final void checkType(String v) {
    if ("group".equals(v))
      return;
    else if (("frame".equals(v)))
      return;
  }

  public LayoutParser kind;

}
