/*
 * Constant item with opcode 0x2A. The no-argument constructor passes -1.
 */
package velsato.ide;

public final class ProtocolOpcode42Command extends ConstantItem { 

  public ProtocolOpcode42Command() {
    this( -1 );
  }

  public ProtocolOpcode42Command( final int param ) {
    super( 0x2A, param );
  }

}
