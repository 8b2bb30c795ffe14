/*
 * A ConstantItem fixed at 40, with an attribute id defaulting to -1.
 */
package velsato.ide;

public final class CodedEntry40 extends ConstantItem {

  public CodedEntry40() {
    this(-1);
  }

  public CodedEntry40(int attributeId) {
    super(40, attributeId);
  }
}
