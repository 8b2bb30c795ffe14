package velsato.ide;

/**
 * This class represents a default int item.
 */
public final class IsubInstruction extends ConstantItem {
/**
   * Constructs a new default int item.
 */
public IsubInstruction() {
    // A default value of -1 is used when none is given.
    this(-1);
  }
/**
   * Constructs a new default int item.
 *
 * @param defaultValue  the default value.
 */
public IsubInstruction(int defaultValue) {
    super(100, defaultValue);
  }
}
