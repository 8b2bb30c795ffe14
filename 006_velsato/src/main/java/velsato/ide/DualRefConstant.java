/*
 * Item with type byte 52 that refers to two data sources: the inherited parent and a second one.
 * It serializes as three bytes: its opcode, then the type code of the parent's source, then that
 * of the second's source. getSize returns 3 to match what write emits, and the constant pool
 * arguments are not used.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class DualRefConstant extends ItemWithParent {

   public BaseDataSource second;

   private DualRefConstant(BaseDataSource headerRef, BaseDataSource secondDataSource) {
      super((byte) 52, headerRef);
      this.second = secondDataSource;
   }

   public static DualRefConstant create(BaseDataSource headerRef,
      BaseDataSource secondDataSource) {
      return new DualRefConstant(headerRef, secondDataSource);
   }

   @Override
   public final void write(OutputStream out, ConstantPool cp, EntryCollection smallRefCP)
      throws IOException {
      out.write(opcode);
      out.write(DataSerializer.typeCode(parent.source));
      out.write(DataSerializer.typeCode(second.source));
   }

   @Override
   public final int getSize() {
      return 3;
   }
}
