package velsato.ide;

/** lxor bytecode
 */
public final class LXorBytecode extends Bytecode {

  /** Constructor
   */
  public LXorBytecode() {
    // Index -1 remains until Code.updateOffsets overwrites it with the real offset.
    this(-1);
  }

  /** Constructor
   *@param index bytecode index
   */
  public LXorBytecode(int index) {
    super(0x83, index);
  }
}
