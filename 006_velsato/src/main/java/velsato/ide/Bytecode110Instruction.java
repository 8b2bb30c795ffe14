package velsato.ide;

/**
 * Bytecode mit dem Opcode 110.
 */
public final class Bytecode110Instruction extends ConstantItem {

  /**
   * Konstruktor
   */
  public Bytecode110Instruction() {
    // Passes -1 as the position when none is given.
    this(-1);
  }


  /**
   * Konstruktor.
   *
   * @param index Index in den Bytes des Programms (position).
   */
  public Bytecode110Instruction(int index) {
    // 0x6E is 110, the opcode in the class name.
    super(0x6E, index);
  }

} /* end of class */
