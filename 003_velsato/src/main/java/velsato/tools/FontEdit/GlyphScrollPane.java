/*
 * Wraps a single content component in an AWT scroll pane whose vertical scroll step is 22 pixels,
 * matching one glyph row.
 */
package velsato.tools.FontEdit;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.ScrollPane;

public final class GlyphScrollPane extends ScrollPane {

    public GlyphScrollPane(FontTableFrame frame, Component component) {
        super(ScrollPane.SCROLLBARS_AS_NEEDED);
        
        addImpl(component, null, 0);
        
        Adjustable adjustable = getVAdjustable();
        adjustable.setUnitIncrement(22);
        adjustable.setBlockIncrement(22);
    }

    public final void setContent(Component component) {
        // Drops the old content at index 0 so the new component is the only child, then reapplies
        // the 22-pixel step.
        remove(0);
        addImpl(component, null, 0);
        Adjustable adjustable = getVAdjustable();
        adjustable.setUnitIncrement(22);
        adjustable.setBlockIncrement(22);
    } 
    
}
