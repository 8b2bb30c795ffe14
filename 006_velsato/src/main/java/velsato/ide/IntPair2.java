/*
 * A plain mutable holder for two int values with public fields.
 */
package velsato.ide;

public final class IntPair2 {

  public int first;
  public int second;

  public IntPair2(int first, int second) {
    this.first = first;
    this.second = second;
  }
}
