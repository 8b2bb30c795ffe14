package velsato.ide;

/**
 * The operation <code>ladd</code> .
 * 
 */
public final class LAddInstruction extends Bytecode {

  public LAddInstruction() {
    this(-1);
  }

  /**
   * Creates new instance of this class using default constructor.
   * 
   * @param length the type of the operation
   */
  public LAddInstruction(int length) {
    // 0x61 is the JVM ladd opcode; the no-argument form passes -1.
    super(0x61, length);
  }
  
  
}
