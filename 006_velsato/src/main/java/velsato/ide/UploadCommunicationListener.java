/*
 * Follows the status events of one upload for the navigator. Status 10 with a LinkerException that
 * has errors opens the manager's error list for the project's java layer. Any status with bit 2
 * set removes the listener from its uploader and queues a menu refresh on the navigator's display
 * thread.
 */
package velsato.ide;

import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.LinkerProblem;
import velsato.util.project.Project;

import org.eclipse.swt.widgets.Display;

// Shows linker errors during upload and refreshes the menu afterwards.
public final class UploadCommunicationListener implements CommunicationListener {
  public final Project project;
  public final ProjectUploader uploader;
  public final ProjectTableNavigator navigator;

  public UploadCommunicationListener(ProjectTableNavigator navigator, Project project, ProjectUploader uploader) {
    this.navigator = navigator;
    this.project = project;
    this.uploader = uploader;
  }

  public final void onCommunicationEvent(final StatusEvent event) {
    // if error and cause is LinkerException -> show its errors
    if(event.status == 10) {
      Throwable cause = event.cause;
      if(cause instanceof LinkerException) {
        LinkerException le = (LinkerException) cause;
        if(le != null) {
          if(le.getErrors() != null) {
            navigator.m_parentManager.showErrorList(le.getMessage(), project, project.getProjectLayer("java"), LinkerProblem.class, 33);
          }
        }
      }
    }
    // A bit test, so e.g. status 10 (binary 1010) both reports linker errors and ends listening.
    if((event.status & 2) != 0) {
      // schedule UI refresh
      uploader.removeListener(this);
      Display display = navigator.getDisplay();
      display.asyncExec(new Runnable() {
        final UploadCommunicationListener listener;
        {
          this.listener = UploadCommunicationListener.this;
        }
        public final void run() {
          // Runs on the UI thread, where updateMenu re-enables the upload actions and rebuilds the
          // destination slots.
          navigator.updateMenu(null);
        }
      });
    }
  }
}
