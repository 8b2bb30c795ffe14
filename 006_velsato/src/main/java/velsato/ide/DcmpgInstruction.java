package velsato.ide;

/**
 * A DcmpgInstruction object represents the JVM <em>dcmpg</em> instruction.
 */
public final class DcmpgInstruction extends Bytecode {

  /**
   * When no reference count is given, -1 is passed on.
   */
  public DcmpgInstruction() {
    this(-1);
  }

  public DcmpgInstruction(int references) {
    super(152, references);
  }
}
