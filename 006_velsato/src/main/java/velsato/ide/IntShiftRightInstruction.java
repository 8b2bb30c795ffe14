/*
 * Fixed-opcode instruction; the no-argument form uses index -1.
 */
package velsato.ide;

public final class IntShiftRightInstruction extends Bytecode {
  

  public IntShiftRightInstruction() {

    this(-1);
  }
  
  public IntShiftRightInstruction(int index) {

    super(122, index);
  }
  
}
