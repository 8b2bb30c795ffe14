package velsato.ide;

/**
 * The LoadIntInstruction represents the 'iload' instruction with an
 * explicit index operand.
 */
public final class LoadIntInstruction extends WideEntry {

  public LoadIntInstruction( final int delta, final int index ) {
    // 0x15 is the iload opcode.
    super( 0x15, delta, index );
  }
}
