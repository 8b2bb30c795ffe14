/*
 * Moves the single selection in a PortListPanel one item forward or back when an arrow-key
 * traversal comes from one of its DevicePreviewer items. The handler locates the source among the
 * panel container's children, unhighlights and clears the panel's selection list, then selects the
 * neighbouring item. If that item is not visible, the panel scrolls to it, and a Selection event
 * is fired. At the first or last item the selection is left unchanged, but the event is still
 * fired.
 */
package velsato.ide;

import velsato.framework.widgets.DevicePreviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

public final class KeyTraverseHandler implements TraverseListener {
    public final PortListPanel panel;

    KeyTraverseHandler(PortListPanel newval) {
        panel = newval;
    }

    public final void keyTraversed(TraverseEvent event) {
        Object src;
        DevicePreviewer previewer;
        int pos;
        DevicePreviewer idx;
        Control[] itmlst;

        // Traversals from widgets other than DevicePreviewer items are ignored.
        if ((src = event.getSource()) instanceof DevicePreviewer) {
            previewer = (DevicePreviewer) src;


            pos = event.detail;

            itmlst = panel.m_mainContainer.getChildren();

            // Traversal details other than next and previous arrow do nothing.
            if (pos == SWT.TRAVERSE_ARROW_NEXT) {

                for (pos = 0; pos < itmlst.length; pos++) {
                    if (itmlst[pos] == previewer) {

                        // Moves only when the source is not the last child; otherwise falls
                        // through to fire the event with the selection unchanged.
                        if (pos < itmlst.length - 1) {

                            // Every currently selected item is unhighlighted before the list is
                            // cleared, so no stale highlight remains.
                            for (int i = panel.m_selection.size() - 1; i >= 0; i--) {
                                ((DevicePreviewer) panel.m_selection.get(i))
                                        .setSelection(false);
                            }

                            panel.m_selection.clear();

                            idx = (DevicePreviewer) itmlst[pos + 1];

                            idx.setSelection(true);

                            panel.m_selection.add(idx);

                            // Moving down scrolls so that the new item's bottom lines up with the
                            // viewport's bottom.
                            if (!panel.isItemVisible(idx)) {
                                panel.scrollToBottom(idx);
                            }

                        }

                        panel.fireEvent(SWT.Selection);

                        return;
                    }
                }

                // The source was not found among the children, so no event is fired.
                return;
            }

            if (pos == SWT.TRAVERSE_ARROW_PREVIOUS) {
                for (pos = itmlst.length - 1; pos >= 0; pos--) {
                    if (itmlst[pos] == previewer) {

                        // Moves only when the source is not the first child.
                        if (pos > 0) {

                            for (int i = panel.m_selection.size() - 1; i >= 0; i--) {
                                ((DevicePreviewer) panel.m_selection.get(i))
                                        .setSelection(false);
                            }

                            panel.m_selection.clear();

                            idx = (DevicePreviewer) itmlst[pos - 1];

                            idx.setSelection(true);

                            panel.m_selection.add(idx);

                            if (!panel.isItemVisible(idx)) {
                                // Moving up scrolls so that the new item's top lines up with the
                                // viewport's top.
                                panel.scrollToTop(idx);
                            }
                        }

                        panel.fireEvent(SWT.Selection);

                        return;
                    }
                }

                return;
            }
        }
    }
}
