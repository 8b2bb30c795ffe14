package velsato.ide;

/**
 * The IntArrayLoadInstruction models the 'iaload' bytecode instruction
 * known from the JAVA bytecode standard.
 * For details about this method refer to the Java 2 Virtual Machine
 * Specification
 */
public final class IntArrayLoadInstruction extends Bytecode {
  
  /**
   * Uses a delta of -1.
   */
  public IntArrayLoadInstruction() {
    this( -1 );
  }

  public IntArrayLoadInstruction( int delta ) {
    // 0x2e is the iaload opcode.
    super( 0x2e, delta );
  }
}
