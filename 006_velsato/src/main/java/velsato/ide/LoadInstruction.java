package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A load instruction (opcode 42), which writes the type code of its operand
 * source and, for an indexed source, a two-byte index.
 */
public final class LoadInstruction extends ItemWithParent
{
    /**
     * The index written for an indexed operand source.
     */
    public int index;


    /**
     * Create a new load instruction object with an opcode but without a
     * parent item.
     */
    public LoadInstruction ()
    {
        super ((byte) 42);
    }


    /**
     * Create a new load instruction object with an opcode and with a
     * parent item.
     * @param item The parent of this item.
     */
    private LoadInstruction (BaseDataSource item)
    {
        // The opcode is 42 in both constructors, and this one also sets the parent item.
        super ((byte) 42, item);
    }


    /**
     * Create a load instruction for the given object.
     * @param object The object for which the contents are obtained.
     * @return The new load instruction object.
     */
    public static LoadInstruction of (BaseDataSource object)
    {
        return new LoadInstruction (object);
    }


    /**
     * Create a load instruction for the given object at the given index.
     * @param object The object for which the contents are obtained.
     * @param index The index to write for an indexed operand source.
     * @return The new load instruction object.
     */
    public static LoadInstruction ofIndex (BaseDataSource object, int index)
    {
        LoadInstruction insn = new LoadInstruction (object);
        // index is written only when the operand source is INDEX; for other sources it is ignored.
        insn.index = index;

        return insn;
    }


    /**
     * Write this item to the bytecode array of the method.
     * @param code The output stream to write to.
     * @param pool The pool to access the references in.
     * @param instrs The collection of all instructions.
     * @throws IOException If the output failed.
     */
    @Override
    public final void write (OutputStream code, ConstantPool pool, EntryCollection instrs)
    throws IOException
    {
        code.write (this.opcode);

        // An INDEX source writes the opcode, the type code, and the index high byte first; index
        // 300 gives 0x01 and then 0x2C. Only the low 16 bits of index are written.
        if (parent.source == OperandKind.INDEX) {
	        code.write (DataSerializer.typeCode (parent.source));
	        code.write ((this.index >> 8) & 0xff);
	        code.write (this.index & 0xff);
        }
        else {
    	    // Take the appropriate action depending on the operand.
	        code.write (DataSerializer.typeCode (parent.source));
        }
    }

    /**
     * Return the size of this load instruction.
     * @return The size of this load instruction.
     */
    @Override
    public final int getSize()
    {
        // This must match write: 4 bytes with an index, and 2 bytes for the opcode and type code
        // alone.
        if (parent.source == OperandKind.INDEX) {
            return 4;
        }
        else {
            return 2;
        }
    }
}
