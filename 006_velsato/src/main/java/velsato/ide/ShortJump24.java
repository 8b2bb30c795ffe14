package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * short jump instruction with opcode 24 and no optional parameters.
 */
public final class ShortJump24 extends AbstractVisitableItem
{
    /**
     * Private so instances are only obtained through create().
     */
    private ShortJump24()
    {
        super((byte) 24);
    }

    /**
     * Returns a fresh instance of this instruction.
     * @return the fresh instance.
     */
    public final static ShortJump24 create()
    {
        return new ShortJump24();
    }

    @Override
    public final void write(
        final OutputStream out,
        final ConstantPool cp,
        final EntryCollection ec)
        throws IOException
    {
        out.write(opcode);
        // 16 bit offset from this instruction to its target
        final int pc = ec.indexOf(child) - ec.indexOf(this);
        // The high byte is written first, and the low 16 bits keep a negative offset's sign.
        out.write((pc >> 8) & 0xFF);
        out.write(pc & 0xFF);
    }

    @Override
    public final int getSize()
    {
        // One opcode byte plus two offset bytes; this must match what write emits.
        return 3;
    }

}
