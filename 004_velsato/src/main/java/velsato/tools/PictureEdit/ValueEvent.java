/*
 * Event that carries one int value from its source, stored in a public field.
 */
package velsato.tools.PictureEdit;

import java.util.EventObject;

/** Event carrying an <code>int</code> value. */
public final class ValueEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  public ValueEvent(Object source, int value) {
    super(source);
    this.value = value;
  }
  /**
   * Not final, so any holder of the event can change it after construction.
   */
  public int value;

}
