package velsato.ide;

/**
 * An IntegerType object represents the JVM <em>int</em> type.
 */
public final class IntegerType extends ConstantItem {

  /**
   * When no reference count is given, -1 is passed on.
   */
  public IntegerType() {
    this(-1);
  }

  public IntegerType(int references) {
    super(152, references);
  }
}
