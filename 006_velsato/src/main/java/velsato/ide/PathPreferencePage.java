/*
 * Keeps one path string per bit-flag type in pathValues, loaded from IdeSettings (main) and
 * Directories (all others) when the page is constructed. createContents builds a label, text field
 * and browse button for each type and binds each widget to its type through widget data. Typing or
 * browsing writes the new text into pathValues, ORs the type into initializedPaths and
 * changedPaths, and revalidates every path. validatePaths sets each label's icon and field tooltip
 * and decides page validity. performOk writes back only the types whose bit is set in
 * changedPaths, so that mask must be kept current by every edit path.
 */
package velsato.ide;

import java.io.File;
import java.util.HashMap;

import velsato.util.file.FileUtils;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * This is the preference page for the paths.
 * Path types are bit flags: 1 user, 2 workspace, 4 template, 8 jar,
 * 16 xml, 32 icons, 64 plugins, 128 main (255 = all).
 */
public final class PathPreferencePage extends PreferencePage {

  /**
   * The resources used by this class.
   */
  private static final ResourceBundle strings = ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");

  /**
   * The ImageLoader for the images used by this preference page.
   */
  private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.dialogs");

  /**
   * Bit mask of types the user has set by typing or browsing. setDefaultSubPaths fills in only
   * types whose bit is still clear, so a path the user chose is not replaced when the main path
   * changes.
   */
  private int initializedPaths = 0;
  /**
   * Bit mask of types performOk stores. isChanged reports any nonzero value, setDefaultSubPaths
   * sets it to 255, and performDefaults clears it to 0.
   */
  private int changedPaths = 0;

  /**
   * Each label shows its type's status icon. validatePaths checks every label for null and
   * disposal before touching it or its text field.
   */
  private CLabel pluginLabel;
  private CLabel iconLabel;
  private CLabel xmlLabel;
  private CLabel jarLabel;
  private CLabel templateLabel;
  private CLabel userLabel;
  private CLabel workspaceLabel;
  private CLabel mainLabel;

  /**
   * Loaded in the constructor and released in dispose.
   */
  private Image errorIcon;
  private Image okIcon;
  private Image warningIcon;

  /**
   * All three maps are keyed by String.valueOf(type), so type 16 is stored under "16", not under
   * an Integer.
   */
  private HashMap textFields = new HashMap();
  private HashMap browseButtons = new HashMap();
  private HashMap pathValues = new HashMap();

  /**
   * One listener instance shared by every text field; it finds the type from the field's "type"
   * data.
   */
  private KeyAdapter keyListener;

  public PathPreferencePage() {
    super(strings.getString("dialog.path.title"));

    errorIcon = imageLoader.getImage("error_icon.gif");
    okIcon = imageLoader.getImage("ok_icon.gif");
    warningIcon = imageLoader.getImage("warning_icon.gif");

    // Must run before createContents, which reads these values to fill the text fields.
    loadDefaultPaths();
  }

  /**
   * Load the default paths.
   */
  private void loadDefaultPaths() {
    // Each type reads the same key that performOk later writes, so the keys here and there must
    // stay paired.
    setPath(128, IdeSettings.getPath());
    setPath(2, Directories.getPath("velsato/workspace"));
    setPath(1, Directories.getPath("user"));
    setPath(4, Directories.getPath("template"));
    setPath(8, Directories.getPath("devicelib"));
    setPath(16, Directories.getPath("profiles"));
    setPath(32, Directories.getPath("icon"));
    setPath(64, Directories.getPath("plugin"));
  }

  /**
   * Cleanup our resources.
   */
  @Override
  public final void dispose() {
    // The three icons are this page's own images, so they are disposed here after the superclass
    // cleanup.
    super.dispose();

    if (errorIcon != null) {
      errorIcon.dispose();
    }

    if (okIcon != null) {
      okIcon.dispose();
    }

    if (warningIcon != null) {
      warningIcon.dispose();
    }
  }

