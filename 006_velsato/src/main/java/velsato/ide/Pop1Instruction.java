package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents the instruction baf-pop with count 1.
 */
public final class Pop1Instruction
    extends AbstractInstruction
{
    /**
     * Creates an new instance of the velsato.ide.Pop1Instruction class.
     * @param theValue The value that should be dropped
     */
    public Pop1Instruction(BaseDataSource theValue)
    {
        // Instances are built with opcode 1.
        super(theValue);
        count = 1;
    }


    /**
     * @see velsato.ide.AbstractInstruction#write(
     * 		java.io.OutputStream,
     * 		velsato.ide.ConstantPool,
     * 		velsato.ide.EntryCollection)
     */
    @Override
    public final void write(
    	OutputStream sink,
        ConstantPool cp,
        EntryCollection resolver)
    throws IOException
    {
        // Three bytes: prefix, opcode and the type code of the dropped value. This must match
        // getSize.
        sink.write(opcode);
        sink.write(count);
        sink.write(DataSerializer.typeCode(parent.source));
    }


    /**
     * @see velsato.ide.AbstractInstruction#getSize()
     */
    @Override
    public final int getSize()
    {
        // Prefix, opcode and one type code.
        return 3;
    }
}
