package velsato.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.profile.Profile;
import velsato.util.project.Project;
import velsato.util.project.ProjectInfo;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class represents a wizard to build a ROM image of a 
 * project plus its dependencies.
 */
public final class PackWizard extends Wizard {

    /** resource bundle */
    private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.packngo.wizard");
    /** image loader */
    private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.comm.dialogs.packngo.wizard");

    /**
     * Index 0 always holds the "no project" placeholder added by setProjects, so real project
     * names start at index 1.
     */
    public List projectNames;
    public Project project;
    public Profile profile;
    /** project info to set up header file */
    public ProjectInfo projectInfo = new ProjectInfo();
    /** list of files to import into file system */
    public List importFiles;
    /** binary file to append to the image */
    public File binaryFile;

    /** target file name entered by user */
    public File projectFile;

    /** settings */
    public IProperties properties;

    /** instances of wizard pages */
    public WelcomePage startPage;
    public ProjectSelectionPage projectListPage;
    public DestinationPage packagePage;
    public DevicePage devicePage;
    public FirmwareFilePage linkerPage;
    public ProjectInfoPage infoPage;

    /** used to determine the order of the pages */
    public List pages = new Vector();

    /** true if a profile has been set explicitly */
    private boolean profileSelected;
    /** flag set to true if packaging was cancelled */
    private boolean aborted;
    /** indicates 'finishable' state */
    private boolean finishable;

    /**
     * Pages are not created here; addPages builds them, and until then setProject and setProfile
     * only store their values.
     */
    public PackWizard() {
        // set image and text for wizard
        setDefaultPageImageDescriptor(imageLoader.getImageDescriptor("packngo_big.gif"));
        setWindowTitle(bundle.getString("pack.n.go.wizard"));
    }

    /**
     * Sets the project and fires pages update.
     *
     * @param aProject current project
     */
    public final void setProject(final Project aProject) {
        // Must run before the project-info and profile updates below, which read the project
        // field.
        project = aProject;
        if (packagePage != null) {
            packagePage.setProject(project);
        }
        if (project != null) {
            // Runs on every project change, so the info page is refreshed from the newly selected
            // project.
            projectInfo.copyInto(project.getProjectInfo());
            if (infoPage != null) {
                infoPage.setProjectInfo(projectInfo);
            }

            // A profile chosen explicitly through setProfile wins; the project's own profile is
            // used only while none was chosen.
            if (!profileSelected) {
                // no profile has been set, try one from the new selected project
                updatePages(project.getProfile());
            }
        } else {
            // With no project, the explicit profile is re-applied if there is one; otherwise pages
            // are rebuilt for no profile.
            if (!profileSelected) {
                updatePages((Profile)null);
            } else {
                updatePages(profile);
            }
        }
    }

    /**
     * Returns true if BFT or BFT3 or BFT4 is target architecture.
     * 
     * @return see above
     * @see #isBftOrBft3Project()
     */
    private boolean isBftProject() {
        if (profile != null) {
            String architecture = profile.getLinkerOptions().getParameterList("upload").get("architecture", "");
            return "BFT".equals(architecture) || "BFT3".equals(architecture) || "BFT4".equals(architecture);
        }

        // With no profile every architecture check passes, so the linker page is added and a
        // project selection is not required.
        return true;
    }

    /**
     * Returns true if BFT or BFT3 are target architectures. 
     * 
     * @return see above
     * @see #isBftProject()
     */
    private boolean isBftOrBft3Project() {
        if (profile != null) {
            String architecture = profile.getLinkerOptions().getParameterList("upload").get("architecture", "");
            return "BFT".equals(architecture) || "BFT3".equals(architecture);
        }

        // With no profile this also passes, so the info page is added.
        return true;
    }

    /**
     * Sets the current profile and updates the pages.
     *
     * @param aProfile the profile to use
     */
    public final void setProfile(final Profile aProfile) {
        // Passing null clears the explicit choice, so the next setProject falls back to that
        // project's profile again.
        profileSelected = (aProfile != null);
        updatePages(aProfile);
    }

