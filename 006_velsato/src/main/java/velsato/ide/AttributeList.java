package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * List of Attribute entries, looked up by their name (the value of their pool constant).
 */
public final class AttributeList extends ArrayList {

   private static final long serialVersionUID = -7904923819875149471L;

   private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.frame.attributes.AttributeList");

   /**
    * Returns the first entry whose name equals name, or null if none matches. Every name must be
    * non-null.
    */
   public final Attribute getAttributeByName(String name) {
      Iterator it = this.iterator();
      log.debug("\ngetAttributeByName(" + name + ")");
      while (it.hasNext()) {
         Attribute ai = (Attribute) it.next();
         log.debug(" try: " + ai);
         if (ai.pool.value.equals(name)) {
            log.debug("  found! ");
            return ai;
         }
      }
      log.debug("  not found! ");
      return null;
   }

   public final boolean removeAttributeByName(String name) {
      Attribute ai = this.getAttributeByName(name);
      if (ai != null) {
         // Only the first match is removed. Later entries with the same name remain.
         this.remove(ai);
         return true;
      }
      return false;
   }

   public final boolean removeSourceFile() {
      return removeAttributeByName("SourceFile");
   }

   public final boolean removeLineNumberTable() {
      return removeAttributeByName("LineNumberTable");
   }

   public final boolean removeLocalVariableTable() {
      return removeAttributeByName("LocalVariableTable");
   }

   /**
    * Calls prepare on each entry with the pool, in list order.
    */
   public final void writeAttributes(ConstantPool cp) {
      Iterator it = this.iterator();
      while (it.hasNext()) {
         Attribute ai = (Attribute) it.next();
         ai.prepare(cp);
      }
   }

   /**
    * Sum of the index fields of all entries, so 0 for an empty list.
    */
   public final int getTotalLength() {
      int len = 0;
      Iterator it = this.iterator();
      while (it.hasNext()) {
         Attribute ai = (Attribute) it.next();
         len += ai.index;
      }
      return len;
   }
}
