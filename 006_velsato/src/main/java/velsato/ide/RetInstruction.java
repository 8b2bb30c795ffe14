package velsato.ide;

/**
 * The operation <code>ret</code> .
 * 
 */
public final class RetInstruction extends WideEntry {

  /**
   * Creates new instance of this class.
   */
  public RetInstruction(int index, int bytecode) {
    // 0xA9 is the JVM ret opcode; both arguments go to WideEntry unchanged.
    super(0xA9, index, bytecode);
  }
}
