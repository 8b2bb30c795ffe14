/*
 * Stores an integer value with a minimum, a maximum and an increment for an editor action. Only
 * setting the value fires an action event. The bounds and increment are only stored and returned
 * here, and the value is kept as given.
 */
package velsato.framework.view.editors.action;

import velsato.framework.view.action.ActionItem;

public class NumberChooserActionItem extends ActionItem implements IExtendedEditorActionItem {

    private int m_inc;
    private int m_min;
    private int m_max;
    private int m_value;

    public NumberChooserActionItem(String caption) {
        super(caption);
        m_type = TYPE_NUMBER_CHOOSER;
    }

    public void setIncrement(int inc) {
        m_inc = inc;
    }

    public int getIncrement() {
        return m_inc;
    }

    public void setMinimum(int minimum) {
        m_min = minimum;
    }

    public int getMinimum() {
        return m_min;
    }

    public void setMaximum(int maximum) {
        m_max = maximum;
    }

    public int getMaximum() {
        return m_max;
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Integer) {
            setValue(((Integer) value).intValue());
        }
    }

    public void setValue(int value) {
        m_value = value;
        fireActionEvent(16);
    }

    public int getValue() {
        return m_value;
    }
}
