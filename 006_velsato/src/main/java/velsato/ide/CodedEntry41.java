/*
 * A ConstantItem fixed at 41, with an attribute id defaulting to -1.
 */
package velsato.ide;

public final class CodedEntry41 extends ConstantItem {

  public CodedEntry41() {
    this(-1);
  }

  public CodedEntry41(int attributeId) {
    super(41, attributeId);
  }
}
