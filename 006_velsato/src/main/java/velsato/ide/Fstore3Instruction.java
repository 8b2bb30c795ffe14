package velsato.ide;

/**
 * The JVM operation <code>fstore_3</code>.
 */
public final class Fstore3Instruction extends Bytecode
{

  /**
   * Create a new fstore_3 instruction
   */
  public Fstore3Instruction()
  {
    // -1 is passed when no bytecode address is given.
    this(-1);
  }

  /**
   * Create a new fstore_3 instruction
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
