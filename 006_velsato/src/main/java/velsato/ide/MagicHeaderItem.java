package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Tag 41 item, serialized as its tag followed by its header's type code.
 */
public final class MagicHeaderItem extends ItemWithParent {

   public MagicHeaderItem() {
      super((byte) 41);
   }

   private MagicHeaderItem(BaseDataSource header) {
      super((byte) 41, header);
   }

   public static MagicHeaderItem create(BaseDataSource header) {
      return new MagicHeaderItem(header);
   }

   @Override
   public final void write(OutputStream out, ConstantPool cp, EntryCollection smallRefCP)
      throws IOException {
      out.write(opcode);
      out.write(DataSerializer.typeCode(parent.source));
   }

   /**
    * Must match write: one tag byte plus one type-code byte.
    */
   @Override
   public final int getSize() {
      return 2;
   }
}
