/*
 * Uploads IDE projects, single files and device format operations to a connected device through a
 * ProjectSession or ArchiveSource, using SWT dialogs and a progress window. uploadProject first
 * offers to save unsaved editors. When the project has a backup archive, it sends that file
 * through uploadFile. Otherwise it checks every project layer for problems and checks the main
 * class, then loops on uploadToDevice, which may switch the project's profile to the device's and
 * ask for another pass. Each transfer runs on a new worker thread, while the calling thread pumps
 * display events until a shared running flag is cleared; the worker reports through fireEvent
 * codes, error dialogs and the progress bar. The uploadCancelled, mainClassSelected and
 * originalProfile fields are shared by the calling thread, the worker and UI callbacks, and
 * originalProfile lets the project's old profile be put back once the upload ends.
 */
package velsato.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ValidationException;
import velsato.editor.VelsaToException2;
import velsato.framework.frame.INavigatorManager;
import velsato.framework.widgets.AnimatedImage;
import velsato.framework.widgets.dialogs.MainClassSelector;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.profile.Profile;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.ArchiveProjectLayer;
import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.Project;
import velsato.util.project.ProjectBuilder;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * The fields hold the state of the current upload and are reset at the start of uploadProject, so
 * two overlapping uploads on one instance would share them.
 */
public final class DeviceBrowserUploader extends AbstractResourceDialog {
   /**
    * Set true before the main class prompt and cleared when the user picks no class. It is written
    * from the syncExec runnable on the display thread and read by uploadProject after syncExec
    * returns.
    */
   private boolean mainClassSelected;
   /**
    * Set by the progress window's cancel button on the display thread and polled by the upload
    * worker between steps; volatile, so the worker sees the change without other synchronization.
    */
   private volatile boolean uploadCancelled;
   /**
    * The project profile held before uploadToDevice replaced an abstract profile with the device's
    * concrete sub-profile. When it is non-null, the project must be given this profile back: the
    * worker does this after a started upload, and uploadProject does it before returning false or
    * throwing its compile-error exception.
    */
   private Profile originalProfile;
   private static final ResourceBundle deviceBrowserBundle;

   static {
      // Loaded once when the class is initialized; every dialog text and progress label below is
      // looked up in this bundle by key.
      deviceBrowserBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.devicebrowser");
   }

