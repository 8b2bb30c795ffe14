/*
 * Constant item of kind 11, built with a given index or with -1 by default.
 */
package velsato.ide;

/**
 * Entry of kind 11
 */
public final class InterfaceMethodRefEntry extends ConstantItem {
  /**
   * {@inheritDoc}
   */
  public InterfaceMethodRefEntry() {
    this(-1);
  }

  /**
   * {@inheritDoc}
   */
  public InterfaceMethodRefEntry(int index) {
    super(11, index);
  }
}
