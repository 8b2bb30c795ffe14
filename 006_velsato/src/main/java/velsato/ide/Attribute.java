package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * The base of the class file attributes: the constant of the attribute name and
 * the attribute length
 */
public abstract class Attribute {

  public Utf8Constant pool;
  public int index;

  public Attribute( final Utf8Constant opcode, final int constOfs ) {
    this.pool = opcode;
    this.index = constOfs;
  }

  public void prepare( final ConstantPool cpool ) {
    // Hook for subclasses, called before the data is written
  }

  /**
   * Output layout: the short-encoded pool index of the name constant, then the int-encoded index
   * field. prepare() runs first so subclasses can adjust state. Overrides append their data after
   * this.
   */
  public void writeTo( final BufferedOutputStream stream,
                       final ConstantPool cpool ) 
    throws IOException
  {
    this.prepare( cpool );
    stream.write( ByteCodec.shortToBytes( cpool.getIndex( pool ) ) );
    stream.write( ByteCodec.intToBytes( index ) );
  }

  /**
   * Registers the name constant with the pool. Subclasses extend this to add their operands.
   */
  public void visit( final ConstantPool cpool ) {
    pool.accept( cpool );
  }
}
