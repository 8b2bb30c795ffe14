package velsato.ide;

/**
 * The operation fconst_2 (opcode 13)
 */
public final class Fconst2Instruction extends Bytecode {
  /**
   * {@inheritDoc}
   */
  public Fconst2Instruction() {
    // Uses -1 as the index. The kind is always 13.
    this(-1);
  }

  /**
   * {@inheritDoc}
   */
  public Fconst2Instruction(int index) {
    // The kind 13 is fixed here. Only the index varies.
    super(13, index);
  }
}
