/*
 * Constant with tag 1 holding a string; write emits the parent's bytes and then the value in
 * modified UTF-8 through ByteCodec.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class Utf8Constant extends Constant {

   public String value;

   public Utf8Constant(String utf) {
      super((byte) 1, 1);
      value = utf;
   }

   @Override
   public final String toString() {
      return new String("utf8: \"" + value + "\"");
   }

   @Override
   public final void write(BufferedOutputStream output, ConstantPool cp) throws IOException {
      super.write(output, cp);
      ByteCodec.writeModifiedUtf(value, output);
   }
}
