package velsato.ide;

/** daload bytecode
 */
public final class DaLoadBytecode extends Bytecode {

  /** Constructor
   */
  public DaLoadBytecode() {
    // Index -1 remains until Code.updateOffsets overwrites it with the real offset.
    this(-1);
  }

  /** Constructor
   *@param index bytecode index
   */
  public DaLoadBytecode(int index) {
    super(0x31, index);
  }
}
