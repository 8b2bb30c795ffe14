/*
 * Runnable that sets the app-starting cursor on the shell reached through holder.inner.outer and
 * then calls refreshInternal. Any exception is printed, not rethrown, and the cursor is not reset
 * here.
 */
package velsato.ide;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public final class HolderRunnable implements Runnable {
	public final OuterHolder holder;

	public HolderRunnable(final OuterHolder holder) {
		this.holder = holder;
	}

	public final void run() {
		try {
			this.holder.inner.outer.getShell().setCursor(
					Display.getDefault().getSystemCursor(SWT.CURSOR_APPSTARTING));
			this.holder.inner.outer.refreshInternal();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
