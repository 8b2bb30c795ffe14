package velsato.ide;

/**
 * Bytecode mit dem Opcode 99.
 */
public final class Bytecode99Instruction extends ConstantItem {

  /**
   * Konstruktor
   */
  public Bytecode99Instruction() {
    // Passes -1 as the position when none is given.
    this(-1);
  }


  /**
   * Konstruktor.
   *
   * @param index Index in den Bytes des Programms (position).
   */
  public Bytecode99Instruction(int index) {
    // 0x63 is 99, the opcode in the class name.
    super(0x63, index);
  }

} /* end of class */
