/*
 * Constant with tag 8 that refers to a Utf8Constant, either held directly or known only by
 * cprIndex while utf8Constant is null.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class StringInfoConstant extends ValueConstant {

   public Utf8Constant utf8Constant;
   public int cprIndex;

   public StringInfoConstant(int cprIndex) {
      super((byte) 8, 1);
      utf8Constant = null;
      this.cprIndex = cprIndex;
   }

   public StringInfoConstant(Utf8Constant value) {
      super((byte) 8, 1);
      utf8Constant = value;
      cprIndex = -1;
   }

   @Override
   public final void write(BufferedOutputStream output, ConstantPool cp) throws IOException {
      super.write(output, cp);
      // Writes, as two bytes, the index that cp assigns to the referenced Utf8Constant, so this
      // needs the form that holds utf8Constant.
      output.write(ByteCodec.shortToBytes(cp.getIndex(utf8Constant)));
   }

   @Override
   public final void accept(ConstantPool cp) {
      super.accept(cp);
      // Dereferences utf8Constant, so the cprIndex-only form throws a NullPointerException here
      // until that field is set.
      utf8Constant.accept(cp);

   }

   @Override
   public final String toString() {
      if (utf8Constant != null) {
         return "stringinfo: " + utf8Constant.value;
      } else {
         return "stringinfo-cprIndex: " + cprIndex;
      }
   }
}
