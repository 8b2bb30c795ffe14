/*
 * Represents the JVM fsub opcode 102; the no-argument form passes -1 as value.
 */
package velsato.ide;

public final class FsubInstruction extends Bytecode
{
  public FsubInstruction()
  {
    this(-1);
  }

  public FsubInstruction(int value)
  {
    super(102, value);
  }
}
