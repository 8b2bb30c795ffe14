package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A two byte instruction: the opcode followed by the type code
 * of the parent's source.
 */

public final class ByteCodeWriter extends ItemWithParent {


  private ByteCodeWriter(BaseDataSource s){
    // Opcode 44. The source decides the type code written after it.
    super((byte) 44,s);
  }

  public static ByteCodeWriter create(BaseDataSource s){
    return new ByteCodeWriter(s);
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
