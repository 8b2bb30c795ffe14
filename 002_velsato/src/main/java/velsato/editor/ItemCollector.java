/*
 * Collects PropertyInfo items into a SerializableList owned by each instance.
 */
package velsato.editor;

public final class ItemCollector {
  private SerializableList items;

  public ItemCollector(String productId) {
    items = new SerializableList();
  }

  public final void add(PropertyInfo item) {
    items.add(item);
  }
}
