package velsato.ide;

/**
 * The JVM operation <code>drem</code>.
 */
public final class DremInstruction extends Bytecode
{

  /**
   * Create a new drem instruction
   */
  public DremInstruction()
  {
    // -1 is passed when no bytecode address is given.
    this(-1);
  }

  /**
   * Create a new drem instruction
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
