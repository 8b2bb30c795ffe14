/*
 * Bytecode fixed to code 40; the no-argument constructor passes attribute id -1.
 */
package velsato.ide;

public final class Dload2Instruction extends Bytecode {

  public Dload2Instruction() {
    this(-1);
  }

  public Dload2Instruction(int attributeId) {
    super(40, attributeId);
  }
}
