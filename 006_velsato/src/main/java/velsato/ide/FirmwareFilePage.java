package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.List;

import velsato.framework.widgets.CButton;
import velsato.util.profile.Profile;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * A wizard page to allow selection of
 * additional files
 * 
 */
public final class FirmwareFilePage extends WizardPage {

    /** Use this message set for this dialog */
    private static final ResourceBundle messages = ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.packngo.wizard");
    
    /** Use the image loader for this package */
    private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.comm.dialogs.packngo.wizard");
    
    /** The image presented on the select firmware file button */
    private final Image browseImage = imageLoader.getImage("browse_firmware.gif");
    /** The image presented on the remove firmware file button */
    private final Image removeImage = imageLoader.getImage("remove_firmware.gif");
    
      
    /** Bold font for the format and version labels */
    private Font versionFont;
    
    /** A list of selected and previously selected files */
    private FileListComposite fileSelector;
    
    /** a list of all selected files that are in the project */
    private List selectedFiles;
    
    /** A file to pack into the jar */
    private File firmwareFile;
    /** A list of properties to operate with. */
    private IProperties properties;
    /** The profile to get the settings from */
    private Profile profile;
    
    /** A label to present information about the file format */
    private Label formatLabel;
    /** A label to present the version of that file */
    private Label versionLabel;
    
    /** The icon signalling an error or an information */
    private Label iconLabel;
    /** The message to explain the error */
    private Label messageLabel;
    
    
    
    /**
     * Create a new wizard page
     */
    public FirmwareFilePage() {
        // The page starts complete because choosing a firmware file is optional.
        super("FilePage", messages.getString("pack.n.go.select.files"), null); 
        setPageComplete(true);
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
        // The profile may arrive before the controls exist. updateStatus writes to the labels, so
        // it only runs once the controls are built and not yet disposed.
        if(getControl() != null && !getControl().isDisposed()) {
            updateStatus();
        }
    }
    