  /**
   * Get the file name for a path type.
   */
  private String getPath(final int type) {
    // Returns null for a type that was never set.
    return (String)this.pathValues.get(String.valueOf(type));
  }

  /**
   * Set the file name for a path type.
   */
  private void setPath(final int type, final String name) {
    // Replaces any earlier value for the type; the text field is not updated here (see
    // updatePath).
    this.pathValues.put(String.valueOf(type), name);
  }

  /**
   * Get a TextField for a path type.
   */
  private Text getTextField(final int type) {
    return (Text)this.textFields.get(String.valueOf(type));
  }

  /**
   * Bind a text field to a path type.
   */
  private void bindTextField(final int type, final Text text) {
    // The Integer stored as "type" is how both listeners map an event source back to its path
    // type.
    text.setData("type", new Integer(type));
    this.textFields.put(String.valueOf(type), text);
    text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  /**
   * Bind a browse button to a path type.
   */
  private void bindBrowseButton(final int type, final Button button) {
    button.setText("...");
    button.setData("type", new Integer(type));
    // browseListener is an instance field initializer, which has run before any method is called,
    // so it is non-null here.
    button.addSelectionListener(this.browseListener);
    this.browseButtons.put(String.valueOf(type), button);
  }

  /**
   * Create the contents of the preference page.
   * This method will be called by the system.
   *
   * @param parent  The parent composite.
   * @return The parent composite.
   */
  public final Control createContents(final Composite parent) {
    // Create the main Composite.
    Composite main = new Composite(parent, 8388608);
    // The one layout variable is reused for each composite, so its margins must be set right after
    // each setLayout call.
    GridLayout layout;
    main.setLayout(layout = new GridLayout(1, false));
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 12;

    this.keyListener = new KeyAdapter() {
      public final void keyReleased(final KeyEvent event) {
        Object source;

        if ((source = event.getSource()) instanceof Text) {
          Integer type;

          // A Text without "type" data is ignored.
          if ((type = (Integer)((Text)source).getData("type")) == null) {
            return;
          }

          switch (type.intValue()) {
          case 128:
            PathPreferencePage.this.setPath(128, ((Text)source).getText());
            // Fills the sub paths for types not yet in initializedPaths, and also sets
            // changedPaths to 255, so OK will store every path.
            PathPreferencePage.this.setDefaultSubPaths();
            PathPreferencePage.this.initializedPaths |= type.intValue();
            PathPreferencePage.this.changedPaths |= type.intValue();
            // All types are revalidated because the sub-path step may have rewritten several
            // fields.
            PathPreferencePage.this.validatePaths(255);
            break;

          default:
            // Other types affect only themselves, but all paths are revalidated, so the page stays
            // invalid while any other path is still erroneous.
            PathPreferencePage.this.setPath(type.intValue(), ((Text)source).getText());
            PathPreferencePage.this.initializedPaths |= type.intValue();
            PathPreferencePage.this.changedPaths |= type.intValue();
            PathPreferencePage.this.validatePaths(255);
            break;
          }
        }
      }
    };

    // Begin the block for the user paths.
    Group group = new Group(main, SWT.NONE);
    // Three columns: label, text field, browse button, so the widgets must be created in exactly
    // that order for each row.
    group.setLayout(layout = new GridLayout(3, false));
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.marginRight = 6;
    layout.marginLeft = 6;
    layout.marginTop = 6;
    layout.marginBottom = 6;
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    group.setText(strings.getString("dialog.path.user.paths"));

    // Create the widgets for the workspace path.
    this.workspaceLabel = new CLabel(group, SWT.NONE);
    this.workspaceLabel.setText(strings.getString("dialog.path.workspace"));
    Text workspaceField;
    bindTextField(2, workspaceField = new Text(group, SWT.BORDER));
    // The loaded value must not be null here, because an SWT Text does not accept null text.
    workspaceField.setText(getPath(2));
    workspaceField.addKeyListener(this.keyListener);
    bindBrowseButton(2, new Button(group, SWT.PUSH));

    // Create the widgets for the user directory.
    this.userLabel = new CLabel(group, SWT.NONE);
    this.userLabel.setText(strings.getString("dialog.path.user.path"));
    Text userField;
    bindTextField(1, userField = new Text(group, SWT.BORDER));
    userField.setText(getPath(1));
    userField.addKeyListener(this.keyListener);
    bindBrowseButton(1, new Button(group, SWT.PUSH));


    // Begin the block for the system paths.
    group = new Group(main, SWT.NONE);
    // Unlike the user group, this group also fills vertically.
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL));
    group.setLayout(layout = new GridLayout(3, false));
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.marginRight = 6;
    layout.marginLeft = 6;
    layout.marginTop = 6;
    layout.marginBottom = 6;
    group.setText(strings.getString("dialog.path.system.paths"));

