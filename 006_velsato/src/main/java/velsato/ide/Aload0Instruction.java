/*
 * A final Bytecode subclass with the fixed code 0x2A; the no-argument constructor passes -1 as its
 * parameter.
 */
package velsato.ide;

public final class Aload0Instruction extends Bytecode { 

  public Aload0Instruction() {
    this( -1 );
  }

  public Aload0Instruction( final int param ) {
    super( 0x2A, param );
  }

}
