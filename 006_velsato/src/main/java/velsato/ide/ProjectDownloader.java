package velsato.ide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.framework.widgets.AnimatedImage;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.compiler.CompilerFactory;
import velsato.util.plugin.linker.ArchiveFileLoaderFactory;
import velsato.util.plugin.linker.ArchiveFilePoolFactory;
import velsato.util.profile.Profile;
import velsato.util.project.ArchiveProjectLayer;
import velsato.util.project.Project;
import velsato.util.project.ProjectBuilder;
import velsato.util.project.ProjectException;
import velsato.util.project.Template;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class encapsulates the download process of a project.
 */
public final class ProjectDownloader extends CommunicationManager {

  /**
   * Reference to the current device if there is one connected
   */
  public ProjectSession device;

  /**
   * Project representing the download
   */
  private Project project;

  /**
   * project file to be downloaded to
   */
  private File projectFile;

  /**
   * the resource bundle where the strings are loaded from
   */
  private static final ResourceBundle bundle = ResourceBundleFactory
      .getResourceBundle("velsato.ide.comm");

  /**
   * flag for cancellation of download
   */
  private boolean cancelled;

  /**
   * Download a project from a device. If no device is connected yet it has to be selected.
   * {@link ProjectSession#isSupported()}
   * @param parentShell The shell of the current activ editor.
   * @param currentDevice The device which is currently connected or <code>null</code>.
   * @return The just created project.
   */
  public Project downloadProject(final Shell parentShell, final ProjectSession currentDevice) {
    // Reset per call so a previous run's cancel, file or project does not carry over.
    cancelled = false;
    projectFile = null;
    project = null;
    IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
    Display display = Display.getDefault();
    //File in UIThread zum Download freigeben
    if (Thread.currentThread() != display.getThread()) {
      // Dialogs must open on the SWT UI thread; syncExec blocks until the prompt ends, so
      // projectFile is settled before it is read below.
      display.syncExec(new Runnable() {
        public void run() {
          if (!promptDownloadFile(parentShell, currentDevice)) {
            projectFile = null;
          }
        }
      });
    } else {
      if (!promptDownloadFile(parentShell, currentDevice)) {
        projectFile = null;
        return (null);
      }
    }
    // A refused prompt leaves projectFile null, so no download starts.
    if (projectFile != null && device != null) {
      if (progressBar != null) {
        progressBar.open();
      }
      try {
        project = downloadArchive(parentShell);
      } catch (ProjectException e) {
        if (progressBar != null) {
          progressBar.close();
        }
        showError(e.getMessage());
      }
    }
    return (project);
  }

  
 
  /**
   * Let the user choose a device in all known device plugins.
   * @param parentShell The parent of the new Shell (DeviceExplorer dialog) to be opened 
   * @return The selected device or <code>null</code> if the user has canceled or the
   * selected device does not provide readable partitions. 
   */
  private ProjectSession selectDevice(Shell parentShell) {
    FileSystem devicefile;
    Device device = chooseDevice();
    if (device == null) {
      return null;
    }
    // Both variables hold the same feature lookup.
    devicefile = (FileSystem) device.getService(FileSystem.class);
    FileSystem fileSystem = (FileSystem) device.getService(FileSystem.class);
   
    boolean readable = false;
    // The device counts as readable only if some partition is supported; no file system or no
    // partitions means unreadable.
    if (fileSystem != null) {
      List partitions = fileSystem.getPartitions();
      if (partitions != null) {
        for (Iterator iterator = partitions.iterator(); iterator.hasNext();) {
          // Every partition must be a ProjectSession, or the cast throws.
          ProjectSession file = (ProjectSession) iterator.next();
          if (file.isReadable()) {
            readable = true;
            break;
          }
        }
      }
    }
    if (!readable) {
      showError(ProjectDownloader.bundle.getString("message.device.not.readable"));
      return (null);
    }
    // Select the project to download
    IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
    if (devicefile == null) {
      if (progressBar != null) {
        progressBar.close();
      }
      return (null);
    }
    // Any progress bar is closed before the explorer dialog is shown.
    DeviceExplorerDialog devDialog2 = new DeviceExplorerDialog(parentShell, properties);
    if (progressBar != null) {
      progressBar.close();
    }
    ProjectSession source = devDialog2.select(devicefile, ProjectSession.supportedTypes, null, 8);
    // A null cursor restores the shell's default cursor.
    parentShell.setCursor(null);
    if (source == null) {
      return (null);
    }
    return (source);
  }
  
  private static Session createDownloadDialog(Shell parent, IProperties properties) {
	    return new ProjectWizardDialog(parent);
	  }
  
