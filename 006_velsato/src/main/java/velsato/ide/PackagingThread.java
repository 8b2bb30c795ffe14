package velsato.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.profile.Profile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * This class provides a thread for packaging operations.
 */
public final class PackagingThread extends Thread {

    private final PackWizard wizard;

    /** targets representing the partitions, may be reset */
    private final List targets;
    /** parameter list used for elaboration of targets */
    private final ParameterList parameterList;
    /** target folder */
    private final File targetFolder;
    /** progress window */
    private final ProgressWindow window;
    /** current display */
    private final Display display;
    /** backup of original profile */
    private final Profile originalProfile;

    /**
     * Creates new thread
     * 
     * @param theWizard current wizard
     * @param theTargets targets representing the partitions, may be reset
     * @param theParameterList parameter list used for elaboration of targets
     * @param theTargetFolder target folder
     * @param theWindow progress window
     * @param theDisplay current display
     * @param theOriginalProfile backup of original profile
     */
    public PackagingThread(PackWizard theWizard, 
            List theTargets, 
            ParameterList theParameterList, 
            File theTargetFolder, 
            ProgressWindow theWindow, 
            Display theDisplay, 
            Profile theOriginalProfile) {
        targets = theTargets;
        parameterList = theParameterList;
        targetFolder = theTargetFolder;
        window = theWindow;
        display = theDisplay;
        originalProfile = theOriginalProfile;

        this.wizard = theWizard;
    }