   /**
    * Returns true only when uploadToDevice reports a started upload (1), or returns uploadBackup's
    * result when the project has an archive layer flagged as backup. Throws UploadException when
    * any layer reports problems.
    */
   public final boolean uploadProject(Shell shell, Project project, INavigatorManager manager, ProjectSession session, int uploadType, LinkerFactory linkerFactory) throws VelsaToException2, UploadException {
      // Cleared on each call so that a cancel or a profile swap from an earlier upload on this
      // instance does not carry over.
      this.uploadCancelled = false;
      this.originalProfile = null;
      // The save prompt appears only when a manager is given; without one, unsaved state is
      // neither checked nor saved.
      if (manager != null && hasUnsavedChanges(project, manager)) {
         int answer = manager.showMessage(deviceBrowserBundle.getString("ask.project.save.all.upload"), 452);
         switch (answer) {
            // Answer 64 saves each open editor of the project, then saves the project itself only
            // if it still reports changes.
            case 64:
               List openEditors = manager.getOpenEditors(project);
               Iterator editorIterator = openEditors.iterator();

               while (editorIterator.hasNext()) {
                  IEditor editor = (IEditor)editorIterator.next();
                  editor.save();
               }

               if (project.hasChanged()) {
                  manager.saveProject(project);
               }

               // Waits for the rebuild triggered by saving, so the upload uses the saved sources.
               // On the display thread events keep being dispatched meanwhile. An interrupt does
               // not end the wait.
               Display buildDisplay = Display.getCurrent();
               while (project.getBuilder().isBuilding(project)) {
                  if (buildDisplay != null && !buildDisplay.isDisposed()) {
                     if (!buildDisplay.readAndDispatch()) {
                        buildDisplay.sleep();
                     }
                     continue;
                  }
                  try {
                     Thread.sleep(100L);
                  } catch (InterruptedException e) {
                  }
               }
               break;
            // Answer 256 aborts without uploading; any other answer falls to default and uploads
            // without saving.
            case 256:
               return false;
            default:
               break;
         }
      }

      ArchiveProjectLayer archiveLayer;
      // A backup archive layer takes priority: the backup file is sent as it is, with no problem
      // check, main class check or profile comparison.
      if ((archiveLayer = (ArchiveProjectLayer)project.getProjectLayer("archive")) != null && archiveLayer.isBackup()) {
         if (archiveLayer != null && archiveLayer.isBackup()) {
            return this.uploadBackup(shell, session, archiveLayer);
         } else {
            MessageBox box = new MessageBox(shell, 1);
            box.setText(deviceBrowserBundle.getString("headline.error"));
            box.setMessage(deviceBrowserBundle.getString("error.nothing.to.upload"));
            box.open();
            return false;
         }
      } else {
         int result;
         // Repeats the checks after each return of 2 from uploadToDevice, because the project
         // profile has just changed and the rebuilt layers and main class must be verified again.
         // For example, an abstract project profile matched to a concrete device profile gives one
         // pass that returns 2 and a second pass that uploads.
         do {
            Iterator layerIterator = project.listAllProjectLayers().iterator();

            while (layerIterator.hasNext()) {
               AbstractProjectLayer layer = (AbstractProjectLayer)layerIterator.next();
               // Any layer with problems stops the upload. The original profile is restored first,
               // because an earlier pass may have swapped it.
               if (layer.hasProblems((File)null, 1, null)) {
                  if (this.originalProfile != null) {
                     project.setProfile(this.originalProfile);
                     project.update(true);
                  }

                  throw new UploadException(deviceBrowserBundle.getString("error.compile.errors"), 1);
               }
            }

            ClassesProjectLayer classesLayer;
            // Projects without a classes layer skip the main class check entirely.
            if ((classesLayer = (ClassesProjectLayer)project.getProjectLayer(ClassesProjectLayer.class)) != null) {
               // Assumed true, so that only an explicit refusal in MainClassSelector clears it.
               this.mainClassSelected = true;
               if (classesLayer.getMainClass() == null) {
                  List entries = classesLayer.getEntries();
                  boolean hasClassFiles = false;
                  Iterator entryIterator = entries.iterator();

                  while (entryIterator.hasNext()) {
                     velsato.util.file.File entry = (velsato.util.file.File)entryIterator.next();
                     // Selection is asked for only when at least one entry ends in .class; a
                     // classes layer with no class files uploads without a main class.
                     if (entry.getName().endsWith(".class")) {
                        hasClassFiles = true;
                        break;
                     }
                  }

                  if (hasClassFiles) {
                     Display display = Display.getDefault();
                     // MainClassSelector runs on the display thread. From any other thread,
                     // syncExec runs it there and blocks until it finishes, so mainClassSelected
                     // is settled when it is checked below.
                     if (Thread.currentThread() != display.getThread()) {
                        display.syncExec(new Runnable() {
                           public final void run() {
                              if (!MainClassSelector.selectMainClass(project)) {
                                 DeviceBrowserUploader.this.mainClassSelected = false;
                              }

                           }
                        });
                     } else if (!MainClassSelector.selectMainClass(project)) {
                        this.mainClassSelected = false;
                     }

                     // A cancelled selection ends the upload with false, after restoring any
                     // swapped profile.
                     if (!this.mainClassSelected) {
                        if (this.originalProfile != null) {
                           project.setProfile(this.originalProfile);
                           project.update(true);
                        }

                        return false;
                     }

                     // Waits for any build of the project, polling every 100 ms. Unlike the wait
                     // after saving, it asks the default ProjectBuilder and does not dispatch
                     // display events.
                     while (ProjectBuilder.getDefaultProjectBuilder().isBuilding(project)) {
                        try {
                           Thread.sleep(100L);
                        } catch (InterruptedException e) {
                        }
                     }
                  }
               }
            }
         } while ((result = this.uploadToDevice(shell, project, session, uploadType, linkerFactory)) == 2);

         // When result is 1, the worker thread restores the profile itself, so this restore covers
         // only the 0 result.
         if (result != 1 && this.originalProfile != null) {
            project.setProfile(this.originalProfile);
            project.update(true);
         }

         return result == 1;
      }
   }

   /**
    * True when the project itself is marked changed, or otherwise when any open editor with
    * non-null content is modified for this project; a null project counts as unchanged.
    */
   private static boolean hasUnsavedChanges(Project project, INavigatorManager manager) {
      if (project == null) {
         return false;
      } else {
         boolean changed = false;
         if (!project.hasChanged()) {
            List openEditors = manager.getOpenEditors(project);
            Iterator editorIterator = openEditors.iterator();

            while (editorIterator.hasNext()) {
               IEditor editor = (IEditor)editorIterator.next();
               if (editor.getContent() != null && manager.isModified(editor.getContent(), project)) {
                  changed = true;
                  break;
               }
            }
         } else {
            changed = true;
         }

         return changed;
      }
   }

