/*
 * Describes one variable by slot, names, data type and value, with a map of string attributes. Two
 * instances are equal when both slot and value match. The hash uses the slot alone, so equal
 * instances share a hash.
 */
package velsato.ide;

import java.util.HashMap;

import velsato.util.datatype.exceptions.DataTypeException;

public final class VariableInfo {
   public String label;
   public String name;
   public String description;
   public Signature value;
   public int slot;
   private String alias;
   public String key;
   public String hint;
   public RestrictableDataType type;
   public String tag;
   private HashMap attributes = new HashMap();

   public VariableInfo(String key, String name, int slot, RestrictableDataType type) {
      this.key = key;
      this.name = name;
      this.slot = slot;
      this.type = type;
   }

   @Override
   public final String toString() {
      // Requires a non-null type.
      return this.type.getName() + " " + this.name;
   }

   public final void setAlias(String alias) {
      // A null or empty alias is ignored, so getAlias keeps returning the previous alias or, when
      // none was set, the name.
      if (alias != null && alias.length() > 0) {
         this.alias = alias;
      }

   }

   public final String getAlias() {
      if (this.alias != null) {
         return this.alias;
      } else {
         return this.name;
      }
   }

   public final int getDimension() {
      return this.type.getDimension();
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other instanceof VariableInfo) {
         VariableInfo info;
         if (this.slot == (info = (VariableInfo)other).slot) {
            // Values are compared with equals, and two null values count as equal.
            return this.value == null ? info.value == null : this.value.equals(info.value);
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      return this.slot;
   }

   public final String getDefaultText() {
      try {
         // Formats the type's default value with the type itself. A DataTypeException gives null
         // instead of text.
         return this.type.toString(this.type.getDefaultValue());
      } catch (DataTypeException e) {
         return null;
      }
   }

   public final void putAttribute(Object attributeKey, String attributeValue) {
      this.attributes.put(attributeKey, attributeValue);
   }

   public final String getAttribute(Object attributeKey) {
      return (String)this.attributes.get(attributeKey);
   }
}
