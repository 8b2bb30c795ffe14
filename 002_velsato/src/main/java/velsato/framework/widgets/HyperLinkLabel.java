/*
 * Paints its text itself and turns a left-button release within its current size into a
 * widgetSelected call on every added SelectionListener; setText drives both painting and
 * computeSize, which measure the text with a GC.
 */
package velsato.framework.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A text shown as a hyperlink: underlined in the link color, with a hand cursor. A click on it
 * (mouse up inside it) is told to the selection listeners, which open the link.
 */
public class HyperLinkLabel extends Canvas {

	private String m_text = "";

	private final List m_listeners = new ArrayList();

	public HyperLinkLabel(Composite parent, int style) {
		super(parent, style);
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				GC gc = event.gc;
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
				Point size = gc.textExtent(m_text);
				gc.drawText(m_text, 0, 0, true);
				// The underline sits on the last pixel row of the text extent, as wide as the
				// text.
				gc.drawLine(0, size.y - 1, size.x, size.y - 1);
			}
		});
		addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				Point size = getSize();
				// A release outside the label's size, as after dragging off it, or with any button
				// but the first fires nothing.
				if (event.button == 1 && event.x >= 0 && event.y >= 0 && event.x < size.x && event.y < size.y) {
					SelectionEvent selection = new SelectionEvent(event);
					// Copies the listeners first, so a listener added during dispatch does not
					// change this loop.
					Object[] listeners = m_listeners.toArray();
					for (int i = 0; i < listeners.length; i++)
						((SelectionListener) listeners[i]).widgetSelected(selection);
				}
			}
		});
	}

	public void setText(String text) {
		m_text = text == null ? "" : text;
		redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		m_listeners.add(listener);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		// A GC holds a platform resource, so it is disposed right after measuring; a given hint
		// replaces the measured width or height.
		GC gc = new GC(this);
		Point size = gc.textExtent(m_text);
		gc.dispose();
		return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
	}
}
