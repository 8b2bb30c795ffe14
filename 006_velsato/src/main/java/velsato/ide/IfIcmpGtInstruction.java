package velsato.ide;

/** if_icmpgt bytecode
 */
public final class IfIcmpGtInstruction extends AbstractBindingSlot {

  /** Constructor.
   *
   *@param offset jump offset
   *@param index bytecode index
   */
  public IfIcmpGtInstruction(int offset, int index) {
    // The jump offset and bytecode index go to AbstractBindingSlot unchanged.
    super(0xA3, offset, index);
  }
}
