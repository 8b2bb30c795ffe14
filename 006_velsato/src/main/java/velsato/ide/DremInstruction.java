package velsato.ide;

/**
 * Class for a "status" command of the VelsaTo vrtual machine.
 */
public final class DremInstruction extends ConstantItem
{

  /**
   * Create a new status command
   */
  public DremInstruction()
  {
    // -1 is passed when no bytecode address is given.
    this(-1);
  }

  /**
   * Create a new status command
   * 
   * @param address
   *          the bytecode address
   */
  public DremInstruction(int address)
  {
    // The fixed code 115 goes to Bytecode together with the address.
    super(115, address);
  }

}
