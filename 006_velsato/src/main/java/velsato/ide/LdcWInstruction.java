package velsato.ide;

/**
 * The JVM operation <code>ldc_w</code> (opcode 19) with a two-byte constant pool index.
 */
public final class LdcWInstruction extends PoolIndexInstruction
{

  /**
   * Create a new ldc_w instruction
   * 
   * @param offset
   *          the code offset
   * @param index
   *          the constant pool index
   */
  public LdcWInstruction(int offset, int index)
  {
    // The fixed code 19 goes to PoolIndexInstruction together with the unchanged offset and index.
    super(19, offset, index);
  }

}
