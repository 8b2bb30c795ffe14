package velsato.util.file;

import java.io.DataInput;
import java.io.IOException;

/**
* <p>Description: decide which datatype witches is read</p>
*
* 
*/
public class JCconstant {
  /**
   * Hold the Datalitght
   */
  private static final int[] count = { 0, -1, 0, 2, 2, 4, 4, 1, 1, 2, 2, 2, 2 };

  /**
   * hold the bits of the datatype witches is read
   */
  private byte               tag;

  private int                index    = 0;

  /**
   * the constant referenced by index
   */
  public JCconstant          ref1     = null;

  public String              utf8     = null;

  /**
   * Constructor
   * @param _cur
   *          input stream
   * @throws IOException
   *           wenn Fehler auftritt
   */

  public JCconstant(final DataInput _cur) throws IOException {
    // The tag indexes the count table. Tag 2, tags above 12 and zero-count tags are rejected with
    // IOException, so getClassName() returns null for them.
    this.tag = _cur.readByte();
    if ((this.tag == 2) || (this.tag > 12)) {
      throw new IOException();
    }

    switch (count[this.tag]) {
      case 1 :
        this.index = _cur.readUnsignedShort();
        break;
      case 2 :
      case 4 :
        this.index = _cur.readUnsignedShort();
        _cur.readShort();
        break;
      case -1 :
        this.utf8 = _cur.readUTF();
        break;
      default :
        throw new IOException();
    }
  }

  /**
   * Constructor
   * @param _byte
   * @param _int
   */
  public JCconstant(final byte _byte, final int _int) {
    this.tag = _byte;
    this.index = _int;
  }

  /**
   * read all datas from input stream
   * 
   * @param _in
   *          input stream
   * @param _size
   *          Array size
   * @return JCconstant[], when successfully
   * @throws IOException
   */
  public static JCconstant[] read(final DataInput _in, final int _size) throws IOException {

    JCconstant[] c = new JCconstant[_size];

    // Slot 0 is never filled, matching a pool numbered from 1.
    for (int i = 1; i < _size; i++) {
      c[i] = new JCconstant(_in);
      // Eight-byte constants take two pool slots. The second half is read here and the next slot
      // gets a tag-0 placeholder so later indices stay aligned.
      if (count[c[i].tag] == 4) {
        short s1 = _in.readShort();
        _in.readShort();
        c[++i] = new JCconstant((byte)0, s1);
      }
    }
    // Linking runs only after every entry is read, because an index may point forward.
    for (int i = 1; i < _size; i++) {
      c[i].link(c);
    }
    return c;
  }

  /**
   * <p>Description: resolves the referenced constant for tags above 6</p>
   * @param _c
   */
  private void link(final JCconstant[] _c) {
    // Tags up to 6 carry values, not references, so they have nothing to link.
    if (this.tag <= 6) {
      return;
    }
    this.ref1 = _c[this.index];
  }

}
