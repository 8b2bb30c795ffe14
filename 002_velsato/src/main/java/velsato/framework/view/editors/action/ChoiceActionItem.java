/*
 * Keeps a list of string choices and a selected index for an editor action. Methods that change
 * the list or the selection fire an action event, and the lookup methods read the current array.
 */
package velsato.framework.view.editors.action;

import velsato.framework.view.action.ActionItem;

public class ChoiceActionItem extends ActionItem implements IExtendedEditorActionItem {

    private String[] m_items = new String[0];
    private int m_selection;

    public ChoiceActionItem(String caption) {
        super(caption);
        m_type = TYPE_CHOICE;
    }

    public void setItems(String[] items) {
        m_items = items;
    }

    public String[] getItems() {
        return m_items;
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Integer) {
            setSelection(((Integer) value).intValue());
        }
    }

    public void setSelection(int selection) {
        m_selection = selection;
        fireActionEvent(16);
    }

    public int getSelectionIndex() {
        return m_selection;
    }

    public void removeAll() {
        m_items = new String[0];
        fireActionEvent(16);
    }

    public void addItem(String s) {
        // A null array is treated as empty. The array grows by one on each call, so adding "b" to
        // ["a"] copies "a" into a new array of length 2 and puts "b" at index 1.
        if (m_items == null) {
            m_items = new String[0];
        }
        String[] tmp = new String[m_items.length + 1];
        System.arraycopy(m_items, 0, tmp, 0, m_items.length);
        tmp[tmp.length - 1] = s;
        m_items = tmp;
        fireActionEvent(16);
    }

    public int indexOf(String s) {
        for (int i = 0; i < m_items.length; i++) {
            // Matches by equals, or by both sides being null, so a null entry can be found by
            // passing null.
            if ((s != null && s.equals(m_items[i])) || (s == m_items[i])) {
                return i;
            }
        }
        return -1;
    }

    public int getItemCount() {
        return m_items.length;
    }

    public String getItem(int index) {
        // An index outside 0 to length - 1 gives null instead of an exception.
        if (index >= 0 && index < m_items.length) {
            return m_items[index];
        }
        return null;
    }

}
