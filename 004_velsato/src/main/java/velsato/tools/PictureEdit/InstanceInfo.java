package velsato.tools.PictureEdit;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.graphics.Point;

/**
 * Information about an instance: name, type, class, strings and
 * components.
 *
 */

public final class InstanceInfo {
  /**
   * The name of the instance
   */
  public String instanceName;
  /**
   * The <code>Instance</code> elements type
   */
  public String type;
  /**
   * The class of the instance
   */
  public String className;
  /**
   * List of added strings.
   */
  private List strings;

  /**List of components*/
  private List components;

  /**
   * The list is created on the first add and stays null until then.
   */
  public final void addString(String s) {
    if (strings == null) {
      strings = new Vector();
    }
    strings.add(s);
  }

  /**Adds a component to the component-list.
   * @param component : The <Code>EmptyHolder</Code> to add.
   */
  public final void addComponent(EmptyHolder component) {
    // The list is created on the first add and stays null until then.
    if (components == null) {
      components = new Vector();
    }
    components.add(component);
  }

  /**Creates a new <Code>Point</Code> for a shape
   * @param x : The x-value for <Code>Point</Code>
   * @param y : The y-value for <Code>Point</Code>
   */
  public final void createPoint(int x, int y) {
    new Point(x, y);
  }
  /**
   * Converts this object to a string. For trace output.
   *
   * @return <code>String</code> representation of this object
   */
  @Override
  public final String toString() {
    // Example output: "Instance (a)", a new line, then a tab and "type: t, class: c". Null fields
    // print as "null".
    String description;                  // hold the description
    description = "Instance" +          // description
        " (" + instanceName + ")";
    description += "\n\ttype: " + type +
        ", class: " + className;
    return description;
  }
}
