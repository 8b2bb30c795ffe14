/*
 * Two-byte instruction item with code byte 38. write emits that byte and then the type code that
 * DataSerializer derives from the parent's source, and getSize reports those 2 bytes. Instances
 * come only from create.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ClassRefInstruction3 extends ItemWithParent {
    private ClassRefInstruction3(BaseDataSource pool) {
        super((byte) 38, pool);
    }

    public static ClassRefInstruction3 create(BaseDataSource pool) {
        return new ClassRefInstruction3(pool);
    }

    public void write(OutputStream stream, ConstantPool pool, EntryCollection collection) throws IOException {
        stream.write(opcode);
        stream.write(DataSerializer.typeCode(parent.source));
    }

    public int getSize() {
        return 2;
    }
}
