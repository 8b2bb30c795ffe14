/*
 * A wide entry with a fixed type code plus two caller-given indexes.
 */
package velsato.ide;

public final class DoubleLoadInstruction extends WideEntry {

  public DoubleLoadInstruction(int localIndex, int index) {
    super(24, localIndex, index);
  }
}
