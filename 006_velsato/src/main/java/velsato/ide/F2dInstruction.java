package velsato.ide;

/**
 * Bytecode mit dem Opcode 141.
 */
public final class F2dInstruction extends Bytecode {

  /**
   * Konstruktor
   */
  public F2dInstruction() {
    // Passes -1 as the position when none is given.
    this(-1);
  }


  /**
   * Konstruktor.
   *
   * @param index Index in den Bytes des Programms (position).
   */
  public F2dInstruction(int index) {
    // 0x8D is 141, the opcode of f2d.
    super(0x8D, index);
  }

} /* end of class */
