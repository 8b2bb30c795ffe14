package velsato.ide;

/**
 * Bytecode mit dem Opcode 141.
 */
public final class Bytecode141Instruction extends ConstantItem {

  /**
   * Konstruktor
   */
  public Bytecode141Instruction() {
    // Passes -1 as the position when none is given.
    this(-1);
  }


  /**
   * Konstruktor.
   *
   * @param index Index in den Bytes des Programms (position).
   */
  public Bytecode141Instruction(int index) {
    // 0x8D is 141, the opcode in the class name.
    super(0x8D, index);
  }

} /* end of class */
