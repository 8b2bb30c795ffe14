/*
 * Constant item of kind 12, built with a given index or -1 by default.
 */
package velsato.ide;

/**
 * Entry of kind 12
 */
public final class NameAndTypeEntry extends ConstantItem {
  /**
   * {@inheritDoc}
   */
  public NameAndTypeEntry() {
    this(-1);
  }

  /**
   * {@inheritDoc}
   */
  public NameAndTypeEntry(int index) {
    super(12, index);
  }
}