    /**
     * Strips the 'version' part of the binary suffix and returns
     * only the actual "characters". (So, for example, "state1" or "cab001" 
     * will be converted to "state" or "cab".)
     * 
     * @param binarySuffix binary suffix as taken from profile
     * @return basic suffix
     */
    private static String stripVersion(String binarySuffix) {
        // Only trailing digits are removed, e.g. "state1" becomes "state" and "a1b2" becomes
        // "a1b"; a suffix of digits only becomes empty.
        return binarySuffix.replaceAll("[0-9]*$", "");
    }

    /**
     * Updates the pages in list according to the given new profile.
     *
     * @param aProfile profile as basis to update pages
     */
    private void updatePages(final Profile aProfile) {
        profile = aProfile;
        // The pages exist only after addPages, so before that call only the profile is stored.
        if ((linkerPage != null) && (projectListPage != null)) {
            if (profile != null) {
                packagePage.setExtension(stripVersion(profile.getBinarySuffix()));
                linkerPage.setProfile(profile);
            } else {
                packagePage.setExtension((String)null);
                linkerPage.setProfile((Profile)null);
            }
            devicePage.selectProfile(profile);

            // The sequence is rebuilt from scratch, so pages a previous profile added do not
            // survive a profile change.
            pages.clear();
            pages.add(startPage);
            pages.add(projectListPage);
            pages.add(packagePage);
            pages.add(devicePage);
            // The linker page is shown for BFT, BFT3 and BFT4, and the info page below only for
            // BFT and BFT3.
            if (isBftProject()) {
                // project can be null in case of a project-less ROMFS
                projectListPage.setSelectionRequired(false);
                pages.add(linkerPage);
            } else {
                projectListPage.setSelectionRequired(true);
            }
            if (isBftOrBft3Project()) {
                // control header file only needed in connection with BFT and BFT3
                pages.add(infoPage);
            }
        }
    }

    /** 
     * Hook invoked by the framework in order to let the wizard 
     * control the page sequencing. This method is called on all
     * wizard pages including the last page of the wizard.
     *
     * @param page currently active page
     * @return next page in list
     */
    public final IWizardPage getNextPage(final IWizardPage page) {
        // A page not in the sequence (index -1) or the last one has no successor, which disables
        // Next.
        int index = pages.indexOf(page);
        if (index != (pages.size() - 1) && index != -1) {
            return (IWizardPage)pages.get(index + 1);
        } else {
            return null;
        }
    }

    /** 
     * Hook invoked by the framework in order to let the wizard 
     * control the pages sequencing. This method is called on 
     * all pages including the first page.
     *
     * @param page currently active page
     * @return previous page in list
     */
    public final IWizardPage getPreviousPage(final IWizardPage page) {
        int index = pages.indexOf(page);
        // The first page or a page dropped from the sequence has no predecessor, which disables
        // Back.
        if (index != 0 && index != -1) {
            return (IWizardPage)pages.get(index - 1);
        } else {
            return null;
        }
    }

    /**
     * Sets the list of projects.
     *
     * @param projects list of projects to choose from
     * @param actProj current selected project
     */
    public final void setProjects(final List projects, final Project actProj) {
        if (projects != null) {
            // The caller's list is copied, so inserting the placeholder below does not change it.
            projectNames = new ArrayList(projects);
        } else {
            projectNames = new ArrayList();
        }
        // The placeholder makes the name list non-empty even when projects is null or empty.
        projectNames.add(0, bundle.getString("no.project"));

        // Must run before setInput so the page receives the project after setProject has handled
        // it.
        setProject(actProj);

        if (projectListPage != null) {
            projectListPage.setInput(projectNames, project);
        }
    }

    /**
     * Returns index of page.
     *
     * @param page wizard page to search for
     * @return index of page in wizard or -1
     */
    private int indexOfPage(final IWizardPage page) {
        // This index follows the order pages were registered in addPages, not the current
        // sequence.
        return Arrays.asList(getPages()).indexOf(page);
    }