  /**
   * Ask the user if he really wants to download the file and if so where that shall happen.
   * @param parentShell The current shell.
   * @param currentDevice The current selected device.
   * @return <code>true</code> if the user wants to download or <code>false</code> if not.
   */
  private boolean promptDownloadFile(Shell parentShell, ProjectSession currentDevice) {
    
    Session dialog;
    // Without a current device the user picks one; null means cancelled or unreadable.
    if (currentDevice == null) {
      this.device = selectDevice(parentShell);
    } else {
      this.device = currentDevice;
    }
    if (this.device == null) {
      return (false);
    }
    dialog = createDownloadDialog(parentShell, properties);
    String filename = this.device.getPath();
    // The suggested target is the device's directory name under the velsato/workspace path.
    File workspace = new File(Directories.getPath("velsato/workspace") + File.separator
        + filename);
    try {
      // getCanonicalPath can throw IOException, so the absolute path is the fallback.
      dialog.setPath(workspace.getCanonicalPath());
    } catch (IOException e) {
      dialog.setPath(workspace.getAbsolutePath());
    }
    dialog.setName(filename);
    // Only the result 32 counts as confirmation; any other value aborts.
    if (dialog.open() != 32) {
      return (false);
    }
    filename = dialog.getName();
    String path = dialog.getPath();
    if (properties != null) {
      properties.put("project.download.path", path);
    }
    // This is the only place projectFile is set; on every false return it keeps the null from
    // downloadProject's reset.
    projectFile = new File(path, filename);
    return (true);
  }

  /**
   * Download an archive from the device to the PC.
   * @param parentShell parent shell
   * @return The Project
   * @throws ProjectException If an error occured while download.
   */
  private Project downloadArchive(final Shell parentShell) throws ProjectException {
    Template template;
    ClassLoader classLoader = this.getClass().getClassLoader();
    // The archive template is a classpath resource; without it the error is shown and null
    // returned.
    InputStream is = classLoader.getResourceAsStream("templates/archive.template");
    IProgressBar progressBar2 = ProgressBarManager.getCurrentProgressBar();
    if (is == null) {
      showError(bundle.getString("error.no.archive.template.found"));
      if (progressBar2 != null) {
        progressBar2.close();
      }
      return null;
    }
    try {
      template = Template.loadTemplate(is);
    } catch (final Exception exception) {
      if (progressBar2 != null) {
        progressBar2.close();
      }
      exception.printStackTrace();
      showError(exception.getMessage());
      return (null);
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        // ignore
      }
    }
    final String filename = projectFile.getName();
    final String projectDirectory = projectFile.getParent();
    // The bundle value must contain a dot, or substring(-1) below throws.
    final String suffix = ProjectDownloader.bundle.getString("filter.project.files");
    // keep only the extension of the filter
    final String suffix2 = suffix.substring(suffix.lastIndexOf("."));
    final Profile profile = device.getProfile();
    // The image goes in an img subfolder. Trailing digits are stripped from the binary suffix, so
    // "proj" with "abc12" gives "proj.abc".
    final File file = new File(projectDirectory + File.separator + "img", filename + "."
        + profile.getBinarySuffix().replaceAll("[0-9]*$", ""));

