package velsato.ide;

/**
 * Class for a "reset" command of the VelsaTo vrtual machine.
 */
public final class Fstore3Instruction extends ConstantItem
{

  /**
   * Create a new reset command
   */
  public Fstore3Instruction()
  {
    // -1 is passed when no bytecode address is given.
    this(-1);
  }

  /**
   * Create a new reset command
   * 
   * @param address
   *          the bytecode address
   */
  public Fstore3Instruction(int address)
  {
    // The fixed code 70 goes to Bytecode together with the address.
    super(70, address);
  }

}
