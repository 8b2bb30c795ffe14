package velsato.ide;

/**
 * An DcmpgInstruction object represents the JVM <em>int</em> type.
 */
public final class DcmpgInstruction extends ConstantItem {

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
