package velsato.ide;

/**
 * Class for a "mode" command of the VelsaTo vrtual machine.
 */
public final class ModeCommand extends ConstantItem
{

  /**
   * Create a new mode command
   */
  public ModeCommand()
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
  public ModeCommand(int address)
  {
    // The fixed code 138 goes to Bytecode together with the address.
    super(138, address);
  }

}
