/*
 * Constant item of kind 13, built with a given index or -1 by default.
 */
package velsato.ide;

/**
 * Entry of kind 13
 */
public final class MiscConstantEntry extends ConstantItem {
  /**
   * {@inheritDoc}
   */
  public MiscConstantEntry() {
    this(-1);
  }

  /**
   * {@inheritDoc}
   */
  public MiscConstantEntry(int index) {
    super(13, index);
  }
}
