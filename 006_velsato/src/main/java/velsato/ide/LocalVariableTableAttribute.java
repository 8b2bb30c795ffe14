package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The LocalVariableTable attribute, whose children are written after the base data as a 2-byte
 * count followed by each entry. Every child must be an ExceptionHandlerEntry, or the casts fail.
 */
public final class LocalVariableTableAttribute extends Attribute {
   public List children = new ArrayList();

   public LocalVariableTableAttribute(Utf8Constant name, int index) {
      super(name, index);
   }

   @Override
   public final void writeTo(BufferedOutputStream out, ConstantPool pool) throws IOException {
      super.writeTo(out, pool);
      out.write(ByteCodec.shortToBytes(this.children.size()));

      for(int i = 0; i < this.children.size(); ++i) {
         ((ExceptionHandlerEntry)this.children.get(i)).writeTo(out, pool);
      }

   }

   @Override
   public final void visit(ConstantPool pool) {
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         ExceptionHandlerEntry handler;
         (handler = (ExceptionHandlerEntry)iterator.next()).resolve(pool);
      }

      super.visit(pool);
   }
}