    /**
     * Create the contents of this wizard page. It will consist
     * of the following widgets:
     * <ol>
     *  <li>A group that holds project files</li>
     *  <li>A group that links to binary firmware files</li>
     *  <li>A button to select an external file</li>
     *  <li>A button to delete an external file</li>
     * </ol>
     * 
     * @param parent the parent composite to layout the page.
     */
    public void createControl(Composite parent) {
        
        // Create a content wrapper for this page
        Composite contents = new Composite(parent, SWT.NONE);
        contents.setLayout(new GridLayout(1,false));
        
        // Create group for file selection
        Group lFileList = new Group(contents, SWT.SHADOW_IN);
        lFileList.setText(messages.getString("pack.n.go.select.romfs.files"));
        lFileList.setLayout(new GridLayout(1,false));
        lFileList.setLayoutData(new GridData(GridData.FILL_BOTH));

        fileSelector = new FileListComposite(lFileList, SWT.NONE);
        // Properties are taken from the wizard when the controls are built, so the wizard must be
        // a PackWizard with its properties already set.
        properties = ((PackWizard) getWizard()).properties;
        
        fileSelector.m_properties = properties;
        fileSelector.setLayoutData(new GridData(GridData.FILL_BOTH));
        fileSelector.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Every change in the file list replaces the wizard's import list with the current
                // selection.
                setSelectedFiles(fileSelector.getFiles());
                ((PackWizard) getWizard()).importFiles = selectedFiles;
            }
        });
        // ^^^^ End of selectable file list
        
        
        // VVVV Begin of selectable firmware section
        Group lFimwareGroup = new Group(contents, SWT.SHADOW_IN);
        lFimwareGroup.setText(messages.getString("pack.n.go.select.firmware.upgrade"));
        // Two columns: row one holds the path field and browse button, row two the firmware info
        // and remove button.
        GridLayout lLayout = new GridLayout(2, false);
        lLayout.verticalSpacing = 3;
        lFimwareGroup.setLayout(lLayout);
        lFimwareGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // add a text field
        final Text executableText = new Text(lFimwareGroup, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        executableText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        executableText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL));
        // add the select button
        final Button browseButton = new CButton(lFimwareGroup, SWT.PUSH);
        browseButton.setText(messages.getString("pack.n.go.browse"));
        browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        browseButton.setImage(browseImage);
        final Composite firmwareInfo = createFirmwareInfo(lFimwareGroup);
        
        final Button removeButton = new CButton(lFimwareGroup, SWT.PUSH);
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        removeButton.setText(messages.getString("pack.n.go.delete"));
        removeButton.setImage(removeImage);
        // The remove button and firmware info stay hidden until a file is chosen.
        removeButton.setVisible(false);
        firmwareInfo.setVisible(false);
        
        // the button event handler
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String lArchiveExtension = profile.getBinarySuffix();
                if(lArchiveExtension != null) {
                    // Trailing digits are stripped from the suffix, e.g. "bin12" becomes "bin", so
                    // the filter matches any version.
                    lArchiveExtension = lArchiveExtension.replaceAll("[0-9]*$", "");
                }
                FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN | SWT.SINGLE);

                // Without a suffix the dialog offers all files.
                fileDialog.setFilterNames(new String[]{(lArchiveExtension == null ) ? 
                        getMessages().getString("dialog.filter.all.files") :
                        getMessages().getString("dialog.filter.archive.files") + " (*." + lArchiveExtension + ")"});
                fileDialog.setFilterExtensions(new String[]{(lArchiveExtension == null ) ? 
                        getMessages().getString("filter.all.files"):
                        "*." + lArchiveExtension});
                
                String lFilterPath = ".";
                if(getProperties() != null) {
                    // The dialog opens in the last used firmware directory, defaulting to the
                    // current directory.
                    lFilterPath = getProperties().get("firmware.path", lFilterPath);
                }
                try {
                    lFilterPath = new File(lFilterPath).getCanonicalPath();
                } catch (IOException e) {
                    // keep the path as it is if it can not be resolved
                }
                fileDialog.setFilterPath(lFilterPath);
                
                
                // open returns null on cancel, which leaves the selection unchanged.
                String firmwarePath = fileDialog.open();
                if (firmwarePath != null) {
                    setFirmwareFile(new File(firmwarePath));
                    ((PackWizard) getWizard()).binaryFile = getFirmwareFile();
                    executableText.setText(firmwarePath);
                    refreshStatus();
                    firmwareInfo.setVisible(true);
                    if(getProperties() != null) {
                        // The file's parent directory is remembered for the next dialog.
                        getProperties().put("firmware.path", getFirmwareFile().getParent());
                    }
                    removeButton.setVisible(true);
                }
            }
        });
        
        removeButton.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent event) {
               // Nothing happens when no file is selected.
               if(getFirmwareFile() != null) {
                   setFirmwareFile(null);
                   ((PackWizard) getWizard()).binaryFile = getFirmwareFile();
                   executableText.setText("");
                   refreshStatus();
                   firmwareInfo.setVisible(false);
                   removeButton.setVisible(false);
               }
           }
        });
        
        
        // The page disposes its two button images and the bold font it created when the parent
        // goes away.
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if(getBrowseImage() != null) {
                    getBrowseImage().dispose();
                }
                if(getRemoveImage() != null) {
                    getRemoveImage().dispose();
                }
                if(getVersionFont() != null) {
                    getVersionFont().dispose();
                }
            }
        });
        
        setControl(contents);
        
    }
    /**
     * Read format and version of the selected firmware file and
     * update the labels and the page completion state.
     */
    private void updateStatus() {
        // A null magic and a negative version stand for unknown format and version.
        String lMagic = null;
        int lVersion = -1;
        if(profile != null && firmwareFile != null) {
            // The target architecture comes from the profile's upload linker options, with an
            // empty string if unset.
            String target = profile.getLinkerOptions().getParameterList("upload").get("architecture", "");
            byte[] magic = RomfsArchiver.magicForArchitecture(target);
            // An architecture without a known magic leaves the version at -1, which shows as
            // unknown.
            if(magic != null) {
                lVersion = RomfsArchiver.readHeaderField(firmwareFile, magic);
                // The magic bytes are shown as text in the platform default charset.
                lMagic = new String(magic);
            }
        }
        // A non-negative version means the header was recognized, so the page can finish.
        if(lVersion >= 0) {
            versionLabel.setText(String.valueOf(lVersion));
            versionLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
            formatLabel.setText(lMagic);
            formatLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
            showMessage("pack.n.go.select.firmware.upgrade.info", SWT.ICON_WARNING);
            setPageComplete(true);
        } else {
            versionLabel.setText(messages.getString("pack.n.go.select.firmware.unknown"));
            versionLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
            formatLabel.setText(messages.getString("pack.n.go.select.firmware.unknown"));
            formatLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
            showMessage("pack.n.go.select.firmware.upgrade.error", SWT.ICON_ERROR);
            // An unrecognized file blocks finishing. With no file chosen the page stays complete,
            // since firmware is optional.
            setPageComplete(firmwareFile == null);
        }
    }
    /**
     * Create the selected firmware information draw by the tool
     * 
     * @param parent where to put the element
     * @return the composite that holds the text field
     */
    private Composite createFirmwareInfo(Composite parent) {
        Composite infoPanel = new Composite(parent, SWT.NONE);
        infoPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Three columns: the label block, the status icon and the message text.
        GridLayout infoLayout = new GridLayout(3, false);
        infoLayout.marginWidth = 0;
        infoLayout.marginHeight = 0;
        infoLayout.marginTop = 0;
        infoLayout.horizontalSpacing = 6;
        infoLayout.marginLeft = 0;
        infoPanel.setLayout(infoLayout);
        
        // The composite that holds the labels
        Composite labelComposite = new Composite(infoPanel, SWT.NONE);
        labelComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL));
        
        // The bold font is built from the first entry of the system font data and is disposed with
        // the parent.
        FontData fontData = Display.getDefault().getSystemFont().getFontData()[0];
        versionFont = new Font(Display.getDefault(), fontData.getName(), fontData.getHeight(), SWT.BOLD);
        
        // two columns: caption and value
        GridLayout groupLayout = new GridLayout(2, false);
        groupLayout.marginTop = 0;
        groupLayout.marginWidth = 0;
        groupLayout.marginHeight = 0;
        groupLayout.marginLeft = 6;
        groupLayout.verticalSpacing = 0;
        
        labelComposite.setLayout(groupLayout);
        
        Label formatNote = new Label(labelComposite, SWT.NONE);
        formatNote.setText(messages.getString("type.format") + ":");
        formatLabel = new Label(labelComposite, SWT.NONE);
        formatLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        formatLabel.setFont(versionFont);
        
        Label versionNote = new Label(labelComposite, SWT.NONE);
        versionNote.setText(messages.getString("version") + ":");
        versionLabel = new Label(labelComposite, SWT.NONE);
        versionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        versionLabel.setFont(versionFont);
        
        // above are the labels with version and format information
        // below is the section for error and version
        
        iconLabel = new Label(infoPanel, SWT.NONE);
        
        messageLabel = new Label(infoPanel, SWT.WRAP);
        
        // Must run after all labels exist, because updateStatus writes to them.
        updateStatus();
        // No file is chosen yet, so updateStatus shows the error message. The info message
        // replaces it here.
        showMessage("pack.n.go.select.firmware.upgrade.info", SWT.ICON_WARNING);
        
        return infoPanel;
    }
    
    /**
     * Show the given message with the string from the resource bundle
     * associated with the key and put the icon to iconLabel
     * 
     * @param key to the message in the resource bundle
     * @param icon a system api icon
     */
    private void showMessage(String key, int icon) {
        // System images belong to the display and are not disposed here.
        iconLabel.setImage(Display.getDefault().getSystemImage(icon));
        messageLabel.setText(messages.getString(key));
    }

    // ---------------------- Getters/Setters --------------------
    
    private List setSelectedFiles(List pSelectedFiles) {
        selectedFiles = pSelectedFiles;
        return pSelectedFiles;
    }

    private static ResourceBundle getMessages() {
        return messages;
    }

    private IProperties getProperties() {
        return properties;
    }
    
    private File setFirmwareFile(File pFirmwareFile) {
        firmwareFile = pFirmwareFile;
        return pFirmwareFile;
    }
    private File getFirmwareFile() {
        return firmwareFile;
    }
    
    private void refreshStatus() {
        // Re-reads the firmware header, so it must be called after each change of the firmware
        // file.
        updateStatus();
    }
    
    private Image getBrowseImage() {
        return browseImage;
    }
    
    private Image getRemoveImage() {
        return removeImage;
    }

    private Font getVersionFont() {
        return versionFont;
    }
    
} // class FirmwareFilePage