   /**
    * Sends one file's bytes to source on a worker thread. Returns false only for a null source;
    * any non-null source gives true even when the load fails, since failures are reported by
    * dialog and fireEvent codes. If no progress bar is current, no window is built and the method
    * returns as soon as the worker starts.
    */
   public final boolean uploadFile(Shell shell, File file, ArchiveSource source, boolean reloadModel) {
      if (source == null) {
         return false;
      } else {
         IProgressBar bar;
         // An existing progress bar is closed and replaced by a fresh ProgressWindow with an
         // upload animation and a cancel handler. The new window becomes the current bar, which
         // progressBar below picks up.
         if ((bar = ProgressBarManager.getCurrentProgressBar()) != null) {
            bar.close();
            ProgressBarManager.setCurrentProgressBar(bar = new ProgressWindow(shell, 256));
            bar.setText(deviceBrowserBundle.getString("uploading"));
            bar.setProgress(0);
            InputStream animation;
            if ((animation = imageLoader.getInputStream("upload_anim.gif")) != null) {
               AnimatedImage image = new AnimatedImage(Display.getDefault(), animation);
               ((ProgressWindow)bar).setImage(image);
            }

            ((ProgressWindow)bar).addSelectionListener(new SelectionAdapter() {
               // Cancelling sets the shared flag and calls source.reset() from the display thread,
               // while the worker may still be inside load.
               public final void widgetSelected(SelectionEvent event) {
                  DeviceBrowserUploader.this.uploadCancelled = true;
                  source.reset();
               }
            });
            bar.open();
         }

         IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
         // Progress listener. Its first event fixes the range, taking targetIndex as the maximum
         // and sourceIndex as the minimum; each event shows count in whole KB.
         ModelListener listener = new ModelListener() {
            private int totalKb = -1;

            public final void onChange(ValueChangeEvent event) {
               if (progressBar != null) {
                  if (this.totalKb == -1) {
                     int maximum = event.targetIndex;
                     progressBar.setMaximum(maximum);
                     // Integer division truncates, so a 5000-byte maximum shows as 4KB total,
                     // whereas uploadToDevice rounds the same value up to 5KB.
                     this.totalKb = maximum / 1024;
                     progressBar.setMinimum(event.sourceIndex);
                  }

                  int count = event.count;
                  progressBar.setProgress(count);
                  int countKb = count / 1024;
                  progressBar.setText(DeviceBrowserUploader.deviceBrowserBundle.getString("uploading") + " " + countKb + "KB " + DeviceBrowserUploader.deviceBrowserBundle.getString("of") + " " + this.totalKb + "KB");
               }

            }
         };
         source.addListener(listener);
         // A single-element array, so the anonymous worker can clear it; the calling thread polls
         // it to know when to stop pumping events.
         boolean[] running = new boolean[]{true};
         (new Thread() {
            public final void run() {
               // The codes fired here follow the same pattern as the other workers: 1 at start, 6
               // after a completed load, 18 on interruption and 10 on other errors.
               DeviceBrowserUploader.this.fireEvent(1);

               try {
                  FileInputStream stream = new FileInputStream(file);
                  try {
                     // The buffer is sized from available() and filled by one read call before the
                     // bytes are handed to source.load.
                     byte[] data = new byte[stream.available()];
                     stream.read(data);
                     source.load(data);
                  } finally {
                     stream.close();
                  }
                  // With reloadModel, the device model behind source is reset after loading;
                  // uploadBackup passes false.
                  if (reloadModel) {
                     DeviceBrowserUploader.resetDevice(source.getModel());
                  }

                  DeviceBrowserUploader.this.fireEvent(6);
               } catch (DownloadInterruptedException e) {
                  // The bar is closed before the dialog is shown, and it is closed again after the
                  // catch blocks on every path.
                  if (progressBar != null) {
                     progressBar.close();
                  }

                  DeviceBrowserUploader.this.showError(DeviceBrowserUploader.deviceBrowserBundle.getString("process.interrupted"));
                  DeviceBrowserUploader.this.fireEvent(18);
               } catch (Exception e) {
                  // Any other exception, including an IOException from reading the file, shows its
                  // message and fires 10.
                  if (progressBar != null) {
                     progressBar.close();
                  }

                  DeviceBrowserUploader.this.showError(e.getMessage());
                  DeviceBrowserUploader.this.fireEvent(10);
               }

               // The listener is removed on every path, so later events on source no longer update
               // this bar.
               source.removeListener(listener);
               if (progressBar != null) {
                  progressBar.close();
               }

               // Last step of the worker; clearing the flag lets the event-pumping loop on the
               // calling thread return.
               running[0] = false;
            }
         }).start();
         // The calling thread dispatches display events until the worker finishes, which keeps the
         // progress window and its cancel button working. Exceptions thrown by dispatched events
         // are swallowed, so the wait cannot end early. If the display is disposed, the loop exits
         // while the worker may still be running.
         if (progressBar != null) {
            Display display = Display.getDefault();

            while (running[0] && !display.isDisposed()) {
               try {
                  if (!display.readAndDispatch()) {
                     display.sleep();
                  }
               } catch (Throwable e) {
               }
            }
         }

         // Reached after the worker ends when a bar exists, or at once when none does.
         return true;
      }
   }

