/*
 * Runs a project download on a worker thread so the UI stays live. The navigator creates this
 * thread after it has registered an open ProgressWindow with ProgressBarManager. run() hands the
 * navigator's global properties to the downloader, deactivates the current IdeWindowRegistry
 * configuration and blocks in downloadProject. Whatever the result, it then closes the window,
 * clears the current progress bar and reactivates the configuration. A non-null project is passed
 * to the SWT UI thread, where it is wired to the navigator, opened, selected, updated and saved.
 */
package velsato.ide;

import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.ProgressBarManager;
import velsato.util.project.IProjectListener;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

// Downloads a project in the background and opens it in the navigator.
public final class DownloadThread extends Thread {
  public final ProjectDownloader downloader;
  public final Shell shell;
  public final ProjectSession session;
  public final ProgressWindow progressWindow;
  public final ProjectTableNavigator navigator;

  public DownloadThread(ProjectTableNavigator nav, ProjectDownloader downloader, Shell shell, ProjectSession session, ProgressWindow progressWindow) {
    this.navigator = nav;
    this.downloader = downloader;
    this.shell = shell;
    this.session = session;
    this.progressWindow = progressWindow;
  }

  public final void run() {
    // get global properties
    IProperties props = this.navigator.m_globalProperties;
    // Assigned before downloadProject starts, so the download uses the navigator's global
    // properties. The navigator field is read here on the worker thread.
    this.downloader.properties = props;
    Configuration cfg = IdeWindowRegistry.get();
    if(cfg != null) {
      cfg.setActive(false);
    }
    // download project
    Project downloaded = this.downloader.downloadProject(this.shell, this.session);
    // close progress window and reset
    this.progressWindow.close();
    // Undoes the setCurrentProgressBar(pw) that ProjectTableNavigator.download made before
    // starting this thread.
    ProgressBarManager.setCurrentProgressBar(null);
    if(cfg != null) {
      cfg.setActive(true);
    }
    // A null result ends the thread without touching any widget.
    if(downloaded != null) {
      // run on display
      Display display = Display.getDefault();
      Runnable r = new Runnable() {
        final Project project;
        final DownloadThread thread;
        {
          this.thread = DownloadThread.this;
          this.project = downloaded;
        }
        public final void run() {
          Project p = this.project;
          IProjectListener t0 = this.thread.navigator.m_parentManager;
          p.addProjectListener(t0);
          IProjectListener t1 = this.thread.navigator;
          p.addProjectListener(t1);
          p.setMessageListener(this.thread.navigator.m_parentManager);
          // true selects the new entry and enables the per-project actions, as setProject does for
          // any newly added project.
          this.thread.navigator.setProject(p, true);
          this.thread.navigator.m_parentManager.showProject(p);
          try {
            p.update(false);
            p.saveToXmlFile("");
          } catch(Exception e) {
            e.printStackTrace();
          }
        }
      };
      // syncExec blocks this worker until the runnable has run on the UI thread, where the
      // navigator's table and menus may be changed.
      display.syncExec(r);
    }
  }

}
