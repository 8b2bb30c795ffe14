/*
 * Builds a preference page on which the user picks one device profile for a project. Profiles are
 * listed once in the constructor, and createContents lays out the device list, a hidden progress
 * bar and a search button. The first time the page is shown, the list is filled and the project's
 * current profile is preselected. The search button hands the page to a ProfileLoaderThread, and
 * static accessors let other classes reach the page's private widgets and state. performOk stores
 * the chosen profile in the project, and hiding the page during a search cancels it through
 * DeviceFinder.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.VelsaToException2;
import velsato.framework.widgets.DeviceLister;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public final class DeviceSelectionPreferencePage extends PreferencePage {
    private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs");

    private DeviceLister deviceLister;

    private ProgressBar progressBar;

    private Button searchButton;

    private SwtProgressBar searcher;

    /**
     * Filled in the constructor and used both to fill the list and to find the project's profile
     * in performDefaults.
     */
    private List<Profile> profiles;
    
    /**
     * Written only through setSearching and read in setVisible.
     */
    private boolean searching;

    public Project project;

    /**
     * Set only after setDevices and performDefaults succeed, so a failure is retried the next time
     * the page is shown.
     */
    public boolean initialized = false;

    /**
     * Stays null until a selection is made or performDefaults finds the project's profile;
     * performOk changes nothing in the project while it is null.
     */
    public Profile selectedProfile;

    /**
     * Read once per page from the "velsato.util.comm" settings under list key "denied.port". It
     * is an empty list when nothing is stored.
     */
    public List<String> deniedPorts = (new DeveloperSettings("velsato.util.comm")).getList("denied.port", new ArrayList<String>());

    public DeviceSelectionPreferencePage(final Project project) {
        super(bundle.getString("project.select.device"));
        this.project = project;
        // If listing fails, profiles is left empty and the error is only printed.
        try {
            profiles = ProfileFactory.listProfiles();
        } catch (final VelsaToException2 e) {
            profiles = new ArrayList<Profile>();
            e.printStackTrace();
        }
    }

    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (visible) {
            if (!initialized) {
                try {
                    deviceLister.setDevices(profiles);
                    searchButton.setEnabled(true);
                    performDefaults();
                    initialized = true;
                } catch (final VelsaToException2 e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (searching) {
                DeviceFinder.cancelSearch();
            }
        }
    }

    public Control createContents(final Composite parent) {
		Composite panel = new Composite(parent, SWT.NULL);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 6;
		layout.marginWidth = 0;
		panel.setLayout(layout);

        deviceLister = new DeviceLister(panel,SWT.SINGLE);
        deviceLister.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        progressBar = new ProgressBar(panel,SWT.HORIZONTAL | SWT.SMOOTH);
	    searchButton = new Button(panel,SWT.PUSH);
        searchButton.setText(bundle.getString("project.auto.search"));
        
        // The progress bar sits top left and stretches to 3 pixels short of the search button at
        // top right; the list starts 3 pixels below the button and fills the rest.
        FormData data = new FormData();
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(searchButton,-3);
        progressBar.setLayoutData(data);
        progressBar.setVisible(false);

		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		searchButton.setLayoutData(data);
        data = new FormData();
        data.left = new FormAttachment(0,0);
        data.top = new FormAttachment(searchButton,3);
        data.right = new FormAttachment(100,0);
        data.bottom = new FormAttachment(100,0);
        deviceLister.setLayoutData(data);

        deviceLister.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // An empty or null selection marks the page invalid; otherwise the first selected
                // profile becomes the choice.
                List<Profile> selected = deviceLister.getSelection();
                if (selected == null || selected.isEmpty()) {
                    setValid(false);
                    selectedProfile = null;
                } else {
                    setMessage(bundle.getString("project.select.device"));
                    setValid(true);
                    selectedProfile = selected.get(0);
                }
            }
        });
        searchButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Disabled until the search thread re-enables it.
                searchButton.setEnabled(false);
                Thread thread = new ProfileLoaderThread(DeviceSelectionPreferencePage.this);
                thread.start();
            }
        });
        searcher = new SwtProgressBar(progressBar, this);

        return panel;
    }

    private void showTemporaryMessage(final String message) {
        // asyncExec runs the message on the UI thread, so this may be called from any thread;
        // TemporaryMessage restores the default text after 5 seconds.
        Display display = Display.getDefault();
        display.asyncExec(new TemporaryMessage(this,message,display));
    }

    /**
     * Finds the project's profile by equals in profiles and selects the list's own instance; if it
     * is not there, selection and validity are left unchanged.
     */
    public void performDefaults() {
        super.performDefaults();
        if (!deviceLister.isDisposed()) {
            Profile profile = project.getProfile();
            int index = profiles.indexOf(profile);
            if (index >= 0) {
                profile = profiles.get(index);
                if (deviceLister == null || deviceLister.isDisposed()) {
                    return;
                }
                ArrayList<Profile> list = new ArrayList<Profile>();
                list.add(profile);
                deviceLister.setSelection(list);
                selectedProfile = profile;
                setValid(true);
            }
        }
    }

    public boolean performOk() {
        // setProfile must report true before anything else happens, and the project is marked
        // changed and updated only when it has a builder; super.performOk's result is returned
        // either way.
        if (selectedProfile != null && project.setProfile(selectedProfile)) {
            if (project.getBuilder() != null) {
                project.setChanged(true);
                project.update(true);
            }
        }
        return super.performOk();
    }

    /**
     * The static accessors below let other classes read or set the page's private fields, given a
     * page instance.
     */
    public static DeviceLister getDeviceLister(final DeviceSelectionPreferencePage page) {
        return page.deviceLister;
    }

    public static ResourceBundle getBundle() {
        return bundle;
    }

    public static Button getSearchButton(final DeviceSelectionPreferencePage page) {
        return page.searchButton;
    }

    public static SwtProgressBar getSearcher(final DeviceSelectionPreferencePage page) {
        return page.searcher;
    }

    /**
     * Returns its argument so the call can sit inside an expression.
     */
    public static boolean setSearching(final DeviceSelectionPreferencePage page, final boolean searching) {
        page.searching = searching;
        return searching;
    }

    public static List<Profile> getProfiles(final DeviceSelectionPreferencePage page) {
        return page.profiles;
    }

    public static void showTemporaryMessage(final DeviceSelectionPreferencePage page, final String message) {
        page.showTemporaryMessage(message);
    }
}