    // Create the widgets for the main path.
    this.mainLabel = new CLabel(group, SWT.NONE);
    this.mainLabel.setText(strings.getString("dialog.path.main.path"));
    Text mainPathField;
    bindTextField(128, mainPathField = new Text(group, SWT.BORDER));
    mainPathField.setToolTipText(strings.getString("dialog.main.path.tooltip"));
    mainPathField.setText(getPath(128));
    mainPathField.addKeyListener(this.keyListener);
    bindBrowseButton(128, new Button(group, SWT.PUSH));

    // Create the widgets for the template path.
    this.templateLabel = new CLabel(group, SWT.NONE);
    this.templateLabel.setText(strings.getString("dialog.path.template.path"));
    Text templateField;
    bindTextField(4, templateField = new Text(group, SWT.BORDER));
    templateField.setText(getPath(4));
    templateField.addKeyListener(this.keyListener);
    bindBrowseButton(4, new Button(group, SWT.PUSH));

    // Create the widgets for the jar path.
    this.jarLabel = new CLabel(group, SWT.NONE);
    this.jarLabel.setText(strings.getString("dialog.path.jar.path"));
    Text jarPathField;
    bindTextField(8, jarPathField = new Text(group, SWT.BORDER));
    jarPathField.setText(getPath(8));
    jarPathField.addKeyListener(this.keyListener);
    bindBrowseButton(8, new Button(group, SWT.PUSH));

    // Create the widgets for the xml path.
    this.xmlLabel = new CLabel(group, SWT.NONE);
    this.xmlLabel.setText(strings.getString("dialog.path.xml.path"));
    Text xmlPathField;
    bindTextField(16, xmlPathField = new Text(group, SWT.BORDER));
    xmlPathField.setText(getPath(16));
    xmlPathField.addKeyListener(this.keyListener);
    bindBrowseButton(16, new Button(group, SWT.PUSH));

    // Create the widgets for the icon path.
    this.iconLabel = new CLabel(group, SWT.NONE);
    this.iconLabel.setText(strings.getString("dialog.path.icon.path"));
    Text iconsPathField;
    bindTextField(32, iconsPathField = new Text(group, SWT.BORDER));
    iconsPathField.setText(getPath(32));
    iconsPathField.addKeyListener(this.keyListener);
    bindBrowseButton(32, new Button(group, SWT.PUSH));

    // Create the widgets for the plugins path.
    this.pluginLabel = new CLabel(group, SWT.NONE);
    this.pluginLabel.setText(strings.getString("dialog.path.plugin.path"));
    Text pluginsPathField;
    bindTextField(64, pluginsPathField = new Text(group, SWT.BORDER));
    pluginsPathField.setText(getPath(64));
    pluginsPathField.addKeyListener(this.keyListener);
    bindBrowseButton(64, new Button(group, SWT.PUSH));

    // Run once all widgets exist, so the icons and tooltips match the loaded values.
    validatePaths(255);

