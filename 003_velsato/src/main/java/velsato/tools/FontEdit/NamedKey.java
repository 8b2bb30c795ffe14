/*
 * Holds a name and a selection flag for an Identifier key; equality and hashing use only the key,
 * so entries that differ just in name or selection count as duplicates in sets and maps.
 */
package velsato.tools.FontEdit;

import java.io.Serializable;

/**
 * Data unit for a named instance of a key.
 */
public final class NamedKey implements Serializable
{

   public static final NamedKey[] EMPTY = new NamedKey[0];

   public String name;
   public Identifier key;
   public boolean selected;

   public NamedKey (Identifier type, String name, boolean selected)
   {
      this.name = name;
      this.key = type;
      this.selected = selected;
   }

   public final boolean equals (Object obj)
   {
      if (!(obj instanceof NamedKey))
         return false;
      final NamedKey other = (NamedKey)obj;
      // The key must be non-null, since it is dereferenced directly.
      return this.key.equals (other.key);
   }

   public final int hashCode() {
      return this.key.hashCode();
   }
}