    /**
     * Packaging.
     */
    @Override
    public final void run() {
        FileOutputStream out = null;
        List files = new ArrayList();
        // The target name is taken from the wizard fields at thread start.
        final File tempFile = wizard.getTargetFile();

        try {
            // The output file is opened before the first abort check, so it is created or emptied
            // even if packaging stops right away.
            out = new FileOutputStream(tempFile);
            if (PackWizard.isAborted(wizard)) {
                return;
            }

            // 1st, build the application partition -- if any
            if (wizard.project != null) {
                // look for a partition of type application
                ProjectSession partition = null;

                for (Iterator<ProjectSession> i = targets.iterator(); i.hasNext(); ) {
                    ProjectSession p = i.next();
                    PartitionType type = p.getNode();

                    // A partition without a type is treated as the application partition; the
                    // first match wins.
                    if (type == null || type.equals(PartitionType.APPLICATION)) {
                        partition = p;
                        break;
                    }
                }
                if (partition != null) {
                    List items = partition.getChildren();

                    // Items are cleared so archives from an earlier run are not packed again.
                    items.clear();

                    // create linker ..
                    LinkerEntry linker = LinkerFactory.getInstance().createLinker(
                            wizard.project.getProfile().getProtocol(), 
                            wizard.project.getName(), 
                            wizard.project.getArchiveFilePool(), 
                            wizard.project.getMainClassName(), 
                            wizard.project.getMainClassArguments(), 
                            partition, 
                            parameterList);

                    // .. and run it
                    linker.execute(false);

                    // Null results or a cancel end the run here; the finally block still restores
                    // the profile and closes the window.
                    ProjectSource[] archives = linker.getResults();
                    if (PackWizard.isAborted(wizard) || archives == null) {
                        return;
                    }

                    // Its result replaces the linker output and is checked again because it may
                    // also be null.
                    archives = ParameterFilter.filterParameters(archives, 
                            partition, 
                            parameterList);

                    if (PackWizard.isAborted(wizard) || archives == null) {
                        return;
                    }

                    items.addAll(Arrays.asList(archives));

                    // at last, put a header on it ..
                    partition.refresh();

                    // Partition files are looked up in targetFolder, the folder the virtual device
                    // was created on.
                    File fileName = new File(targetFolder, FlashMemoryAccess.getFileName(partition));
                    files.add(fileName);
                }
            }

            // Order in files is the order of concatenation: application partition, then the ROM
            // file system, then the binary image.
            if (PackWizard.isAborted(wizard)) {
                return;
            }

            // 2nd, build the ROMFS partition -- if any
            if (PackWizard.hasBftProject(wizard) && (wizard.importFiles != null) && !wizard.importFiles.isEmpty()) {
                ProjectSession partition = null;

                for (Iterator<ProjectSession> i = targets.iterator(); i.hasNext(); ) {
                    ProjectSession p = i.next();
                    PartitionType type = p.getNode();

                    // Unlike the application search, a ROM file system partition must carry an
                    // explicit type.
                    if (type != null && type.equals(PartitionType.ROMFS)) {
                        partition = p;
                        break;
                    }
                }

                if (partition != null) {
                    List items = partition.getChildren();

                    items.clear();
                    ProjectSource[] archives = RomfsArchiver.createRomfs(partition, 
                            wizard.importFiles, 
                            parameterList, 
                            wizard.projectInfo);

                    if (PackWizard.isAborted(wizard) || archives == null) {
                        return;
                    }

                    items.addAll(Arrays.asList(archives));

                    partition.refresh();

                    File fileName = new File(targetFolder, FlashMemoryAccess.getFileName(partition));
                    files.add(fileName);
                }
            }

            if (PackWizard.isAborted(wizard)) {
                return;
            }

            // 3rd, look if a binary image has been selected too -- if yes, add it
            // too, but only the matching one
            if (PackWizard.hasBftProject(wizard) && (wizard.binaryFile != null) && RomfsArchiver.matchesProfile(wizard.binaryFile, wizard.profile)) {
                // The binary file is only appended when it matches the selected profile.
                if (PackWizard.isAborted(wizard)) {
                    return;
                }
                files.add(wizard.binaryFile);
            }

            // write result
            if (!PackWizard.isAborted(wizard) && PackWizard.isFinishable(wizard) && !files.isEmpty()) {
                // Nothing is written unless the run was neither cancelled nor marked unfinishable;
                // files that do not exist are skipped.
                int available;

                // create one large ROM image from separate ROM images
                for (Iterator i = files.iterator(); i.hasNext(); ) {
                    File file = (File)i.next();

                    if (file.exists()) {
                        FileInputStream in = new FileInputStream(file);
                        try {
                            available = in.available();

                            // Copies in chunks sized by available() until it reports zero.
                            for (; available > 0; available = in.available()) {
                                byte[] buffer = new byte[available];
                                int read = in.read(buffer);
                                if (read > 0) {
                                    out.write(buffer, 0, read);
                                }
                            }
                            out.flush();
                        } finally {
                            try {
                                in.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // something went wrong,
            // close progress bar dialog and display error message
            window.close();
            // Runs on the UI thread and blocks this thread until the dialog is closed.
            display.syncExec(new Runnable() {
                public void run() {
                    MessageDialog dialog = new MessageDialog(wizard.getShell(), SWT.ICON_ERROR | SWT.OK);
                    dialog.setText(PackWizard.getBundle().getString("headline.error"));
                    dialog.setMessage(e.getMessage(), e.getCause());
                    dialog.open();
                    // Clearing finishable makes performFinish return false, so the wizard stays
                    // open after an error.
                    PackWizard.setFinishable(wizard, false);
                }
            });
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            // mark temporary files for deletion on exit
            File tempFiles[] = targetFolder.listFiles();

            // listFiles returns null when the folder does not exist, hence the check.
            if (tempFiles != null) {
                for (File tempFile2 : tempFiles) {
                    tempFile2.deleteOnExit();
                }
            }

            // finally close the streams: the folder the partitions were written to leaves the
            // file driver again
            if (targets != null) {
                // Every partition stream is closed, including partitions that were not built.
                for (Iterator i = targets.iterator(); i.hasNext(); ) {
                    Partition partition = (Partition)i.next();
                    FileDriver.removeEntry(partition.getStreamSource().getPort());
                }
            }

            // reset profile to original
            if (wizard.project != null && !wizard.profile.equals(originalProfile)) {
                wizard.project.setProfile(originalProfile);
            }
            // The progress bar is cleared before the window closes, ending the event loop that
            // performFinish keeps running.
            ProgressBarManager.setCurrentProgressBar(null);

            // close progress bar dialog
            window.close();
        }
    }
}
