package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a 4-byte record: the opcode, 0x1, then the target's constant-pool index as a big-endian
 * 16-bit value.
 */
public final class ChunkEncoder extends AbstractObjectFactory
{
  public Constant target;
  
  public ChunkEncoder(Constant target)
  {
    this.target = target;
  }
  
  @Override
  public final void accept(ConstantPool ctx)
  {
    // Registers the target, so getIndex can find it in writeHeader.
    target.accept(ctx);
  }
  
  @Override
  public final void write(OutputStream out, ConstantPool ctx, EntryCollection coll)
  	throws IOException
  {
    out.write(opcode);
    out.write(0x1);
    int index = ctx.getIndex(target); // get index of target constant in constant pool
    // Only the low 16 bits are written; index 0x1234 becomes 0x12, 0x34.
    out.write((index>>8)&0xff); // target index, hi
    out.write((index)&0xff); // target index, lo
  }

  @Override
  public final int getSize()
  {
    // Must match the four bytes written by writeHeader.
    return 4;
  }

}
