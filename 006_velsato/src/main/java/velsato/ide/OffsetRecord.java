/*
 * Instruction with opcode 16 that is written as four bytes: the opcode, the type code of its
 * constant's source, and the distance from this entry to its child in the constants collection as
 * a big-endian 16-bit value.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class OffsetRecord extends ObjectRefInstruction {

  private OffsetRecord(BaseDataSource type) {
    super((byte) 16, type);
  }
  
  public static
  OffsetRecord create(BaseDataSource type) {
    return new OffsetRecord(type);
  }
  
  public final void write(OutputStream stream, ConstantPool pool, EntryCollection constants) throws IOException {
    stream.write((int)this.opcode);
    int typeCode=DataSerializer.typeCode(this.constant.source);
    stream.write(typeCode);
    // With this entry at index 3 and the child at 10 the distance is 7, written as 0x00 0x07. A
    // child placed earlier gives a negative distance, of which the low 16 bits are written.
    int howFar=constants.indexOf(child) - constants.indexOf(this);
    stream.write((howFar >> 8) & 0xFF);
    stream.write(howFar & 0xFF);
  }
  
  public final int getSize() {
    return 4;
  }
}
