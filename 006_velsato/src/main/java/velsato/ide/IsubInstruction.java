package velsato.ide;

/**
 * This class represents the isub instruction.
 */
public final class IsubInstruction extends Bytecode {
/**
   * Constructs a new isub instruction.
 */
public IsubInstruction() {
    // A default value of -1 is used when none is given.
    this(-1);
  }
/**
   * Constructs a new isub instruction.
 *
 * @param defaultValue  the default value.
 */
public IsubInstruction(int defaultValue) {
    super(100, defaultValue);
  }
}
