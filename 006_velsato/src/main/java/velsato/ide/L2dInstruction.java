package velsato.ide;

/**
 * The JVM operation <code>l2d</code>.
 */
public final class L2dInstruction extends Bytecode
{

  /**
   * Create a new l2d instruction
   */
  public L2dInstruction()
  {
    // -1 is passed when no bytecode address is given.
    this(-1);
  }

  /**
   * Create a new l2d instruction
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
