/*
 * A final Bytecode subclass with the fixed code 0x2B; the no-argument constructor passes -1 as its
 * parameter.
 */
package velsato.ide;

public final class Aload1Instruction extends Bytecode { 

  public Aload1Instruction() {
    this( -1 );
  }

  public Aload1Instruction( final int param ) {
    super(  0x2B, param );
  }

}
