/*
 * Holds four public fields filled from the constructor, which keeps rt, offset, name and the int
 * type and ignores its other arguments.
 */
package velsato.editor;

public final class Descriptor {
  public String type;
  public int size;
  public String name;
  public int precision;

  public Descriptor(String db, String dim, int tap, String rt, int offset, String name, long attr, long id, int type, long inst) {
    this.type = rt;
    this.size = offset;
    this.name = name;
    this.precision = type;
  }
}
