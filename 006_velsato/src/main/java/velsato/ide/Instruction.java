package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * The superclass of all instructions.
 */
public abstract class Instruction
{
    /**
     * The opcode to load.
     */
    public final byte opcode;

    /**
     * The data to manipulate (the type depends on the operation).
     */
    public final int operand;


    /**
     * Create a new indicator of a bytecode instruction.
     * @param opcode The opcode of this instruction.
     * @param operand The data to manipulate (the type depends on the operation).
     */
    public Instruction (byte opcode, int operand)
    {
        this.opcode = opcode;
        this.operand= operand;
    }


    /**
     * Store this instruction by writing the bytecode representation.
     * @param stream The output stream to write to.
     * @param pool The constant pool for constant references.
     * @throws IOException If the I/O to the stream failed.
     */
    public void write (BufferedOutputStream stream, ConstantPool pool)
    throws IOException
    {
        // Only the opcode byte is written here. operand is not written by this class, so
        // subclasses that need it must write it themselves.
        stream.write (this.opcode);
    }


    /**
     * Register this instruction with the constant pool.
     * @param pool The pool to accept this instruction.
     */
    public void accept (ConstantPool pool)
    {
        // Only this instruction is registered; subclasses that refer to other constants register
        // them too.
        pool.addConstant (this);
    }
}
