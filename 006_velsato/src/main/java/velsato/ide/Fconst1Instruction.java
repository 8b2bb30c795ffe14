package velsato.ide;

/**
 * The operation fconst_1 (opcode 12)
 */
public final class Fconst1Instruction extends Bytecode {
  /**
   * {@inheritDoc}
   */
  public Fconst1Instruction() {
    // Uses -1 as the index. The kind is always 12.
    this(-1);
  }

  /**
   * {@inheritDoc}
   */
  public Fconst1Instruction(int index) {
    // The kind 12 is fixed here. Only the index varies.
    super(12, index);
  }
}
