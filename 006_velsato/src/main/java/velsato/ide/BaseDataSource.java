package velsato.ide;

import java.util.ArrayList;

/**
 * <code>OperandKind</code> and <code>BaseDataSource</code>.
 */
public abstract class BaseDataSource {

  /**
   * Field <code>source</code>
   */
  public OperandKind source;

  /**
   * Creates new instance with the given operand kind.
   */
  public BaseDataSource(OperandKind operand) {
    // The operand kind is what DataSerializer.typeCode reads when instructions are written.
    source = operand;
    new ArrayList<>();
  }
}
