package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Opcode refering to a type from the constant pool.
 */
public final class ArrayRefInstruction extends ItemWithParent {

    private ArrayRefInstruction(BaseDataSource type) {
        super((byte) 50, type);
    }

    /**
     * Create a new instruction for the given opcode, and constant reference.
     */
    public static ArrayRefInstruction create(BaseDataSource arrayType) {
        return new ArrayRefInstruction(arrayType);
    }

    @Override
    public final void write(OutputStream stream, ConstantPool pool, EntryCollection table) throws IOException {

         // <opcode>, <type code>
         stream.write(opcode);
         // One byte: only the type code of the parent's source is written; the pool and table are
         // not used.
         stream.write(DataSerializer.typeCode(parent.source));
     }

     /**
      * Return the size the serialized data. 
      * @return The size in bytes. 
      */
     @Override
     public final int getSize() {
         // Opcode byte plus type code byte; keep this in step with write.
         return 2;
     }
}
