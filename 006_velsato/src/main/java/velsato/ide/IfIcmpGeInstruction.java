package velsato.ide;

/**
 * Instruction with opcode 162 and two parameters
 */
public final class IfIcmpGeInstruction extends AbstractBindingSlot {
  /** Constructor for {@link IfIcmpGeInstruction} */
  public IfIcmpGeInstruction(int opc, int param1) {
    // The first base argument is fixed at 162. The opc parameter goes to the base as its second
    // argument.
    super(162, opc, param1);
  }
}
