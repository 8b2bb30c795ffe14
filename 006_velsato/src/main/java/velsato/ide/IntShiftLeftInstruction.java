/*
 * Fixed-opcode instruction; the no-argument form uses index -1.
 */
package velsato.ide;

public final class IntShiftLeftInstruction extends Bytecode {
  

  public IntShiftLeftInstruction() {

    this(-1);
  }
  
  public IntShiftLeftInstruction(int index) {

    super(120, index);
  }

}
