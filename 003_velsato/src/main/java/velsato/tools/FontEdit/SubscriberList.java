/*
 * Collects TypeInfo items in an ItemList created by the constructor; the constructor's string
 * argument is not used.
 */
package velsato.tools.FontEdit;

public final class SubscriberList
{
    public SubscriberList(String s)
    {
        listeners = new ItemList();
    }

    public final void addItem(TypeInfo item)
    {
        listeners.add(item);
    }

    private ItemList listeners;
}
