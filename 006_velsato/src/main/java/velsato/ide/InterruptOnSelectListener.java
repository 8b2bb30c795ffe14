/*
 * Interrupts a given thread each time the widget this listener is attached to is selected.
 */
package velsato.ide;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public final class InterruptOnSelectListener extends SelectionAdapter {

  public final Thread thread;


  public InterruptOnSelectListener (final ProjectUploader.UploadThread this$1, final Thread thread) {
    super ();
    this.thread = thread;
  }


  public final void widgetSelected (SelectionEvent event) {
    // Interrupting only sets the thread's interrupt flag, or wakes it from a blocking wait.
    thread.interrupt ();
  }

}
