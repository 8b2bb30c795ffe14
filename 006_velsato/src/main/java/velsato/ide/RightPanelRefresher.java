package velsato.ide;

import org.eclipse.swt.widgets.Display;

/**
 * Waits until the view's update countdown reaches zero, then reparses the editor on the UI thread
 * at low priority.
 */
public final class RightPanelRefresher extends Thread
{
	public final JavaMembersView$8 owner;

	public RightPanelRefresher(JavaMembersView$8 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		this.setPriority(MIN_PRIORITY);

		// Each tick of about 100 ms lowers the countdown by one, so a countdown of 5 waits about
		// half a second.
		while (JavaMembersView.getUpdateCountdown(owner.this$0) > 0)
		{
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException ie)
			{
			}
			JavaMembersView.decrementUpdateCountdown(owner.this$0);
		}

		Display display;
		// A reparse runs only when linked to the editor with the right panel visible and the
		// display and widgets not disposed. syncExec runs it on the UI thread.
		if (JavaMembersView.getEditorWidget(owner.this$0) != null && JavaMembersView.isLinkToEditor(owner.this$0) && JavaMembersView.getViewFrame(owner.this$0).isRightVisible()
				&& (display = Display.getDefault()) != null && !display.isDisposed() && !JavaMembersView.getEditorWidgetForBrackets(owner.this$0).isDisposed())
			display.syncExec(new Runnable()
			{
				public final RightPanelRefresher owner;

				{
					this.owner = RightPanelRefresher.this;
				}

				public final void run()
				{
					// Checked again on the UI thread, since the widget may be disposed between the
					// check and the run.
					if (!JavaMembersView.getEditorWidgetForCaret(owner.owner.this$0).isDisposed()) JavaMembersView.triggerReparse(owner.owner.this$0);
				}
			});

		// Always clears the view's reference to this thread, whether or not a reparse ran.
		JavaMembersView.setUpdateThread(owner.this$0, null);
	}
}
