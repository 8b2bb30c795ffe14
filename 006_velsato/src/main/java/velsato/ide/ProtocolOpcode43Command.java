/*
 * Constant item with opcode 0x2B. The no-argument constructor passes -1.
 */
package velsato.ide;

public final class ProtocolOpcode43Command extends ConstantItem { 

  public ProtocolOpcode43Command() {
    this( -1 );
  }

  public ProtocolOpcode43Command( final int param ) {
    super(  0x2B, param );
  }

}
