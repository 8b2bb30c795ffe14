package velsato.editor;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Refreshes probes when the shell starts moving and stops them once the shell has stayed put for
 * 200 ms.
 */
public final class ShellMoveListener extends ControlAdapter
{

	private boolean scheduled = false;
	private Point lastLocation;

	public final Composite composite;
	public final DrawingCanvas canvas;

	public ShellMoveListener(DrawingCanvas canvas, Composite composite)
	{
		this.canvas = canvas;
		this.composite = composite;
		// The starting location is read here, so the first comparison is against the position at
		// creation time.
		lastLocation = composite.getShell().getLocation();
	}

	public final void controlMoved(ControlEvent event)
	{
		if (composite != null && !composite.isDisposed()
				&& DrawingCanvas.getController(canvas) != null && !scheduled)
		{
			scheduled = true;
			DrawingCanvas.getController(canvas).refreshProbes();
			// poll until the shell stops moving
			Display.getCurrent().timerExec(200, new Runnable() {
				public final void run()
				{
					// If the composite has been disposed, the chain ends without clearing
					// scheduled, so polling never starts again.
					if (composite != null && !composite.isDisposed())
					{
						Point current = composite.getShell().getLocation();
						if (getLastLocation(ShellMoveListener.this).x == current.x
								&& getLastLocation(ShellMoveListener.this).y == current.y)
						{
							setLastLocation(ShellMoveListener.this, current);
							setScheduled(ShellMoveListener.this, false);
							DrawingCanvas.getController(canvas).stopProbes();
						} else
						{
							setLastLocation(ShellMoveListener.this, current);
							Display.getDefault().timerExec(200, this);
						}
					}
				}
			});
		}
	}

	public static Point getLastLocation(ShellMoveListener arg0)
	{
		return arg0.lastLocation;
	}

	public static Point setLastLocation(ShellMoveListener arg0, Point arg1)
	{
		return arg0.lastLocation = arg1;
	}

	public static boolean setScheduled(ShellMoveListener arg0, boolean arg1)
	{
		return arg0.scheduled = arg1;
	}
}
