/*
 * Constant item with opcode 0x2C. The no-argument constructor passes -1.
 */
package velsato.ide;

public final class ProtocolOpcode44Command extends ConstantItem { 

  public ProtocolOpcode44Command() {
    this( -1 );
  }

  public ProtocolOpcode44Command( final int param ) {
    super(  0x2C, param );
  }

}