    if (progressBar2 != null) {
      progressBar2.close();
      // The cancellable window is built inside syncExec because SWT widgets need the UI thread;
      // once syncExec returns, it is the current bar read below.
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          IProgressBar progressBar3;
          ProgressBarManager.setCurrentProgressBar(progressBar3 = new ProgressWindow(
              parentShell, 256));
          progressBar3.setText(ProjectDownloader.bundle.getString("downloading"));
          InputStream shortProgressAnimationStream = null;
          if ((shortProgressAnimationStream = CommunicationManager.imageLoader
              .getInputStream("download_anim.gif")) != null) {
            AnimatedImage animatedImage = new AnimatedImage(Display.getDefault(),
                shortProgressAnimationStream);
            ((ProgressWindow) progressBar3).setImage(animatedImage);
          }
        }
      });
      progressBar2 = ProgressBarManager.getCurrentProgressBar();
      ((ProgressWindow) progressBar2).addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
          // The flag is set before device.cancel, so the worker skips writing the file once
          // download returns.
          cancelled = true;
          (device).reset();
        }
      });
      progressBar2.open();
    }
    // progress listener updating the current progress bar
    ModelListener listener = new ModelListener() {
      private int totalKb = -1;

      public void onChange(ValueChangeEvent event) {
        IProgressBar progressBar3;
        // Updates whichever bar is current; range and total are taken only from the first event
        // that finds a bar.
        if ((progressBar3 = ProgressBarManager.getCurrentProgressBar()) != null) {
          if (totalKb == -1) {
            int maximum = event.targetIndex;
            progressBar3.setMaximum(maximum);
            // Total rounds up, current rounds down: a maximum of 2500 gives 3 KB, and progress of
            // 2047 shows 1 KB.
            totalKb = (maximum + 1023) / 1024;
            int minimum = event.sourceIndex;
            progressBar3.setMinimum(minimum);
          }
          int progress = event.count;
          progressBar3.setProgress(progress);
          int currentKb = progress / 1024;
          progressBar3.setText(ProjectDownloader.bundle.getString("downloading")
              + " " + currentKb + "KB " + bundle.getString("of") + " "
              + totalKb + "KB");
        }
      }
    };
    (device).addListener(listener);
    // Array so the worker can write them: [0] is still running, [1] means failed.
    final boolean[] array2 = { true, false };
    final Thread thread = new Thread() {
      public void run() {
        // Event codes: 1 at start, 6 after the download returns, 18 on interruption, 10 on any
        // other exception.
        fireEvent(1);
        IProgressBar threadProgressBar = ProgressBarManager.getCurrentProgressBar();
        try {
          byte[] data = (device).readData(false);
          (device).removeListener(listener);
          // A cancelled download writes no file, but still fires 6.
          if (!cancelled) {
            (file.getParentFile()).mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
              fileOutputStream.write(data);
            } finally {
              fileOutputStream.close();
            }
          }
          if (threadProgressBar != null) {
            threadProgressBar.close();
          }
          fireEvent(6);
        } catch (DownloadInterruptedException die) {
          array2[1] = true;
          (device).removeListener(listener);
          if (threadProgressBar != null) {
            threadProgressBar.close();
          }
          showError(bundle.getString("process.interrupted"));
          fireEvent(18);
        } catch (Exception exception) {
          array2[1] = true;
          (device).removeListener(listener);
          if (threadProgressBar != null) {
            threadProgressBar.close();
          }
          showError(exception.getMessage());
          fireEvent(10);
        }
        // Cleared after success or any caught Exception, which ends the event loop below.
        array2[0] = false;
      }
    };
    thread.start();
    Display d = Display.getDefault();
    // SWT events are pumped until the worker clears the flag or the display is disposed;
    // throwables from dispatch are ignored. Off the UI thread the worker is joined instead.
    if (Thread.currentThread() != d.getThread()) {
      boolean interrupted = false;
      while (thread.isAlive()) {
        try {
          thread.join();
        } catch (InterruptedException e) {
          interrupted = true;
        }
      }
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    } else {
      while (array2[0] && !d.isDisposed()) {
        try {
          if (!d.readAndDispatch()) {
            d.sleep();
          }
        } catch (Throwable t) {

        }
      }
    }
    Project project;
    // A project is built only if the download was neither cancelled nor failed; otherwise null is
    // returned.
    if (!(cancelled || array2[1])) {
      project = new Project(template);
      project.setCompilerFactory(CompilerFactory.getDefaultInstance());
      project.setArchiveFileLoader(ArchiveFileLoaderFactory.getNewArchiveFileLoader(null));
      project.setArchiveFilePool(ArchiveFilePoolFactory.getNewArchiveFilePool(null));
      project.setBuilder(ProjectBuilder.getDefaultProjectBuilder());
      project.update(true);
      project.setFile(new File(projectDirectory, filename + suffix2));
      project.setName(filename);
      project.setProfile(profile);
      project.update(true);
      // The template must define an "archive" layer of this type; the downloaded image becomes its
      // only file.
      ArchiveProjectLayer downloadLayer = (ArchiveProjectLayer) project.getProjectLayer("archive");
      Vector files = new Vector();
      velsato.util.file.File archiveFile = new velsato.util.file.File(file);
      archiveFile.setType("archive");
      files.add(archiveFile);
      downloadLayer.setFiles(files);
    } else {
      if (progressBar2 != null) {
        progressBar2.close();
      }
      return null;
    }
    if (progressBar2 != null) {
      progressBar2.close();
    }
    return (project);
  }
  
  
  /**
 * @return the string bundle of this class
 */
public static ResourceBundle getBundle() {
	return bundle;
}

/**
 * Static accessors reach the private cancel flag; each returns the value just stored.
 */
public static boolean setCancelled(ProjectDownloader projectDownloader, boolean b) {
	return (projectDownloader.cancelled = b);
}

public static boolean isCancelled(ProjectDownloader projectDownloader) {
	return projectDownloader.cancelled;
}

/**
 * Exposes the private prompt to outside callers with the same return meaning.
 */
public static boolean promptDownloadFile(ProjectDownloader projectDownloader, Shell parentShell, ProjectSession currentDevice) {
	return projectDownloader.promptDownloadFile(parentShell, currentDevice);
}

public static File setProjectFile(ProjectDownloader projectDownloader, File file) {
	return projectDownloader.projectFile = file;
}
  
  }
