package velsato.ide;

/**
 * Bytecode mit dem Opcode 99.
 */
public final class DaddInstruction extends Bytecode {

  /**
   * Konstruktor
   */
  public DaddInstruction() {
    // Passes -1 as the position when none is given.
    this(-1);
  }


  /**
   * Konstruktor.
   *
   * @param index Index in den Bytes des Programms (position).
   */
  public DaddInstruction(int index) {
    // 0x63 is 99, the opcode of dadd.
    super(0x63, index);
  }

} /* end of class */
