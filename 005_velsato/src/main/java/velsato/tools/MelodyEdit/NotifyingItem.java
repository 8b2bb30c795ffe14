/*
 * Keeps a typed item with a list of restriction visitors and broadcasts validation events to them;
 * an incoming event of kind 4 runs the subclass's commit check.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.List;

public abstract class NotifyingItem implements RestrictionVisitor {
  public List listeners = new ArrayList();

  public DataType type;

  public NotifyingItem(DataType type) {
    this.type = type;
  }

  public final void validate(final ValidationEvent event) throws ValueException {
    if (event.kind == 4)
      commit();
  }

  public abstract void commit() throws ValueException;

  public final void addListener(RestrictionVisitor restriction) {
    listeners.add(restriction);
  }

  public final void fire(final int kind) throws ValueException {
    ValidationEvent event = new ValidationEvent(this, kind);
    // Walks from the last registered listener back to the first, so the most recently added one
    // sees the event first.
    for (int i = listeners.size() - 1; i >= 0; --i)
      ((RestrictionVisitor) listeners.get(i)).validate(event);
  }

  public abstract NotifyingItem copy();

  public Object clone() throws CloneNotSupportedException {
    return copy();
  }

}
