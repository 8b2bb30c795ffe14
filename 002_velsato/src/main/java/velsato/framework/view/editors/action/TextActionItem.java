/*
 * Carries an info text and a rectangle position for an editor action.
 */
package velsato.framework.view.editors.action;

import velsato.framework.view.action.ActionItem;
import velsato.util.display.Rectangle;

public class TextActionItem extends ActionItem implements IExtendedEditorActionItem {

    private String m_infoText;
    private Rectangle m_position;

    public TextActionItem(String caption) {
        super(caption);
        m_type = TYPE_TEXT;
    }

    public void setInfoText(String infoText) {
        // Changing the info text fires an action event.
        m_infoText = infoText;
        fireActionEvent(16);
    }

    public String getInfoText() {
        return m_infoText;
    }

    public Rectangle getPosition() {
        return m_position;
    }

    public void setPosition(Rectangle position) {
        // Setting the position fires no event.
        m_position = position;
    }

}
