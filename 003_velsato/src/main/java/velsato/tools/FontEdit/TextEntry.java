/*
 * Exposes NameRegistry's register as a public setter for string key-value entries.
 */
package velsato.tools.FontEdit;

public final class TextEntry extends NameRegistry {
   public final void setEntry(String key, String value) {
      this.register(key, value);
   }
}
