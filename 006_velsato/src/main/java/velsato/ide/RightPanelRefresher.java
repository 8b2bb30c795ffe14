/*
 * Background thread that waits until the view's countdown reaches zero, then reparses the editor
 * text on the SWT display thread.
 */
package velsato.ide;

import org.eclipse.swt.widgets.Display;

public final class RightPanelRefresher extends Thread
{
	public final JavaMembersView view;

	public RightPanelRefresher(JavaMembersView view)
	{
		this.view = view;
	}

	@Override
	public final void run()
	{
		this.setPriority(MIN_PRIORITY);

		// Each pass sleeps about 100 ms and lowers the count by one, so a countdown of 5 waits
		// about half a second.
		while (view.updateCountdown > 0)
		{
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException ie)
			{
			}
			view.updateCountdown--;
		}

		Display display;
		// The reparse runs only when a live editor is linked and the right panel is visible.
		if (view.editorWidget != null && view.linkToEditor && view.m_frame.isRightVisible()
				&& (display = Display.getDefault()) != null && !display.isDisposed() && !view.editorWidget.isDisposed())
			display.syncExec(new Runnable()
			{
				public final RightPanelRefresher owner;

				{
					this.owner = RightPanelRefresher.this;
				}

				public final void run()
				{
					// The editor is checked again because it can be disposed before the display
					// thread runs this.
					if (!view.editorWidget.isDisposed()) view.reparseEditorText();
				}
			});

		// Clears the view's reference to this thread whether or not a reparse happened.
		view.updateThread = null;
	}
}
