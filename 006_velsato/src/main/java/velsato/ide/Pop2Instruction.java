package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents the instruction baf-pop with count 2.
 */
public final class Pop2Instruction
    extends AbstractInstruction
{
    /** The second value that should be dropped. */
    public BaseDataSource secondValue;


    /**
     * Creates an new instance of the velsato.ide.Pop2Instruction class.
     * @param theValue The first value
     * @param nextValue The second value
     */
    public Pop2Instruction(BaseDataSource theValue, BaseDataSource nextValue)
    {
        super(theValue);
        secondValue = nextValue;
        // Fields are set before validation, but an invalid pair still throws, so no instance
        // escapes.
        count = 2;

        // Each flag is 1 for the double or long types, which cannot be dropped with this two-value
        // form.
        int category1 = (theValue.source == OperandKind.DOUBLE ||
            theValue.source == OperandKind.LONG) ? (1) : 0;
        int category2 = (secondValue.source == OperandKind.DOUBLE ||
            secondValue.source == OperandKind.LONG) ? 1 : 0;

        if (category1 == 0 && category2 == 0)
        {
            // neither value is of type double or long
            return;
        }
        else
        {
            // Any double or long operand in either position is rejected.
            throw new IllegalStateException("The type double or long " +
                "is not valid in case of baf instruction pop with count 2");
        }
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
        // Four bytes: prefix, opcode, then one type code per value. This must match getSize.
        sink.write(opcode);
        sink.write(count);
        sink.write(DataSerializer.typeCode(parent.source));
        sink.write(DataSerializer.typeCode(secondValue.source));
    }


    /**
     * @see velsato.ide.AbstractInstruction#getSize()
     */
    @Override
    public final int getSize()
    {
        // Prefix, opcode and two type codes.
        return 4;
    }
}
