/*
 * Holds one method record as constant pool items plus a flags value. resolve must run before write
 * on the same pool: resolve adds each present item to the pool, and write then looks up each
 * item's pool index and writes four values in order (name, descriptor, attributes, flags).
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class MethodEntry {

     public ClassConstantInfo nameConst;
     public ClassConstantInfo descriptorConst;
     public Utf8Constant attributes;
     public int flags;

     /**
      * Write the entry as constant pool indices followed by the flags; missing items are written as zero.
      */
     public final void write(BufferedOutputStream stream, ConstantPool pool) throws IOException {
         // Unlike the other two items, nameConst has no null check here or in resolve, so it must
         // be set before either call.
         stream.write(ByteCodec.shortToBytes(pool.getIndex(nameConst)));
         if (null != descriptorConst) {
             stream.write(ByteCodec.shortToBytes(pool.getIndex(descriptorConst)));
         }
         else {
             stream.write(new byte[] {0, 0});
         }
         if (null != attributes) {
             stream.write(ByteCodec.shortToBytes(pool.getIndex(attributes)));
         }
         else {
             stream.write(new byte[] {0, 0});
         }
         stream.write(ByteCodec.shortToBytes(flags));
     }

    /**
     * Insert the item into the constant pool.
     */
    public final void resolve(ConstantPool pool) {
        nameConst.accept(pool);
        if (null != descriptorConst) {
            descriptorConst.accept(pool);
        }
        if (null != attributes) {
            attributes.accept(pool);
        }
    }
}
