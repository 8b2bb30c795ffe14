/*
 * A final Bytecode subclass with the fixed code 0x2D; the no-argument constructor passes -1 as its
 * parameter.
 */
package velsato.ide;

public final class Aload3Instruction extends Bytecode { 

  public Aload3Instruction() {
    this( -1 );
  }

  public Aload3Instruction( final int param ) {
    super(  0x2D, param );
  }

}