    return parent;
  }

  /**
   * Validate the path types given as bit mask.
   *
   * @return 0 if all paths are ok, 1 on warnings, 3 on errors.
   */
  private int validatePaths(final int type) {
    // Result bits: 1 means warning, 3 (1 and 2) means error. Each check ORs into it, so one error
    // anywhere yields 3.
    int returnValue = 0;

    String errorString = strings.getString("dialog.path.error.tooltip");
    String noFilesloaded = strings.getString("dialog.project.wizard.path.not.exists");
    String checkFileString = strings.getString("dialog.path.warning.no.files.tooltip");
    String checkSubDirString = strings.getString("dialog.path.warning.no.subdirs.tooltip");

    // Check the main path.
    if ((type & 128) == 128) {
      String path = getPath(128);
      File file;
      boolean isNameOk;

      // An existing directory passes. Otherwise checkDirectoryName decides between warning (name
      // acceptable) and error.
      if ((file = new File(path)).exists() && file.isDirectory()) {
        if (this.mainLabel != null && !this.mainLabel.isDisposed()) {
          this.mainLabel.setImage(this.okIcon);
          getTextField(128).setToolTipText("");
        }

        returnValue = 0;
      }
      else {
        isNameOk = FileUtils.checkDirectoryName(path);

        if (this.mainLabel != null && !this.mainLabel.isDisposed()) {
          this.mainLabel.setImage(isNameOk ? this.warningIcon : this.errorIcon);
          // A missing path gets the not-exists tooltip; a path that exists but is not a directory
          // gets the generic error text.
          getTextField(128).setToolTipText(!file.exists() ? noFilesloaded :
                                                     errorString);
        }

        if (!isNameOk) {
          returnValue = 3;
        }
        else {
          returnValue = 1;
        }
      }
    }

    // Check the workspace path.
    if ((type & 2) == 2) {
      String path = getPath(2);
      File file;
      boolean isNameOk;

      if ((file = new File(path)).exists() && file.isDirectory()) {
        if (this.workspaceLabel != null && !this.workspaceLabel.isDisposed()) {
          // A valid workspace or user path clears the icon instead of showing the ok icon as main
          // does.
          this.workspaceLabel.setImage(null);
          getTextField(2).setToolTipText("");
        }

        // ORing 0 leaves the result as it is; only failures add bits.
        returnValue |= 0;
      }
      else {
        isNameOk = FileUtils.checkDirectoryName(path);

        if (this.workspaceLabel != null && !this.workspaceLabel.isDisposed()) {
          this.workspaceLabel.setImage(isNameOk ? this.warningIcon : this.errorIcon);
          getTextField(2).setToolTipText(!file.exists() ? noFilesloaded :
                                                          errorString);
        }

        if (!isNameOk) {
          returnValue |= 3;
        }
        else {
          returnValue |= 1;
        }
      }
    }

    // Check the user path.
    if ((type & 1) == 1) {
      String path = getPath(1);
      File file;
      boolean isNameOk;

      if ((file = new File(path)).exists() && file.isDirectory()) {
        if (this.userLabel != null && !this.userLabel.isDisposed()) {
          this.userLabel.setImage(null);
          getTextField(1).setToolTipText("");
        }

        returnValue |= 0;
      }
      else {
        isNameOk = FileUtils.checkDirectoryName(path);

        if (this.userLabel != null && !this.userLabel.isDisposed()) {
          this.userLabel.setImage(isNameOk ? this.warningIcon : this.errorIcon);
          getTextField(1).setToolTipText(!file.exists() ? noFilesloaded :
                                                     errorString);
        }

        if (!isNameOk) {
          returnValue |= 3;
        }
        else {
          returnValue |= 1;
        }
      }
    }

    // Check the template path.
    if ((type & 4) == 4) {
      String path = getPath(4);
      File file;
      boolean isNameOk;

      if ((file = new File(path)).exists() && file.isDirectory()) {
        if (this.templateLabel != null && !this.templateLabel.isDisposed()) {
          File[] files;

          // Test if template files exist.
          if ((files = file.listFiles(new PathFilter(this, new String[]{"template"}))) == null||
              files.length == 0) {
            this.templateLabel.setImage(this.warningIcon);
            getTextField(4).setToolTipText(checkFileString.replaceAll("<files>", strings.getString("filter.template.files")));
            // This warning bit is added only while the label is live, so without widgets an empty
            // template directory adds nothing to the result.
            returnValue |= 1;
          }
          else {
            this.templateLabel.setImage(this.okIcon);
            getTextField(4).setToolTipText(null);
          }
        }
      }
      else {
        isNameOk = FileUtils.checkDirectoryName(path);

        if (this.templateLabel != null && !this.templateLabel.isDisposed()) {
          this.templateLabel.setImage(isNameOk ? this.warningIcon : this.errorIcon);
          // Unlike main, the template tooltip is always the generic error text, whether or not the
          // path exists.
          getTextField(4).setToolTipText(errorString);
        }

        if (!isNameOk) {
          returnValue |= 3;
        }
        else {
          returnValue |= 1;
        }
      }
    }

    // Check the jar path.
    if ((type & 8) == 8) {
      String path = getPath(8);
      File file;

      // The jar path expects "lib" or "builtin" entries. A path that is missing or not a directory
      // is always an error, with no name check.
      if ((file = new File(path)).exists() && file.isDirectory()) {
        if (this.jarLabel != null && !this.jarLabel.isDisposed()) {
          File[] files;

          // Test if the lib directories exist.
          if ((files = file.listFiles(new PathFilter(this, new String[]{"lib", "builtin"}))) == null||
              files.length == 0) {
            this.jarLabel.setImage(this.warningIcon);
            getTextField(8).setToolTipText(checkSubDirString.replaceAll("<dirs>", "/lib, /builtin"));
            returnValue |= 1;
          }
          else {
            this.jarLabel.setImage(this.okIcon);
            getTextField(8).setToolTipText(null);
          }
        }
      }
      else {
        if (this.jarLabel != null && !this.jarLabel.isDisposed()) {
          this.jarLabel.setImage(this.errorIcon);
          getTextField(8).setToolTipText(errorString);
        }

        returnValue |= 3;
      }
    }

    // Check the xml path.
    if ((type & 16) == 16) {
      String path = getPath(16);
      File file;

      if ((file = new File(path)).exists() && file.isDirectory()) {
        if (this.xmlLabel != null && !this.xmlLabel.isDisposed()) {
          File[] files;

          // Test if xml files exist.
          if ((files = file.listFiles(new PathFilter(this, ".xml"))) == null||
              files.length == 0) {
            this.xmlLabel.setImage(this.warningIcon);
            getTextField(16).setToolTipText(checkFileString.replaceAll("<files>", "*.xml"));
            returnValue |= 1;
          }
          else {
            this.xmlLabel.setImage(this.okIcon);
            getTextField(16).setToolTipText(null);
          }
        }
      }
      else {
        if (this.xmlLabel != null && !this.xmlLabel.isDisposed()) {
          this.xmlLabel.setImage(this.errorIcon);
          getTextField(16).setToolTipText(errorString);
        }

        returnValue |= 3;
      }
    }

    // Check the Icon path.
    if ((type & 32) == 32) {
      String path = getPath(32);
      File file;

      if ((file = new File(path)).exists() && file.isDirectory()) {
        if (this.iconLabel != null && !this.iconLabel.isDisposed()) {
          File[] files;

          // Test if icon files exist.
          if ((files = file.listFiles(new PathFilter(this, new String[]{".gif", ".jpg"}))) == null||
              files.length == 0) {
            this.iconLabel.setImage(this.warningIcon);
            getTextField(32).setToolTipText(checkFileString.replaceAll("<files>", "*.gif, *.jpg"));
            returnValue |= 1;
          }
          else {
            this.iconLabel.setImage(this.okIcon);
            getTextField(32).setToolTipText(null);
          }
        }
      }
      else {
        if (this.iconLabel != null && !this.iconLabel.isDisposed()) {
          this.iconLabel.setImage(this.errorIcon);
          getTextField(32).setToolTipText(errorString);
        }

        returnValue |= 3;
      }
    }

    // Check the Plugins path.
    if ((type & 64) == 64) {
      String path = getPath(64);
      File file;

      // The plugin path is only tested for existence; it is not checked to be a directory and its
      // contents are not looked at.
      if (!(file = new File(path)).exists()) {
        if (this.pluginLabel != null && !this.pluginLabel.isDisposed()) {
          this.pluginLabel.setImage(this.errorIcon);
          getTextField(64).setToolTipText(errorString);
        }

        returnValue |= 3;
      }
      else if (this.pluginLabel != null && !this.pluginLabel.isDisposed()) {
        this.pluginLabel.setImage(this.okIcon);
        getTextField(64).setToolTipText(null);
      }
    }

    // The page becomes invalid only when the result is exactly 3. Example: main warning (1) and
    // jar error (3) OR to 3, so it is invalid; warnings alone (1) leave it valid.
    setValid(returnValue != 3);
    return returnValue;
  }

  /**
   * This method is called when the user clicks on "Ok" button. Store the changes in all path types.
   * @return <code>true</code> if the page can be closed.
   */
  @Override
  public final boolean performOk() {
    // Store all changed path values.
    if ((this.changedPaths&2) == 2) {
      // Only types with a changedPaths bit are written, each under the same key loadDefaultPaths
      // read.
      Directories.setPath("velsato/workspace", getPath(2));
    }
    if ((this.changedPaths&1) == 1) {
      Directories.setPath("user", getPath(1));
    }
    if ((this.changedPaths&4) == 4) {
      Directories.setPath("template", getPath(4));
    }
    if ((this.changedPaths&8) == 8) {
      Directories.setPath("devicelib", getPath(8));
    }
    if ((this.changedPaths&16) == 16) {
      Directories.setPath("profiles", getPath(16));
    }
    if ((this.changedPaths&32) == 32) {
      Directories.setPath("icon", getPath(32));
    }
    if ((this.changedPaths&64) == 64) {
      Directories.setPath("plugin", getPath(64));
    }
    if ((this.changedPaths&128) == 128) {
      // The main path goes through IdeSettings rather than Directories.
      IdeSettings.setPath(getPath(128));
    }

    // Returns whatever the superclass decides about closing the page.
    return super.performOk();
  }

  /**
   * This method returns <code>true</code> when the settings have been changed on this page.
   *
   * @return <code>true</code> when any settings have been changed on this page, <code>false</code> otherwise.
   */
  public final boolean isChanged() {
    // Any edit, browse or default sub-path fill sets a bit here; only performDefaults clears them.
    if (this.changedPaths != 0) {
      return true;
    }

    return false;
  }

  /**
   * Update the path type.
   */
  private void updatePath(final int type, final String path) {
    // Updates the map first, then the field when it still exists, so the value is kept even before
    // createContents or after disposal.
    this.setPath(type, path);
    Text text;
    if ((text = getTextField(type)) != null && !text.isDisposed()) {
      text.setText(path);
    }
  }

  /**
   * Set the default sub paths.
   */
  private void setDefaultSubPaths() {
    // The separator is appended only if absent. Example: main "/opt/v" gives "/opt/v/templates",
    // "/opt/v/profiles/jar", "/opt/v/profiles/xml", "/opt/v/profiles/icons" and "/opt/v/plugins".
    String path = new String(getPath(128));
    if (!path.endsWith(File.separator)) {
      path += File.separator;
    }

    if ((this.initializedPaths&4) == 0) {
     updatePath(4, path+"templates");
    }

    if ((this.initializedPaths&8) == 0) {
      updatePath(8, path+"profiles"+File.separator+"jar");
    }

    if ((this.initializedPaths&16) == 0) {
      updatePath(16, path+"profiles"+File.separator+"xml");
    }

    if ((this.initializedPaths&32) == 0) {
      updatePath(32, path+"profiles"+File.separator+"icons");
    }

    if ((this.initializedPaths&64) == 0) {
      updatePath(64, path+"plugins");
    }

    // Every type, including ones left untouched, is marked changed, so OK stores the whole set.
    this.changedPaths = 255;
  }

  /**
   * Browse for path.
   */
  private void browsePath(final int type, final String comment) {
    DirectoryDialog browseDialog = new DirectoryDialog(getShell());
    // The dialog opens at the current path for the type; open returns null on cancel, and then
    // nothing changes.
    browseDialog.setFilterPath(getPath(type));
    if (comment != null) {
      browseDialog.setMessage(comment);
    }

    String dir;

    if ((dir = browseDialog.open()) != null) {
      setPath(type, dir);
      Text text = getTextField(type);
      text.setText(dir);

      switch (type) {
        case 128:
          // For main, the sub paths are filled and validated before the main bits are set;
          // validatePaths does not read either mask, so the order does not change the result.
          setDefaultSubPaths();
          validatePaths(255);
          this.initializedPaths |= type;
          this.changedPaths |= type;
        break;

        default:
          // Stores the field's text again, which matches dir just written to it.
          setPath(type, text.getText());
          this.initializedPaths |= type;
          this.changedPaths |= type;
          validatePaths(255);
        break;
      }
    }
  }

  /**
   * Browse for file listener.
   */
  private SelectionAdapter browseListener = new SelectionAdapter() {

    public final void widgetSelected(final SelectionEvent event) {
      Object object;
      Integer type;

      // Events whose source is not a Button, or a button without "type" data, are ignored.
      if ((object = event.getSource()) instanceof Button&&
          (type = (Integer)((Button)object).getData("type")) != null) {
        switch (type.intValue()) {
          case 128:
            // Main, workspace and user get an explanatory message in the dialog; all other types
            // open it without one.
            delegateBrowse(PathPreferencePage.this, 128, getBundle().getString("dialog.main.path.info"));
          break;
            case 2:
              delegateBrowse(PathPreferencePage.this, 2, getBundle().getString("dialog.workspace.path.info"));
            break;

          case 1:
            delegateBrowse(PathPreferencePage.this, 1, getBundle().getString("dialog.user.path.info"));
          break;

          default:
            delegateBrowse(PathPreferencePage.this, type.intValue(), null);
          break;
        }
      }
    }
  };

  /**
   * This method will be called by the system to reset all fields to default values.
   */
  @Override
  public final void performDefaults() {
    // Reloads the stored paths into the map, discarding unsaved edits.
    loadDefaultPaths();

    // Update all field.
    for (int i = 128,oneValue = 0; i > oneValue; i >>= 1) {
      Text text;

      if ((text = getTextField(i)) != null && !text.isDisposed()) {
        text.setText(getPath(i));
      }
    }

    validatePaths(255);
    // Only changedPaths is cleared; initializedPaths keeps its bits, so later main-path edits
    // still skip sub paths the user had set before.
    this.changedPaths = 0;

    super.performDefaults();

    // Marks the page valid whatever validatePaths set just above.
    setValid(true);
  }

  public static ResourceBundle getBundle() {
    return strings;
  }

  /**
   * Lets the anonymous browse listener call the private browsePath on the given page.
   */
  public static void delegateBrowse(PathPreferencePage page, int typ, String info) {
    page.browsePath(typ, info);
  }

  public static void delegateSetPath(PathPreferencePage page, int typ0, String name0) {
    page.setPath(typ0, name0);
  }

  public static void delegateSetDefaults(PathPreferencePage page) {
    page.setDefaultSubPaths();
  }

  /**
   * ORs v into the page's initializedPaths and returns the resulting mask.
   */
  public static int orChangedBits(PathPreferencePage page, int v) {
    return page.initializedPaths |= v;
  }

  /**
   * ORs v into the page's changedPaths and returns the resulting mask.
   */
  public static int orChangedMask(PathPreferencePage page, int v) {
    return page.changedPaths |= v;
  }

  /**
   * Runs validatePaths for the types in mask v and returns its 0, 1 or 3 result.
   */
  public static int delegateValidate(PathPreferencePage page, int v) {
    return page.validatePaths(v);
  }
}
