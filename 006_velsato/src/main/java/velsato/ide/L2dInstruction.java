package velsato.ide;

/**
 * Class for a "mode" command of the VelsaTo vrtual machine.
 */
public final class L2dInstruction extends ConstantItem
{

  /**
   * Create a new mode command
   */
  public L2dInstruction()
  {
    // -1 is passed when no bytecode address is given.
    this(-1);
  }

  /**
   * Create a new mode command
   * 
   * @param address
   *          the bytecode address
   */
  public L2dInstruction(int address)
  {
    // The fixed code 138 goes to Bytecode together with the address.
    super(138, address);
  }

}
