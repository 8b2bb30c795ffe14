package velsato.ide;

/**
 * The IncrementInstruction increments an integer by a given constant.
 */
public final class IncrementInstruction extends WideEntry {

  /**
   * The increment for the value entry of the given index into local variable
   * array.
   */
  public byte increment;

  /**
   * Creates new increment instruction of given increment and operating
   * on the given variable.
   * @param op first operand
   * @param data second operand
   * @param increment of the value
   */
  public IncrementInstruction( final int op, final int data, final byte increment ) {
    // 0x84 is the iinc opcode. The increment is a signed byte, so it ranges from -128 to 127.
    super( 0x84, op, data );
    this.increment = increment; 
  }

  /**
   * Returns size in bytes needed for this instruction.
   *  
   * @return 3 
   */
  public final int getSize() {
    // Always 3: the opcode, a one-byte variable index and a one-byte increment, as in the non-wide
    // iinc form.
    return 3; 
  }
}