   /**
    * Sends the layer's backup file through uploadFile without reloading the model. Returns false
    * when there is no backup file, when the file does not exist, or when source is null.
    */
   private boolean uploadBackup(Shell shell, ArchiveSource source, ArchiveProjectLayer layer) {
      this.uploadCancelled = false;
      velsato.util.file.File backupFile;
      if ((backupFile = layer.getBackupFile()) != null && backupFile.exists()) {
         if (source == null) {
            return false;
         } else {
            return this.uploadFile(shell, backupFile, source, false);
         }
      } else {
         return false;
      }
   }

   /**
    * Returns false when the session is null or supports neither erase nor load. Otherwise it
    * returns true, even when the user declines the warning, so true does not mean formatting ran.
    */
   public final boolean formatDevice(ProjectSession session, boolean fullFormat) {
      IProgressBar bar = ProgressBarManager.getCurrentProgressBar();
      if (session != null && (session.supportsErase() || session.supportsLoad())) {
         // The requested mode falls back to the one the session supports: a full format without
         // erase support becomes a quick format, and a quick format without load support becomes a
         // full one.
         if (fullFormat && !session.supportsErase()) {
            fullFormat = false;
         } else if (!fullFormat && !session.supportsLoad()) {
            fullFormat = true;
         }

         // Nothing is done to the device unless the user confirms the data-loss warning.
         if (this.confirmWarning(deviceBrowserBundle.getString("warning.all.data.will.be.deleted"))) {
            Display display = Display.getDefault();
            InputStream animation;
            if (fullFormat) {
               if (bar != null) {
                  bar.setText(deviceBrowserBundle.getString("formatting") + " " + session.getName() + "...");
                  bar.setProgress(-1);
                  if (bar instanceof ProgressWindow && (animation = imageLoader.getInputStream("bulldozer.gif")) != null) {
                     AnimatedImage image = new AnimatedImage(Display.getDefault(), animation);
                     ((ProgressWindow)bar).setImage(image);
                  }

                  bar.open();
               }

               // Full format: session.format() runs on a worker thread with no listener attached,
               // so the bar shows only the text set above.
               boolean[] running = new boolean[]{true};
               (new Thread() {
                  public final void run() {
                     try {
                        // Success fires 6; a DeviceException closes the bar, shows its message and
                        // fires 10.
                        session.format();
                        DeviceBrowserUploader.this.fireEvent(6);
                     } catch (DeviceException e) {
                        if (bar != null) {
                           bar.close();
                        }

                        DeviceBrowserUploader.this.showError(e.getMessage());
                        DeviceBrowserUploader.this.fireEvent(10);
                     }

                     if (bar != null) {
                        bar.close();
                     }

                     // The worker clears the current bar and reactivates the IDE window itself,
                     // since the calling thread does not wait for it when there is no bar.
                     ProgressBarManager.setCurrentProgressBar((IProgressBar)null);
                     Configuration configuration;
                     if ((configuration = IdeWindowRegistry.get()) != null) {
                        configuration.setActive(true);
                     }

                     running[0] = false;
                  }
               }).start();
               // The caller waits only when a bar exists; it then closes the bar a second time,
               // and the cleanup below repeats what the worker did.
               if (bar != null) {
                  while (running[0] && !display.isDisposed()) {
                     try {
                        if (!display.readAndDispatch()) {
                           display.sleep();
                        }
                     } catch (Throwable e) {
                     }
                  }

                  bar.close();
               }

               // When no bar exists, this runs right after the worker starts, so the window can be
               // reactivated before format() has finished.
               ProgressBarManager.setCurrentProgressBar((IProgressBar)null);
               Configuration configuration;
               if ((configuration = IdeWindowRegistry.get()) != null) {
                  configuration.setActive(true);
               }

               return true;
            } else {
               // a quick format overwrites the whole device with 0xFF
               byte[] data = new byte[session.getSize()];

               // The image is held in memory as session.getSize() bytes; -1 is the signed byte
               // value of 0xFF.
               for (int i = 0; i < data.length; ++i) {
                  data[i] = -1;
               }

               if (bar != null) {
                  bar.setText(deviceBrowserBundle.getString("formatting") + " " + session.getName() + "...");
                  bar.setProgress(0);
                  if (bar instanceof ProgressWindow && (animation = imageLoader.getInputStream("bulldozer.gif")) != null) {
                     AnimatedImage image = new AnimatedImage(Display.getDefault(), animation);
                     ((ProgressWindow)bar).setImage(image);
                  }

                  bar.open();
               }

               // Quick-format progress listener. Its first event fixes the range from targetIndex
               // and sourceIndex, and the text shows a percentage of that total.
               ModelListener sessionListener = new ModelListener() {
                  private int total = -1;

                  public final void onChange(ValueChangeEvent event) {
                     if (bar != null) {
                        if (this.total == -1) {
                           this.total = event.targetIndex;
                           bar.setMaximum(this.total);
                           bar.setMinimum(event.sourceIndex);
                        }

                        int count = event.count;
                        bar.setProgress(count);
                        // The multiplication is done in long so large counts do not overflow int.
                        // For example, count 30,000,000 of total 40,000,000 gives 3,000,000,000 /
                        // 40,000,000 = 75%, although 3,000,000,000 exceeds the int range.
                        int percent = (int)(count * 100L / this.total);
                        bar.setText(DeviceBrowserUploader.deviceBrowserBundle.getString("formatting") + " " + session.getName() + "...  " + percent + "%");
                     }

                  }
               };
               // The listener is attached before the worker starts and removed by it, so every
               // event of the load updates the bar.
               session.addListener(sessionListener);
               boolean[] running = new boolean[]{true};
               (new Thread() {
                  public final void run() {
                     DeviceBrowserUploader.this.fireEvent(1);

                     try {
                        // A quick format is a plain load of the 0xFF image through the session.
                        // Success fires 6; any exception closes the bar, shows its message and
                        // fires 10.
                        session.load(data);
                        DeviceBrowserUploader.this.fireEvent(6);
                     } catch (Exception e) {
                        if (bar != null) {
                           bar.close();
                        }

                        DeviceBrowserUploader.this.showError(e.getMessage());
                        DeviceBrowserUploader.this.fireEvent(10);
                     }

                     // This cleanup runs on every path of the worker, as in the full-format
                     // branch.
                     session.removeListener(sessionListener);
                     if (bar != null) {
                        bar.close();
                     }

                     ProgressBarManager.setCurrentProgressBar((IProgressBar)null);
                     Configuration configuration;
                     if ((configuration = IdeWindowRegistry.get()) != null) {
                        configuration.setActive(true);
                     }

                     running[0] = false;
                  }
               }).start();
               // The caller waits only when a bar exists; without one the method returns true
               // while the load is still running.
               if (bar != null) {
                  while (running[0] && !display.isDisposed()) {
                     try {
                        if (!display.readAndDispatch()) {
                           display.sleep();
                        }
                     } catch (Throwable e) {
                     }
                  }
               }
            }
         }

         // Also reached when the confirmation was declined.
         return true;
      } else {
         return false;
      }
   }

