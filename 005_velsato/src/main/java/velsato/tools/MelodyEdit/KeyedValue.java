/*
 * Serializable triple of name, key and flag whose identity rests on the key alone. Both equals and
 * hashCode delegate to the key, so two entries with different names but equal keys compare equal.
 */
package velsato.tools.MelodyEdit;

import java.io.Serializable;

public final class KeyedValue implements Serializable {
   public final static KeyedValue[] EMPTY = new KeyedValue[0];
   public String name;
   public ValueKey key;
   public boolean flag;

///// Creation /////////////////////////////////////////////////////////////

   public KeyedValue(ValueKey k, String n, boolean b) {
      name = n;
      key = k;
      flag = b;
   }

///// Key bases ////////////////////////////////////////////////////////////

   public final boolean equals(Object that) {
      return key.equals(((KeyedValue)that).key);
   }

   public final int hashCode() {
      return key.hashCode();
   }
}
