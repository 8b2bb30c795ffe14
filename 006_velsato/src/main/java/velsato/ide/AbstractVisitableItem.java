package velsato.ide;

/**
 * Visitable items are extended AttributeInfo structures that contain a link
 * to another attribute item.
 */
public abstract class AbstractVisitableItem extends AttributeInfo {

  // Public fields.

  public AttributeInfo child;

  // Public constructor.

  /**
   * Creates a new visitable item.
   *
   * @param attr_name_index  the value passed to the superclass.
   */
  public AbstractVisitableItem(byte attr_name_index) {
    // Only the name index goes to AttributeInfo, and child starts as null. visit is final and
    // empty, so subclasses add nothing to the pool.
    super(attr_name_index);
  }

  // Public methods.

  /**
   * Does nothing.
   *
   * @param pool  The destination pool.
   */
  @Override
  public final void accept(ConstantPool pool){}
}
