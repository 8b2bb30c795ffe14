package velsato.ide;

/**
 * The port command.
 */
public final class LdcWInstruction extends PoolIndexInstruction
{

  /**
   * Create a new port command
   * 
   * @param port
   *          the port id
   * @param mode
   *          the mode
   */
  public LdcWInstruction(int port, int mode)
  {
    // The fixed code 19 goes to Operation together with the unchanged port and mode.
    super(19, port, mode);
  }

}