    /**
     * Creates the wizard pages and sets up the default page order.
     */
    public final void addPages() {
        startPage = new WelcomePage();
        projectListPage = new ProjectSelectionPage();
        packagePage = new DestinationPage();
        devicePage = new DevicePage();
        linkerPage = new FirmwareFilePage();
        infoPage = new ProjectInfoPage();

        // All six pages are registered with the wizard so that each gets created; the sequence
        // list alone controls which are visited.
        addPage(startPage);
        addPage(projectListPage);
        addPage(packagePage);
        addPage(devicePage);
        addPage(linkerPage);
        addPage(infoPage);

        // configure default pages
        pages.add(startPage);
        pages.add(projectListPage);
        pages.add(packagePage);
        pages.add(devicePage);
        // Same selection rules as updatePages, applied to whatever profile was set before the
        // pages existed.
        if (isBftProject()) {
            pages.add(linkerPage);
            // project can be null in case of a project-less ROMFS
            projectListPage.setSelectionRequired(false);
        } else {
            projectListPage.setSelectionRequired(true);
        }
        if (isBftOrBft3Project()) {
            // control header file only needed in connection with BFT
            pages.add(infoPage);
        }

        // setup default
        if (projectNames != null) {
            projectListPage.setInput(projectNames, project);
        }
        // Repeats setProject now that the pages exist, pushing a project and profile set earlier
        // into them.
        setProject(project);
        devicePage.selectProfile(profile);
        infoPage.setProjectInfo(projectInfo);

        if (profile != null) {
            linkerPage.setProfile(profile);
        }
    }
    
    /**
     * Returns true if the wizard can be finished (Finish button enabled).
     * 
     * @return completelyness of wizard
     */
    @Override
    public final boolean canFinish() {
        // Finish stays disabled on the first two registered pages, without a profile or target
        // file, and without a project unless the target is BFT-family and at least one file is to
        // be imported into the ROM file system.
        if ((getContainer().getCurrentPage() == getStartingPage())
                || (indexOfPage(getContainer().getCurrentPage()) <= 1) 
                ||(profile == null)
                || (projectFile == null)
                || ((project == null) 
                        && (!isBftProject() 
                                || (importFiles == null) 
                                || importFiles.isEmpty()))) {
            return false;
        }
        return true;
    }

