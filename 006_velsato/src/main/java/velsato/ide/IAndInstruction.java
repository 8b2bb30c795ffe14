package velsato.ide;

/**
 * The operation <code>iand</code> .
 * 
 */
public final class IAndInstruction extends Bytecode {

  public IAndInstruction() {
    this(-1);
  }

  /**
   * Creates new instance of this class.
   * 
   * @param length the type of the operation
   */
  public IAndInstruction(int length) {
    // 0x7E is the JVM iand opcode; the no-argument form passes -1.
    super(0x7E, length);
  }
}