   // Returns 1 when the upload was started, 2 when the project profile was changed to match the
   // connected device and the project has to be checked again, 0 otherwise.
   private int uploadToDevice(Shell shell, Project project, ProjectSession session, int uploadType, LinkerFactory linkerFactory) throws VelsaToException2 {
      // The default display supplies the wait cursor here and runs the event loop at the end.
      Display display = Display.getDefault();
      IProgressBar currentBar = ProgressBarManager.getCurrentProgressBar();
      // The destination history is read up front and updated by the worker when it finishes.
      // Without properties, a throwaway list is used and addToDestinationHistory stores nothing.
      List destinationHistory = this.properties != null ? this.properties.getList("destination.history", new ArrayList()) : new ArrayList();
      if (session != null) {
         Device device;
         // No session or no device model returns 0 after closing any bar, so uploadProject ends
         // with false.
         if ((device = session.getModel()) == null) {
            if (currentBar != null) {
               currentBar.close();
            }

            return 0;
         } else {
            Profile profile = device.getProfile();
            // Every later path resets the cursor before opening a dialog or returning.
            shell.setCursor(display.getSystemCursor(1));
            if (currentBar != null) {
               currentBar.setText(deviceBrowserBundle.getString("please.wait"));
               currentBar.setProgress(-1);
            }

            // A device whose profile is unknown cannot be matched against the project. The error
            // names it by device.toString() in place of <device>.
            if (profile == null) {
               shell.setCursor(null);
               String deviceName = device.toString();
               if (currentBar != null) {
                  currentBar.close();
               }

               this.showError(deviceBrowserBundle.getString("error.connected.device.not.found").replaceAll("<device>", deviceName));
               return 0;
            } else {
               // Equal profiles skip both the swap and the mismatch dialog.
               if (!project.getProfile().equals(profile)) {
                  // An abstract project profile, of which the device profile is a sub-profile, is
                  // replaced for this upload only. The old profile goes into originalProfile, the
                  // device name, build and revision go into the workspace device properties, and 2
                  // asks the caller to check the rebuilt project again. The current bar stays open
                  // on this path.
                  if (project.getProfile().isAbstract() && profile.isSubProfileOf(project.getProfile())) {
                     this.originalProfile = project.getProfile();
                     IProperties deviceProperties;
                     (deviceProperties = project.getWorkspace().getProperties("device")).put("name", profile.getName());
                     deviceProperties.put("build", profile.getBuild());
                     deviceProperties.put("revision", profile.getRevision());
                     project.setProfile(profile);
                     project.update(true);

                     // Polls the project's builder every 100 ms without dispatching display
                     // events; interrupts are ignored.
                     while (project.getBuilder().isBuilding(project)) {
                        try {
                           Thread.sleep(100L);
                        } catch (InterruptedException e) {
                        }
                     }

                     shell.setCursor(null);
                     return 2;
                  }

                  List projectLibraries = project.getProfile().getOptionalLibraryName();
                  List deviceLibraries = profile.getOptionalLibraryName();
                  // A mismatch means the device lacks an optional library that the project profile
                  // lists, or the two profiles are not compatible. For example, project libraries
                  // [A, B] against device libraries [A] open the dialog.
                  if (!deviceLibraries.containsAll(projectLibraries) || !project.getProfile().isCompatible(profile)) {
                     DeviceMismatchDialog dialog = new DeviceMismatchDialog(shell);
                     String message = deviceBrowserBundle.getString("message.devices.not.equal").replaceFirst("<device1>", profile.toString()).replaceFirst("<device2>", project.getProfile().toString());
                     String warning = deviceBrowserBundle.getString("message.continuing.may.result.in.error");
                     dialog.setMessage(message + "\n\n" + warning);
                     shell.setCursor(null);
                     if (currentBar != null) {
                        currentBar.close();
                     }

                     // Answer 32 adopts the device profile and returns 2 without recording
                     // originalProfile, so that change is not undone later. Answer 256 returns 0,
                     // and any other answer uploads despite the mismatch.
                     switch (dialog.open()) {
                        case 32:
                           project.setProfile(profile);
                           project.update(true);

                           while (project.getBuilder().isBuilding(project)) {
                              try {
                                 Thread.sleep(100L);
                              } catch (InterruptedException e) {
                              }
                           }

                           return 2;
                        case 256:
                           shell.setCursor(null);
                           return 0;
                        default:
                           break;
                     }
                  }
               }

               shell.setCursor(null);
               if (currentBar != null) {
                  currentBar.close();
                  // The current bar is replaced by a new cancellable ProgressWindow captioned with
                  // the device profile name, the session name and the request display name.
                  // Without a current bar, no window is shown and the method returns 1 as soon as
                  // the worker starts.
                  ProgressBarManager.setCurrentProgressBar(currentBar = new ProgressWindow(shell, 256));
                  currentBar.setAlternativeText(device.getProfile().getProfileIdentifier().getName() + ", " + session.getName() + " (" + device.getRequest().getDisplayName() + ")");
                  currentBar.setText(deviceBrowserBundle.getString("please.wait"));
                  currentBar.setProgress(-1);
                  InputStream animation;
                  if ((animation = imageLoader.getInputStream("upload_anim.gif")) != null) {
                     AnimatedImage image = new AnimatedImage(Display.getDefault(), animation);
                     ((ProgressWindow)currentBar).setImage(image);
                  }

                  ((ProgressWindow)currentBar).addSelectionListener(new SelectionAdapter() {
                     // Cancelling sets the shared flag and resets the session. The worker checks
                     // the flag between linking, filtering, adding the results, attaching the
                     // listener and refreshing.
                     public final void widgetSelected(SelectionEvent event) {
                        DeviceBrowserUploader.this.uploadCancelled = true;
                        session.reset();
                     }
                  });
                  currentBar.open();
               }

               // A fixed reference to the possibly replaced bar, for use by the listener and the
               // worker.
               IProgressBar progress = currentBar;
               ModelListener listener = new ModelListener() {
                  private int totalKb = -1;

                  public final void onChange(ValueChangeEvent event) {
                     if (progress != null) {
                        if (this.totalKb == -1) {
                           int maximum = event.targetIndex;
                           progress.setMaximum(maximum);
                           // Rounds up, unlike uploadFile: a 5000-byte maximum gives (5000 + 1023)
                           // / 1024 = 5KB, while 3000 bytes sent still show as 2KB.
                           this.totalKb = (maximum + 1023) / 1024;
                           progress.setMinimum(event.sourceIndex);
                        }

                        int count = event.count;
                        progress.setProgress(count);
                        int countKb = count / 1024;
                        progress.setText(DeviceBrowserUploader.deviceBrowserBundle.getString("uploading") + " " + countKb + "KB " + DeviceBrowserUploader.deviceBrowserBundle.getString("of") + " " + this.totalKb + "KB");
                     }

                  }
               };
               boolean[] running = new boolean[]{true};
               (new Thread() {
                  public final void run() {
                     // Records whether a catch block has already removed the listener and closed
                     // the bar, so the normal-path cleanup below runs only once.
                     boolean failed = false;
                     DeviceBrowserUploader.this.fireEvent(1);

                     try {
                        // The session's children list receives the linked results.
                        List targets = session.getChildren();
                        // Type 0 clears the existing children and falls through to type 1, which
                        // links and adds results without clearing. Any other type links nothing
                        // and only refreshes the session.
                        switch (uploadType) {
                           case 0:
                              targets.clear();
                           case 1:
                              String protocol = project.getProfile().getProtocol();
                              String name = project.getName();
                              IArchiveFilePool archiveFilePool = project.getArchiveFilePool();
                              String mainClassName = project.getMainClassName();
                              String mainClassArguments = project.getMainClassArguments();
                              // Linker parameters come from the device profile's "upload"
                              // parameter list, while the protocol comes from the project profile.
                              ParameterList parameterList = profile.getLinkerOptions().getParameterList("upload");
                              LinkerEntry linker;
                              (linker = linkerFactory.createLinker(protocol, name, archiveFilePool, mainClassName, mainClassArguments, session, parameterList)).execute(false);
                              ProjectSource[] sources = linker.getResults();
                              // The cancel flag is checked after each step, so a cancel during
                              // linking skips filtering, adding, attaching the listener and
                              // refreshing; the worker then finishes without firing 6.
                              if (!DeviceBrowserUploader.isUploadCancelled(DeviceBrowserUploader.this)) {
                                 sources = ParameterFilter.filterParameters(sources, session, parameterList);
                              }

                              if (!DeviceBrowserUploader.isUploadCancelled(DeviceBrowserUploader.this)) {
                                 targets.addAll(Arrays.asList(sources));
                              }
                              break;
                           default:
                              break;
                        }

                        if (!DeviceBrowserUploader.isUploadCancelled(DeviceBrowserUploader.this)) {
                           // The listener is attached only at this point, so it reflects events
                           // fired from refresh() onward and none from linking.
                           session.addListener(listener);
                        }

                        if (!DeviceBrowserUploader.isUploadCancelled(DeviceBrowserUploader.this)) {
                           session.refresh();
                           // The device is notified as updated only after a full replacement, and
                           // never for profiles named with the "VelsaTo/BFT" prefix.
                           if (uploadType == 0 && !profile.getName().startsWith("VelsaTo/BFT")) {
                              DeviceBrowserUploader.resetDevice(device);
                           }

                           // A successful upload moves this destination to the front of the
                           // history.
                           DeviceBrowserUploader.this.addToDestinationHistory(destinationHistory, session);
                           DeviceBrowserUploader.this.fireEvent(6);
                        }
                     } catch (LinkerException e) {
                        // On a LinkerException, a dialog is shown only when the exception carries
                        // no error list, and it includes the detail text when there is one.
                        failed = true;
                        session.removeListener(listener);
                        if (progress != null) {
                           progress.close();
                        }

                        if (e.getErrors() == null) {
                           if (e.getDetailMessage() != null) {
                              DeviceBrowserUploader.this.showErrorWithDetail(e.getMessage(), e.getDetailMessage());
                           } else {
                              DeviceBrowserUploader.this.showError(e.getMessage());
                           }
                        }

                        // Failures pass a null session, which leaves the history unchanged apart
                        // from trimming and storing it; an interrupted upload, handled below,
                        // still records the destination.
                        DeviceBrowserUploader.this.addToDestinationHistory(destinationHistory, (ProjectSession)null);
                        DeviceBrowserUploader.this.fireErrorEvent(e);
                     } catch (DownloadInterruptedException e) {
                        // An interruption shows the shared interrupted message and fires 18
                        // instead of an error event.
                        failed = true;
                        session.removeListener(listener);
                        if (progress != null) {
                           progress.close();
                        }

                        DeviceBrowserUploader.this.showError(DeviceBrowserUploader.deviceBrowserBundle.getString("process.interrupted"));
                        DeviceBrowserUploader.this.addToDestinationHistory(destinationHistory, session);
                        DeviceBrowserUploader.this.fireEvent(18);
                     } catch (IOException | ValidationException e) {
                        // This handler and the two that follow act alike: close the bar, show the
                        // localized message, leave the history unchanged and fire an error event.
                        failed = true;
                        session.removeListener(listener);
                        if (progress != null) {
                           progress.close();
                        }

                        DeviceBrowserUploader.this.showError(e.getLocalizedMessage());
                        DeviceBrowserUploader.this.addToDestinationHistory(destinationHistory, (ProjectSession)null);
                        DeviceBrowserUploader.this.fireErrorEvent(e);
                     } catch (AbstractProjectException e) {
                        failed = true;
                        session.removeListener(listener);
                        if (progress != null) {
                           progress.close();
                        }

                        DeviceBrowserUploader.this.showError(e.getLocalizedMessage());
                        DeviceBrowserUploader.this.addToDestinationHistory(destinationHistory, (ProjectSession)null);
                        DeviceBrowserUploader.this.fireErrorEvent(e);
                     } catch (DetailedIdeException e) {
                        failed = true;
                        session.removeListener(listener);
                        if (progress != null) {
                           progress.close();
                        }

                        DeviceBrowserUploader.this.showError(e.getLocalizedMessage());
                        DeviceBrowserUploader.this.addToDestinationHistory(destinationHistory, (ProjectSession)null);
                        DeviceBrowserUploader.this.fireErrorEvent(e);
                     }

                     // The profile swap is undone here on every outcome, because uploadProject
                     // skips its own restore when 1 is returned; originalProfile itself is not
                     // cleared.
                     if (DeviceBrowserUploader.this.originalProfile != null) {
                        project.setProfile(DeviceBrowserUploader.this.originalProfile);
                        project.update(true);
                     }

                     if (!failed) {
                        session.removeListener(listener);
                        if (progress != null) {
                           progress.close();
                        }
                     }

                     // The worker clears the current bar and reactivates the IDE window whether or
                     // not the caller waited.
                     ProgressBarManager.setCurrentProgressBar((IProgressBar)null);
                     Configuration configuration;
                     if ((configuration = IdeWindowRegistry.get()) != null) {
                        configuration.setActive(true);
                     }

                     running[0] = false;
                  }
               }).start();
               // Same event pump as in uploadFile; without a bar the caller does not wait.
               if (currentBar != null) {
                  Display eventDisplay = Display.getDefault();

                  while (running[0] && !eventDisplay.isDisposed()) {
                     try {
                        if (!eventDisplay.readAndDispatch()) {
                           eventDisplay.sleep();
                        }
                     } catch (Throwable e) {
                     }
                  }
               }

               // 1 means the worker was started, not that it succeeded; errors surface only
               // through dialogs and events.
               return 1;
            }
         }
      } else {
         if (currentBar != null) {
            currentBar.close();
         }

         return 0;
      }
   }

