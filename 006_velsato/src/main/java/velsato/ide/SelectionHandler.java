/*
 * Keeps a PortListPanel's m_selection in step with clicks on its DevicePreviewer items and fires
 * the matching panel event. In single mode a newly selected item replaces the previous one and
 * unhighlights it, while in multi mode items are added or removed one by one. A default selection
 * makes the clicked item the only one selected and fires DefaultSelection, unless it is already
 * selected.
 */
package velsato.ide;

import velsato.framework.widgets.DevicePreviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public final class SelectionHandler implements SelectionListener {
    public final PortListPanel panel;

    SelectionHandler(PortListPanel newval) {
        panel = newval;
    }

    public final void widgetSelected(SelectionEvent arg0) {
        DevicePreviewer previewer = (DevicePreviewer) arg0.getSource();

        if ((panel.m_selectionStyle & SWT.SINGLE) == SWT.SINGLE) {

            if (previewer.getSelection()) {
                // An item already in the list causes no change and no event.
                if (panel.m_selection.contains(previewer)) {
                    return;
                }

                if (panel.m_selection.size() > 0) {
                    ((DevicePreviewer) panel.m_selection.get(0))
                            .setSelection(false);
                    panel.m_selection.clear();
                }

                panel.m_selection.add(previewer);
            } else {
                // Deselecting in single mode empties the list.
                panel.m_selection.clear();
            }

            panel.fireEvent(SWT.Selection);

            return;

        }
        // Single mode is checked first, so when both bits are set only the single-mode handling
        // runs.
        if ((panel.m_selectionStyle & SWT.MULTI) == SWT.MULTI) {

            if (previewer.getSelection()) {
                if (panel.m_selection.contains(previewer)) {
                    return;
                }

                panel.m_selection.add(previewer);
            } else {
                panel.m_selection.remove(previewer);
            }

            panel.fireEvent(SWT.Selection);
        }
    }

    public final void widgetDefaultSelected(SelectionEvent arg0) {
        DevicePreviewer previewer = (DevicePreviewer) arg0.getSource();

        // A default selection on an item that is already selected fires nothing.
        if (panel.m_selection.contains(previewer)) {
            return;
        }

        for (int i = panel.m_selection.size() - 1; i >= 0; i--) {
            ((DevicePreviewer) panel.m_selection.get(i)).setSelection(false);
        }

        panel.m_selection.clear();

        panel.m_selection.add(previewer);

        panel.fireEvent(SWT.DefaultSelection);
    }
}
