package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * The ConstantValueAttribute extends Attribute and additionally stores an
 * operand whose constant pool index is written after the base data.
 */
public final class ConstantValueAttribute extends Attribute {

  public final ValueConstant operand;

  public ConstantValueAttribute( final Utf8Constant pool, 
                           final ValueConstant operand ) {
    // Passes 2 as the attribute length: the body is one u2 pool index.
    super( pool, 2 );
    this.operand = operand;
  }

  /**
   * Writes the base data first, then the short-encoded pool index of the operand. The operand must
   * therefore be known to cpool when this runs.
   */
  public final void writeTo( final BufferedOutputStream stream,
                             final ConstantPool cpool ) 
    throws IOException
  {
    super.writeTo( stream, cpool );
    stream.write( ByteCodec.shortToBytes( cpool.getIndex( operand ) ) );
  }

  /**
   * Registers the operand with the pool before the name constant.
   */
  public final void visit( final ConstantPool cpool ) {
    operand.accept( cpool );
    super.visit( cpool );
  }
}
