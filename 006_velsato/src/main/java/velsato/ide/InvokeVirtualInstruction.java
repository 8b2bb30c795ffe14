package velsato.ide;

/**
 * This class models the INVOKEVIRTUAL instruction.
 */
public final class InvokeVirtualInstruction extends PoolIndexInstruction {

  public InvokeVirtualInstruction( final int index, final int nameAndType ) {
    // 0xb6 is the invokevirtual opcode.
    super( 0xb6, index, nameAndType );
  }

}
