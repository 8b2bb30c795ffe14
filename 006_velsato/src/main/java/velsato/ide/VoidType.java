package velsato.ide;

/**
 * A VoidType object represents the JVM return type of <em>void</em>.
 */
public final class VoidType extends BaseDataSource {

  /**
   * Passes the operand kind VOID to the base data source.
   */
  public VoidType() {
  	super(OperandKind.VOID);
  }
}
