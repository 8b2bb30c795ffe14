package velsato.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Same settle-and-stop polling as the vertical listener. Assumes a controller has been set.
 */
public final class HorizontalScrollListener extends SelectionAdapter
{

	public boolean scheduled = false;

	public final ScrollBar scrollBar;
	public final DrawingCanvas canvas;

	public HorizontalScrollListener(DrawingCanvas ground, ScrollBar bar)
	{
		this.canvas = ground;
		this.scrollBar = bar;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		if (!scheduled)
		{
			scheduled = true;
			DrawingCanvas.getController(canvas).refreshProbes();
			// poll until the scroll position stops changing
			Display.getDefault().timerExec(200, new Runnable() {
				public final void run()
				{
					int current = scrollBar.getSelection();
					if (DrawingCanvas.getHorizontalScroll(canvas) == current)
					{
						DrawingCanvas.setHorizontalScroll(canvas, current);
						scheduled = false;
						DrawingCanvas.getController(canvas).stopProbes();
						return;
					} else
					{
						DrawingCanvas.setHorizontalScroll(canvas, current);
						Display.getDefault().timerExec(200, this);
					}
				}
			});
		}
	}
}