    /**
     * Packages the application and/or its resources into
     * a ROM image and saves it on the disk.
     * 
     * @return true to accept actions, false to quit dialog
     */
    public final boolean performFinish() {
        // History is saved even when finishing is refused below.
        packagePage.saveHistory();
        finishable = canFinish();
        aborted = false;
        if (finishable) {
            File tempFolder = getTempFile();
            final List targets;
            // Null means no virtual device could be created for the profile; returning false keeps
            // the wizard open.
            if ((targets = collectTargetItems()) == null || targets.isEmpty()) {
                // could not collect targets, display text and return
                MessageDialog dialog = new MessageDialog(getShell(), SWT.ICON_ERROR | SWT.OK);
                dialog.setText(bundle.getString("headline.error"));
                dialog.setMessage(bundle.getString("pack.n.go.not.for.this.device"));
                dialog.open();
                return false;
            }

            final ProgressWindow window = new ProgressWindow(getShell(), 256);
            window.setProgress(-1);
            window.open();
            ProgressBarManager.setCurrentProgressBar(window);
            // Cancel stops the ROM file system packer and resets every partition; the worker
            // thread sees the aborted flag at its next check.
            window.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    aborted = true;
                    RomfsArchiver.cancel();
                    for (Iterator i = targets.iterator(); i.hasNext(); ) {
                        ProjectSession partition = (ProjectSession)i.next();
                        partition.reset();
                    }
                }
            });

            // build the archive in a separate thread
            final Display display = Display.getCurrent();

            // remember current profile in case it will be altered during
            // this pack'n'go operation
            final Profile originalProfile = (project != null) ? project.getProfile() : null;
            // The project temporarily takes the selected profile for the build; PackagingThread
            // restores originalProfile when it finishes.
            if (project != null && !profile.equals(originalProfile)) {
                project.setProfile(profile);
            }
            // The same upload parameter list that decides the BFT architecture is handed to the
            // worker thread.
            final ParameterList parameterList = profile.getLinkerOptions().getParameterList("upload");
            Thread thread = new PackagingThread(this, targets, parameterList, tempFolder, window, display, originalProfile);
            thread.start();

            // keep the event loop running while the shell is open
            Shell topLevel = display.getActiveShell();
            // performFinish blocks here, dispatching events until the shell captured above is
            // disposed, so the worker can still use display.syncExec for its error dialog.
            while (topLevel != null && !topLevel.isDisposed()) {
                try {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                } catch (Throwable t) {
                    // ignore all throwables, the event loop must keep alive
                    // as long as the shell exists
                }
            }
        }

        // False after a cancel or when the worker reset finishable on an error, which keeps the
        // wizard open.
        return finishable && !aborted;
    } 

    /**
     * Returns a temporary folder which is used for the archiving
     * process.
     * 
     * @return temporary folder
     */
    private File getTempFile() {
        // One working folder per target name, e.g. target "app.bin" uses
        // <tmpdir>/velsato/pack-n-go/app.bin; "temp", relative to the working directory, is used
        // when the property is unset.
        return new File(System.getProperty("java.io.tmpdir", "temp") + File.separator 
                + "velsato" + File.separator + "pack-n-go" + File.separator + projectFile.getName()); 
    }

    /**
     * Returns a list of targets (partitions) created according to the
     * current virtual device's configuration. Returns null if no
     * virtual device is available.
     * 
     * @return list of partitions or null
     */
    private List collectTargetItems() {
        // collect targets
        File tempFolder = getTempFile();
        // The folder must exist and be emptied before the virtual device writes its partition
        // files into it.
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
            tempFolder.deleteOnExit();
        } else {
            // File.delete removes only files and empty folders, so non-empty subfolders stay in
            // place.
            for (File deleteFile : tempFolder.listFiles()) {
                deleteFile.delete();
            }
        }

        Device device = DeviceFinder.createVirtualDevice(profile, tempFolder);
        if (device == null) {
            // virtual device not available
            return null;
        }
        FileSystem fileSystem = device.getService(FileSystem.class);
        return fileSystem.getPartitions();
    }

    /**
     * Returns file name of generated target
     * 
     * @return file name
     */
    public final File getTargetFile() {
        // E.g. target "image" with suffix "state1" becomes "image.state"; "image.STATE" and also
        // "mystate" are kept as is, since the check ignores case and does not look for a dot.
        String suffix = stripVersion(profile.getBinarySuffix());
        String extension;
        if (!(extension = projectFile.getName()).toLowerCase().endsWith(suffix.toLowerCase())) {
            extension += "." + suffix;
        }

        return new File(projectFile.getParentFile(), extension);
    }

    /**
     * Cancels the wizard.
     * 
     * @return true to accept Cancel, false otherwise
     */
    @Override
    public final boolean performCancel() {
        boolean answer = super.performCancel();
        return answer;
    }

    /**
     * Static accessors give PackagingThread access to the private flags; each setter returns the
     * value it stored.
     */
    public static boolean setAborted(PackWizard wizard, boolean aborted) {
        return wizard.aborted = aborted;
    }

    public static boolean isAborted(PackWizard wizard) {
        return wizard.aborted;
    }

    /**
     * Reads the current profile, so the answer follows the profile at call time.
     */
    public static boolean hasBftProject(PackWizard wizard) {
        return wizard.isBftProject();
    }

    public static boolean isFinishable(PackWizard wizard) {
        return wizard.finishable;
    }

    public static ResourceBundle getBundle() {
        return bundle;
    }

    public static boolean setFinishable(PackWizard wizard, boolean finishable) {
        return wizard.finishable = finishable;
    }
}
