package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Exceptions attribute: the classes a method declares as thrown, as a list of constant pool items.
 */
public final class ExceptionsAttribute extends Attribute
{
    /**
     * The constant pool items referred to by this attribute.
     */
    public List items;


    /**
     * Create a new attribute which refers to items in the pool.
     * @param opcode The name constant of this attribute.
     * @param operand The length of this attribute.
     */
    public ExceptionsAttribute (Utf8Constant opcode, int operand)
    {
        super (opcode, operand);
        
        this.items = new ArrayList ();
    }
    
    
    /**
     * Write this attribute to the class file stream.
     * @param bytecode The stream to write this attribute to.
     * @param pool The constant pool to get the indices of the items from.
     * @throws IOException If I/O failed to work properly.
     */
    @Override
    public void writeTo
        (BufferedOutputStream bytecode, ConstantPool pool) throws IOException
    {
        // After the base bytes come a two-byte item count and then one two-byte pool index per
        // item; three items add 8 bytes.
        super.writeTo(bytecode, pool);
        bytecode.write (ByteCodec.shortToBytes (this.items.size ()));
        
        for (int i = 0; i < this.items.size (); i++) {
            // Each item must already be in pool, which accept below does for every item.
            bytecode.write (ByteCodec.shortToBytes
                    (pool.getIndex ((ClassConstantInfo) this.items.get (i))));
        }
    }


    /**
     * Let all referred items and this attribute be accepted by the pool.
     * @param pool The pool to accept the constants.
     */
    @Override
    public void visit(ConstantPool pool)
    {
        // Let the pool accept all referred items first.
        Iterator i = this.items.iterator ();
        
        while (i.hasNext ()) {
            ClassConstantInfo item = (ClassConstantInfo) i.next ();
            // Items are registered before this attribute, so they are in the pool when the
            // attribute itself is added.
            item.accept (pool);
        }
        
        super.visit(pool);
    }
}
