package velsato.ide;

/**
 * Instruction with opcode 200 (goto_w) and its four-byte branch target
 */
public final class GotoWInstruction extends AbstractLoadableNode {
  /**
   * Create a new goto_w instruction
   * 
   * @param index
   * @param data
   */
  public GotoWInstruction(int index, int data) {
    // The first base argument is fixed at 200. Index and data are passed through unchanged.
    super(200, index, data);
  }
}
