/*
 * Represents an opcode-29 instruction that refers to a constant and writes it as three bytes: the
 * opcode, then that constant's pool index.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Instruction (opcode 29) with constant pool index parameter
 */
public final class IndexedInstruction extends ItemWithContent {
  private IndexedInstruction(Constant param) {
    super((byte) 29, param);
  }

  public static IndexedInstruction of(Constant param) {
    return new IndexedInstruction(param);
  }

  @Override
  public final int getSize() {
    return 3;
  }

  @Override
  public final void write(OutputStream out, ConstantPool cp, EntryCollection context) throws IOException {
    out.write(opcode);

    // write member constant pool index
    int cpIndex = cp.getIndex(content);
    // The index goes high byte first, so index 300 is written as 1 then 44.
    out.write((cpIndex >> 8) & 0xff);
    out.write(cpIndex & 0xff);
  }
}
