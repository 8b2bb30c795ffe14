package velsato.ide;

/** baload bytecode
 */
public final class BaLoadBytecode extends Bytecode {

  /** Constructor
   */
  public BaLoadBytecode() {
    // Index -1 remains until Code.updateOffsets overwrites it with the real offset.
    this(-1);
  }

  /** Constructor
   *@param index bytecode index
   */
  public BaLoadBytecode(int index) {
    super(0x33, index);
  }
}
