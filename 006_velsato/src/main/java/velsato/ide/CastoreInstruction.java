package velsato.ide;

/**
 * Bytecode item with the opcode 85 and an optional source line.
 */
public final class CastoreInstruction
    extends Bytecode {
  
  /** Creates the instruction without a source line. */
  public CastoreInstruction () {
    // -1 means no source line.
    this (-1);
  }
  
  
  /** Creates the instruction for the given source line. */
  public CastoreInstruction (final int line) {
    super (85, line);
  }
}
