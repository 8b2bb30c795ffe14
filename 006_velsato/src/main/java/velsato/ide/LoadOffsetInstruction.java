package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Instruction with op-code <code>0x16</code> that refers to a target
 * instruction by a relative offset.
 */
public final class LoadOffsetInstruction extends ObjectRefInstruction {

  /**
   * Creates new instance for the given data source.
   */
  private LoadOffsetInstruction(BaseDataSource argument) {
    super((byte) 0x16, argument);
  }

  /**
   * Creates a instruction instance.
   * 
   * @return a <code>LoadOffsetInstruction</code> instance.
   */
  public static LoadOffsetInstruction create(BaseDataSource source) {
    return new LoadOffsetInstruction(source);
  }

  /**
   * Writes the instruction op-code, coded type and the 16-bit offset to the
   * target into the selected target stream.
   */
  @Override
  public final void write(OutputStream out, ConstantPool cp, EntryCollection map) throws IOException {
    out.write(opcode);
    out.write(DataSerializer.typeCode(constant.source));
    // The offset is the target's map index minus this instruction's index. Target 120 and this 100
    // give 20, written big-endian as 0x00 0x14. Backward jumps keep only the low 16 bits of the
    // negative value.
    int offset = map.indexOf(this.child) - map.indexOf(this);
    out.write(offset >> 8 & 0x00FF);
    out.write(offset & 0x00FF);
  }

  /**
   * Returns the size of this instruction.
   */
  @Override
  public final int getSize() {
    // Must match write: opcode, type code and two offset bytes.
    return 4;
  }
}