   /**
    * Moves the destination built from session to the front of history, keeps at most ten entries
    * and stores the list under destination.history. Nothing happens without properties, and a null
    * session only trims and stores.
    */
   private void addToDestinationHistory(List history, ProjectSession session) {
      if (this.properties != null) {
         if (session != null) {
            Device device = session.getModel();

            try {
               // The entry is the string form of a DestinationSpec built from the device's
               // request, the session name and the port name. Any of the three caught exceptions
               // skips adding it, but trimming and storing still happen.
               DestinationSpec destination = new DestinationSpec(device.getRequest().toString(), session.getName(), device.getPort().getName());
               // Removing an existing equal string first keeps entries unique; for example,
               // re-adding B to [A, B, C] gives [B, A, C].
               if (history.contains(destination.toString())) {
                  history.remove(destination.toString());
               }

               history.add(0, destination.toString());
            } catch (DriverMessageException e) {
            } catch (URISyntaxException e) {
            } catch (VelsaToException2 e) {
            }
         }

         // keep only the ten most recent destinations
         for (int i = history.size() - 1; i >= 10; --i) {
            // For instance, 11 entries after an add lose the one at index 10, the oldest.
            history.remove(i);
         }

         // The list is written back on every call, even when nothing was added.
         this.properties.putList("destination.history", history);
      }

   }

   /**
    * Static setter for mainClassSelected; returns the value just assigned.
    */
   public static boolean setMainClassSelected(DeviceBrowserUploader uploader, boolean selected) {
      return uploader.mainClassSelected = selected;
   }

   /**
    * Static setter for the cancel flag; returns the value just assigned.
    */
   public static boolean setUploadCancelled(DeviceBrowserUploader uploader, boolean cancelled) {
      return uploader.uploadCancelled = cancelled;
   }

   /**
    * Gives other classes access to the same bundle used here.
    */
   public static ResourceBundle getDeviceBrowserBundle() {
      return deviceBrowserBundle;
   }

   /**
    * Read by the upload worker between steps.
    */
   public static boolean isUploadCancelled(DeviceBrowserUploader uploader) {
      return uploader.uploadCancelled;
   }

   /**
    * Static bridge to the private history update.
    */
   public static void addToDestinationHistory(DeviceBrowserUploader uploader, List history, ProjectSession session) {
      uploader.addToDestinationHistory(history, session);
   }

   /**
    * Exposes the saved profile, which is null when no swap has happened since the last
    * uploadProject call.
    */
   public static Profile getOriginalProfile(DeviceBrowserUploader uploader) {
      return uploader.originalProfile;
   }
}
