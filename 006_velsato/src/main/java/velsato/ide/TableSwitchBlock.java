/*
 * Serializes a switch block as its opcode byte followed by big-endian 32-bit values: high, low,
 * the offset to the default target in child, then one offset per case from items. Each offset is
 * the target's index minus this block's index in the references collection.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class TableSwitchBlock extends SwitchBlock
{
  public int low;
  public int high;

  // // // // // // // // // // // Constructors // // // // // // // // // // //

  private TableSwitchBlock()
  {
    super((byte)53);
  }

  public static TableSwitchBlock create()
  {
        return new TableSwitchBlock();
    }

    // // // // // // // // // Method(s) from/implementing parent(s) // // // // // // //

  @Override
  public int getSize()
  {
      // One opcode byte plus three 4-byte fields gives 13, plus 4 per case; for low 0 and high 2
      // that is 13 + 3 * 4 = 25 bytes, matching what write emits.
      return 13 + (high - low + 1) * 4;
    }

    @Override
    public void write(OutputStream out,
                      ConstantPool constpool,
                      EntryCollection references)
              throws IOException
    {
        out.write(opcode);
        out.write((high >> 24) & 0xff);
        out.write((high >> 16) & 0xff);
        out.write((high >> 8) & 0xff);
        out.write(high & 0xff);
        out.write((low >> 24) & 0xff);
        out.write((low >> 16) & 0xff);
        out.write((low >> 8) & 0xff);
        out.write(low & 0xff);
        int bytes = references.indexOf(child)
                - references.indexOf(this);
        out.write((bytes >> 24) & 0xff);
        out.write((bytes >> 16) & 0xff);
        out.write((bytes >> 8) & 0xff);
        out.write(bytes & 0xff);

        // items must hold at least high - low + 1 entries, or get fails.
        int count = high - low + 1;
        for (int i = 0; i < count; i++)
        {
            bytes = references.indexOf(items.get(i))
                    - references.indexOf(this);
            out.write((bytes >> 24) & 0xff);
            out.write((bytes >> 16) & 0xff);
            out.write((bytes >> 8) & 0xff);
            out.write(bytes & 0xff);
        }
    }

}
