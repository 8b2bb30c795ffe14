/*
 * Integer type fixed to the CHAR operand kind.
 */
package velsato.ide;

public final class CharTypeInfo extends IntType {
  
  public CharTypeInfo() {
    super(OperandKind.CHAR);
  }

}
