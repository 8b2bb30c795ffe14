package velsato.ide;

/**
 * The operation <code>dconst_1</code> .
 * 
 */
public final class DConst1Instruction extends Bytecode {

  public DConst1Instruction() {
    // The no-argument form passes -1 as the length; 0x0F is the JVM dconst_1 opcode.
    this(-1);
  }
  
  /**
   * Creates new instance of this class using default constructor.
   * 
   * @param length the type of the operation
   */
  public DConst1Instruction(int length) {
    super(0x0F,length);
  }
}
