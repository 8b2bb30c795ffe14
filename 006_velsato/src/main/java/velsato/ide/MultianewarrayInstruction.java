package velsato.ide;

/**
 * Operation with opcode 197 carrying an additional dimension count
 */
public final class MultianewarrayInstruction extends PoolIndexInstruction {
  /** Dimensions of the array this multianewarray creates */
  public byte dimensions;

  /**
   * Constructor for {@link MultianewarrayInstruction}.
   * 
   * @param index
   * @param param
   * @param dimensionCount
   */
  public MultianewarrayInstruction(int index, int param, byte dimensionCount) {
    super(197, index, param);
    dimensions = dimensionCount;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int getSize() {
    // Four bytes: the opcode, a two-byte index and one dimension byte, as for the JVM
    // multianewarray instruction.
    return 4;
  }
}
