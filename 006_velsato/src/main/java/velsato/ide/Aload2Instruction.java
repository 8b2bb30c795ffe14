/*
 * A final Bytecode subclass with the fixed code 0x2C; the no-argument constructor passes -1 as its
 * parameter.
 */
package velsato.ide;

public final class Aload2Instruction extends Bytecode { 

  public Aload2Instruction() {
    this( -1 );
  }

  public Aload2Instruction( final int param ) {
    super(  0x2C, param );
  }

}
