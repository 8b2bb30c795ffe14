package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A two byte instruction: the opcode followed by the type code
 * of the parent's source.
 */

public final class ByteCodeWriterAlt extends ItemWithParent {

  private ByteCodeWriterAlt(BaseDataSource s){
    // Opcode 43. Otherwise this is identical to ByteCodeWriter, with the same two-byte layout.
    super((byte) 43,s);
  }

  public static ByteCodeWriterAlt create(BaseDataSource s){
    return new ByteCodeWriterAlt(s);
  }

  @Override
  public final void write(OutputStream o,
			  ConstantPool p,
			  EntryCollection ll) throws IOException{
    o.write(opcode);
    // write(int) keeps only the low 8 bits of the type code.
    o.write(DataSerializer.typeCode(parent.source));
  }

  @Override
  public final int getSize(){
    // Must equal the bytes written by write: opcode plus one type byte.
    return 2;
  }
}
