/*
 * Abstract base that is both the line-style and the line-background listener for a StyledText
 * widget. It holds the widget and its properties for subclasses. Subclasses supply the line list,
 * the current line index, caching and refresh.
 */
package velsato.ide;

import java.util.List;

import velsato.util.properties.IProperties;

import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyledText;

public abstract class LineStyleAdapter implements LineStyleListener, LineBackgroundListener {
    public IProperties properties;
    public StyledText text;

    public LineStyleAdapter(IProperties properties, StyledText text) {
        this.properties = properties;
        this.text = text;
    }

    public abstract void refresh();
    public abstract void lineGetStyle(LineStyleEvent event);
    public abstract void setLines(java.util.List lines);
    public abstract void setLineIndex(int index);
    public abstract void lineGetBackground(LineBackgroundEvent event);
    /**
     * Subclasses drop any cached per-line styling here.
     */
    public abstract void clearCache();
}
