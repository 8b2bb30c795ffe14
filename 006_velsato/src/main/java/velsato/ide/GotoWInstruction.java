package velsato.ide;

/**
 * Instruction with opcode 200 pointing to a constant pool entry with an additional argument
 */
public final class GotoWInstruction extends AbstractLoadableNode {
  /**
   * Create a new dual index entry
   * 
   * @param index
   * @param data
   */
  public GotoWInstruction(int index, int data) {
    // The first base argument is fixed at 200. Index and data are passed through unchanged.
    super(200, index, data);
  }
}
