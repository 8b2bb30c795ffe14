package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * The superclass of all constant pool entries (Utf8Constant, ClassConstantInfo, the value and
 * reference constants), which ConstantPool adds and indexes.
 */
public abstract class Constant
{
    /**
     * The constant pool tag of this entry.
     */
    public final byte opcode;

    /**
     * The number of pool slots this entry takes (1, or 2 for long and double).
     */
    public final int operand;


    /**
     * Create a new constant pool entry.
     * @param opcode The constant pool tag of this entry.
     * @param operand The number of pool slots this entry takes.
     */
    public Constant (byte opcode, int operand)
    {
        this.opcode = opcode;
        this.operand= operand;
    }


    /**
     * Store this constant by writing its class file representation.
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
     * Register this constant with the constant pool.
     * @param pool The pool to accept this constant.
     */
    public void accept (ConstantPool pool)
    {
        // Only this constant is registered; subclasses that refer to other constants register
        // them too.
        pool.addConstant (this);
    }
}
