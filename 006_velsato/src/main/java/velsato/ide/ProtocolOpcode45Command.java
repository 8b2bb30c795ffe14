/*
 * Constant item with opcode 0x2D. The no-argument constructor passes -1.
 */
package velsato.ide;

public final class ProtocolOpcode45Command extends ConstantItem { 

  public ProtocolOpcode45Command() {
    this( -1 );
  }

  public ProtocolOpcode45Command( final int param ) {
    super(  0x2D, param );
  }

}
