package velsato.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Stops probes once vertical scrolling has settled. The scheduled flag keeps at most one polling
 * chain alive.
 */
public final class VerticalScrollListener extends SelectionAdapter
{

	public boolean scheduled = false;

	public final ScrollBar scrollBar;
	public final DrawingCanvas canvas;

	public VerticalScrollListener(DrawingCanvas ground, ScrollBar bar)
	{
		this.canvas = ground;
		this.scrollBar = bar;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		if (!scheduled)
		{
			scheduled = true;
			if (DrawingCanvas.getController(canvas) != null)
			{
				DrawingCanvas.getController(canvas).refreshProbes();
			}
			// poll until the scroll position stops changing
			Display.getDefault().timerExec(200, new Runnable() {
				public final void run()
				{
					int current = scrollBar.getSelection();
					if (DrawingCanvas.getVerticalScroll(canvas) == current)
					{
						DrawingCanvas.setVerticalScroll(canvas, current);
						scheduled = false;
						if (DrawingCanvas.getController(canvas) != null)
						{
							DrawingCanvas.getController(canvas).stopProbes();
						}
					} else
					{
						DrawingCanvas.setVerticalScroll(canvas, current);
						Display.getDefault().timerExec(200, this);
					}
				}
			});
		}
	}
}
