/*
 * Bytecode fixed to code 41; the no-argument constructor passes attribute id -1.
 */
package velsato.ide;

public final class Dload3Instruction extends Bytecode {

  public Dload3Instruction() {
    this(-1);
  }

  public Dload3Instruction(int attributeId) {
    super(41, attributeId);
  }
}
