package velsato.ide;

/**
 * The operation fconst_0 (opcode 11)
 */
public final class Fconst0Instruction extends Bytecode {
  /**
   * {@inheritDoc}
   */
  public Fconst0Instruction() {
    // Uses -1 as the index. The kind is always 11.
    this(-1);
  }

  /**
   * {@inheritDoc}
   */
  public Fconst0Instruction(int index) {
    // The kind 11 is fixed here. Only the index varies.
    super(11, index);
  }
}
