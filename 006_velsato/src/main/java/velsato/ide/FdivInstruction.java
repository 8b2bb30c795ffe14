package velsato.ide;

/**
 * Bytecode mit dem Opcode 110.
 */
public final class FdivInstruction extends Bytecode {

  /**
   * Konstruktor
   */
  public FdivInstruction() {
    // Passes -1 as the position when none is given.
    this(-1);
  }


  /**
   * Konstruktor.
   *
   * @param index Index in den Bytes des Programms (position).
   */
  public FdivInstruction(int index) {
    // 0x6E is 110, the opcode of fdiv.
    super(0x6E, index);
  }

} /* end of class */
