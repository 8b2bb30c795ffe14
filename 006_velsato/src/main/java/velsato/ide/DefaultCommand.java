package velsato.ide;

/**
 * Bytecode item with the opcode 85 and an optional source line.
 */
public final class DefaultCommand
    extends ConstantItem {
  
  /** Creates the command without a source line. */
  public DefaultCommand () {
    // -1 means no source line.
    this (-1);
  }
  
  
  /** Creates the command for the given source line. */
  public DefaultCommand (final int line) {
    super (85, line);
  }
}
