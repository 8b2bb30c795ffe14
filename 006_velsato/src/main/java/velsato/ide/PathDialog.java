/*
 * Shows a modal SWT dialog for editing the main IDE path, the workspace and user paths, and five
 * further paths (templates, device libraries, profiles, icons, plugins). Each path is checked
 * against the file system, and the changed ones are written back when OK is pressed. Each path
 * kind is one bit, and that bit keys three maps: text fields, browse buttons and path values. In
 * filledPaths and savedPaths the same bit marks which paths the user pinned and which must be
 * written. The constructor loads all paths, builds the widgets through createContents and sizes
 * the shell. Key releases and browse buttons then update the maps, refill unpinned defaults from
 * the main path and revalidate. showDialog blocks until the dialog closes and then saves the
 * marked paths.
 */
package velsato.ide;

import java.io.File;
import java.util.HashMap;

import velsato.util.file.FileUtils;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * This class displays a dialog to set the main path of the IDE together with
 * the workspace and user paths. An expandable section shows the further paths
 * (templates, device libraries, profiles, icons and plugins), which are
 * derived from the main path unless they have been set by hand.
 * <P>
 * Icons next to the path labels show whether a path is valid, missing or
 * erroneous. If the user hits the 'OK' button, all changed paths are stored.
 * 
 * @see Directories
 */
public final class PathDialog extends Window {

	/**
	 * Message texts for all labels, tooltips and placeholders come from the "velsato.ide.dialogs"
	 * bundle.
	 */
	static final private ResourceBundle messages = ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");
	/**
	 * The status icons come from the same "velsato.ide.dialogs" resource set as the message texts.
	 */
	static final private ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.dialogs");

	// Path types, used as bits
	private static final int TYPE_USER = 1;
	/**
	 * Each type is one distinct bit, so sets of paths can be OR'ed into one int. TYPE_ALL (255)
	 * covers all eight, and TYPE_ALL & ~TYPE_MAIN (127) selects every path except the main one,
	 * which validatePaths has no check for.
	 */
	private static final int TYPE_WORKSPACE = 2;
	private static final int TYPE_TEMPLATE = 4;
	private static final int TYPE_JAR = 8;
	private static final int TYPE_XML = 16;
	private static final int TYPE_ICON = 32;
	private static final int TYPE_PLUGIN = 64;
	private static final int TYPE_MAIN = 128;
	private static final int TYPE_ALL = 255;

	// Validation results
	private static final int TYPE_OK = 0;
	/**
	 * TYPE_ERROR (3) contains the TYPE_WARNING bit, so OR-ing any mix of results always yields 0,
	 * 1 or 3, and an error is never hidden by a warning: 1 | 3 = 3.
	 */
	private static final int TYPE_WARNING = 1;
	private static final int TYPE_ERROR = 3;

	/**
	 * A set bit pins that path, so fillDefaultPaths skips it when the main path changes. Bits are
	 * set by typing into or browsing for a non-main path and are never cleared.
	 */
	private int filledPaths = 0;	// indicates which paths have been set by the user and are not replaced by defaults
	/**
	 * showDialog writes back only the paths whose bit is set here. fillDefaultPaths sets every bit
	 * at once, so any change of the main path saves all paths.
	 */
	private int savedPaths = 0;	// indicates which paths have changed and need saving

	private Image errorIcon = imageLoader.getImage("error_icon.gif");
	private Image okIcon = imageLoader.getImage("ok_icon.gif");
	private Image warningIcon = imageLoader.getImage("warning_icon.gif");

	/**
	 * Set by the OK/Cancel handler just before close(); showDialog reads it after the blocking
	 * open() returns.
	 */
	private boolean okPressed = false;
	/**
	 * Initial expanded state of the extended section, taken from the IDE settings and flipped by
	 * the extend toggle.
	 */
	private boolean extendedPaths = IdeSettings.getProperties().getBoolean("ide.extended.paths", false); // display extended paths


	// ------------------------------- Widgets -------------------------------

	private Button okButton, cancelButton; 
	/**
	 * pathsComposite holds all path rows and the expandable section; extendedComposite is the
	 * client area that expands and collapses inside that section.
	 */
	private Composite pathsComposite, extendedComposite;
	private Button extendButton;
	/**
	 * Shows the combined validation result of the non-main paths next to the extend toggle.
	 */
	private Label infoLabel;

	// This map holds references to the text fields showing the paths
	private HashMap textFields = new HashMap();
	// This map holds references to the browse buttons for each path
	private HashMap buttons = new HashMap();
	// Holds the paths ordered by their type
	private HashMap pathValues = new HashMap();

	/**
	 * One listener serves OK, Cancel, the extend toggle and every browse button. Browse buttons
	 * are told apart by the Integer stored under "type" by registerButton, and a button without
	 * that data is ignored.
	 */
	private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			Object source;
			// OK and Cancel only record the choice and close; the actual saving happens in
			// showDialog once open() has returned.
			if ((source = e.getSource()) == PathDialog.this.cancelButton) {
				PathDialog.this.okPressed = false;
				close();
				return;
			} else if (source == PathDialog.this.okButton) {
				PathDialog.this.okPressed = true;
				close();
				return;
			} else if (source == PathDialog.this.extendButton)	{
				// After flipping the section, the shell height is refitted, since the expanded or
				// collapsed rows change the preferred height for the current width.
				extendedPaths = !extendedPaths;
				IdeSettings.getProperties().getBoolean("ide.extended.paths", extendedPaths);
				extendedSection.setExpanded(extendedPaths);
				fitShellWidth();
				return;
			} else if (source instanceof Button) {
				Integer type = (Integer)((Button)source).getData("type");
				if (type == null)
					return;
				switch (type.intValue()) {
					case TYPE_USER:
						browseForPath(TYPE_USER, messages.getString("dialog.user.path.info"));
						return;
					case TYPE_WORKSPACE:
						browseForPath(TYPE_WORKSPACE, messages.getString("dialog.workspace.path.info"));
						return;
					// The main path is browsed here rather than through browseForPath. It does not
					// pin the main path; instead it refills every unpinned default from the new
					// value and marks all paths for saving through fillDefaultPaths.
					case TYPE_MAIN:
						DirectoryDialog dlg = new DirectoryDialog(getShell());
						dlg.setFilterPath((getPath(TYPE_MAIN)));
						dlg.setMessage(messages.getString("dialog.main.path.info"));
						String path;
						if ((path = dlg.open()) != null) {
							setPath(TYPE_MAIN, path);
							getTextField(TYPE_MAIN).setText(path);
							fillDefaultPaths();
							// Revalidates all paths except the main one and maps the combined
							// result to the status icon: 0 gives okIcon, 1 warningIcon and 3
							// errorIcon.
							int status = validatePaths(TYPE_ALL & ~TYPE_MAIN);
							infoLabel.setImage(status == TYPE_OK ? okIcon : status == TYPE_WARNING ? warningIcon : errorIcon);
						}
						return;
					// The remaining types (templates, device libraries, profiles, icons, plugins)
					// open the directory dialog without a message text.
					default:
						browseForPath(type.intValue(), null);
				}
			}
		}
	};
	/**
	 * Labels of the path rows that validatePaths marks with an icon. They are CLabels so that an
	 * image can sit next to the text.
	 */
	private CLabel pluginLabel;
	private CLabel iconLabel;
	private CLabel xmlLabel;
	private CLabel jarLabel;
	private CLabel templateLabel;
	private CLabel userLabel;
	private CLabel workspaceLabel;
	/**
	 * Shared by all text fields; created in createContents and added to each field there.
	 */
	private KeyAdapter keyListener;
	/**
	 * Collapsible container holding the five extended path rows.
	 */
	private ExpandableComposite extendedSection;


	// ------------------------- Constructor ---------------------------

	/**
	 * Creates a new PathDialog.
	 * 
	 * @param shell The parent shell to open this dialog on
	 */
	public PathDialog(Shell shell) {
		super(shell);

		// Initialize all paths
		setPath(TYPE_MAIN, IdeSettings.getPath());
		// All eight paths are loaded into pathValues before create(), because createContents
		// copies each value into its text field. The Directories keys used here are the same ones
		// showDialog writes back to.
		setPath(TYPE_WORKSPACE, Directories.getPath("velsato/workspace"));
		setPath(TYPE_USER, Directories.getPath("user"));
		setPath(TYPE_TEMPLATE, Directories.getPath("template"));
		setPath(TYPE_JAR, Directories.getPath("devicelib"));
		setPath(TYPE_XML, Directories.getPath("profiles"));
		setPath(TYPE_ICON, Directories.getPath("icon"));
		setPath(TYPE_PLUGIN, Directories.getPath("plugin"));

		// Blocking open is what lets showDialog read okPressed right after open() returns.
		setBlockOnOpen(true);
		// PRIMARY_MODAL blocks input to the parent shell while the dialog is open. RESIZE allows
		// the width changes that fitShellWidth stores.
		setShellStyle(SWT.CLOSE| SWT.PRIMARY_MODAL| SWT.BORDER| SWT.TITLE| SWT.RESIZE);

		// Create the widgets and initialize the dialog size
		create();
		// initializeBounds applies the default JFace size; the stored width below can then replace
		// it.
		initializeBounds();
		// The stored width wins only if it is wider than the preferred width. With a stored 300
		// and a preferred 420, the shell becomes 420 wide, and the height is always the preferred
		// height. A stored value of 0 or less keeps the default bounds.
		int width = IdeSettings.getProperties().getInt("ide.path.dialog.width", 300);
		Shell s = getShell();
		if (width > 0) {
			Point newSize = s.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			s.setSize(Math.max(width, newSize.x), newSize.y);
			s.setLocation(getInitialLocation(getShell().getSize()));
		}
		// constrainShellSize, from JFace Window, shrinks and moves the shell so that it fits on
		// the display.
		constrainShellSize();

		// Every resize, including those made by the user, stores the new width and refits the
		// height to it.
		s.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				fitShellWidth();
			}
		});
		s.setText(messages.getString("dialog.path.title"));
	}


	// ---------------------- Convenience Methods -----------------------

	/**
	 * Returns the path of the specified type.
	 */
	private String getPath(int type) {
		// Values are keyed by the decimal string of their type bit, for example "128" for the main
		// path. A type with no entry returns null.
		return (String)pathValues.get(String.valueOf(type));
	}

	/**
	 * Sets the path of the specified type.
	 */
	private void setPath(int type, String path) {
		// Uses the same string key scheme as getPath, so a later setPath for a type replaces the
		// earlier value.
		pathValues.put(String.valueOf(type), path);
	}

	/**
	 * Returns text field of the specified type.
	 */
	private Text getTextField(int type) {
		return (Text)textFields.get(String.valueOf(type));
	}

	/**
	 * Registers a text field to store its reference and set its type.
	 */
	private void registerTextField(int type, Text textField) {
		// The "type" data lets keyListener tell which path a field edits. The map entry lets
		// validatePaths and the layout code find the field again.
		textField.setData("type", new Integer(type));
		textFields.put(String.valueOf(type), textField);
	}

	/**
	 * Returns button of the specified type.
	 */
	private Button getButton(int type) {
		return (Button)buttons.get(String.valueOf(type));
	}

	/**
	 * Registers a button to store its reference, add a listener and
	 * set it's type & text.
	 */
	private void registerButton(int type, Button button) {
		// Adding the shared buttonListener here means browse buttons need no listener of their
		// own; the "type" data routes each click.
		button.setText("...");
		button.setData("type", new Integer(type));
		button.addSelectionListener(buttonListener);
		buttons.put(String.valueOf(type), button);
	}


	// ------------------------ Public Methods --------------------------

	/**
	 * Creates the dialog contents.
	 * 
	 * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control createContents(Composite parent) {
		// Builds the three top path rows, the extend toggle with its status label, the collapsible
		// section with five more rows and the OK/Cancel row, and returns parent itself. Widgets
		// are created before their FormData is set because the attachments refer to sibling
		// controls that must already exist.
		Label label;
		Text text;

		// Prepare form layout and paths composite, whose size we adjust when
		// expanding/collapsing the extended path browser
		FormLayout layout = new FormLayout();
		layout.marginWidth = 12;
		layout.marginHeight = 6;
		parent.setLayout(layout);

		// pathsComposite fills the shell above buttonComposite; its bottom edge is attached 6
		// pixels above the button row.
		pathsComposite = new Composite(parent, SWT.FLAT);
		Composite buttonComposite = new Composite(parent, SWT.FLAT);

		layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		pathsComposite.setLayout(layout);

		FormData gridData = new FormData();
		gridData.left = new FormAttachment(0, 0);
		gridData.top = new FormAttachment(0, 0);
		gridData.right = new FormAttachment(100, 0);
		gridData.bottom = new FormAttachment(buttonComposite, -6);
		pathsComposite.setLayoutData(gridData);


		// -------------- KeyListener listening for keyboard input ---------------- 
		 
		keyListener = new KeyAdapter() {
			// Runs on every key release in any path field, so edits are picked up character by
			// character without pressing Enter.
			public void keyReleased(KeyEvent e) {
				Object source = e.getSource();
				int status = TYPE_OK;
				if (source instanceof Text) {
					Integer type = (Integer)((Text)source).getData("type");
					if (type == null)
						return;
					// The typed text is stored on each release, so the path map always follows the
					// field's content.
					setPath(type.intValue(), ((Text)source).getText());
					switch (type.intValue()) {
						// A main path edit refills the unpinned defaults and marks every path for
						// saving; it does not pin the main path itself.
						case TYPE_MAIN:
							fillDefaultPaths(); // Marks all paths for saving
							status = validatePaths(TYPE_ALL & ~TYPE_MAIN);
							break;
						default:
							setPath(type.intValue(), ((Text)source).getText());
							// Typing into any other field pins that path, so later main path edits
							// leave it alone, and marks it for saving.
							filledPaths |= type.intValue();
							savedPaths |= type.intValue();
							status = validatePaths(TYPE_ALL & ~TYPE_MAIN);
					}
				}
				infoLabel.setImage(status == TYPE_OK ? okIcon : status == TYPE_WARNING ? warningIcon : errorIcon);

				// Set tooltip for extended button to tell that there are additional (missing) paths
				if (status != TYPE_OK) {
					extendButton.setToolTipText(messages.getString(
						status == TYPE_OK ?
							"dialog.path.extendedbutton.tooltip"
						:
							status == TYPE_WARNING ?
								"dialog.path.warning.extendedbutton.tooltip"
							:
								"dialog.path.error.extendedbutton.tooltip"
					));

					// If we have some erroneous or missing paths, open extended browser
					if (!extendedPaths) {
						extendedPaths = true;
						extendedSection.setExpanded(true);
						fitShellWidth();
					}
				}
			}
		};

		// -------------------- Workspace & tools folder --------------------------

		label = new Label(pathsComposite, SWT.NONE);
		// Main path row: a plain Label, since this path is never validated and needs no status
		// icon.
		label.setText(messages.getString("dialog.path.main.path"));
		text = new Text(pathsComposite, SWT.BORDER);
		registerTextField(TYPE_MAIN, text);
		text.setToolTipText(messages.getString("dialog.main.path.tooltip"));
		text.setText(getPath(TYPE_MAIN));
		text.addKeyListener(keyListener);
		registerButton(TYPE_MAIN, new Button(pathsComposite, SWT.PUSH));

		// Workspace and user rows use CLabels so validatePaths can put an icon on them.
		workspaceLabel = new CLabel(pathsComposite, SWT.NONE);
		workspaceLabel.setText(messages.getString("dialog.path.workspace"));
		text = new Text(pathsComposite, SWT.BORDER);
		registerTextField(TYPE_WORKSPACE, text);
		text.setText(getPath(TYPE_WORKSPACE));
		text.addKeyListener(keyListener);
		registerButton(TYPE_WORKSPACE, new Button(pathsComposite, SWT.PUSH));


		// -------------------------- Other Tools folders -----------------------------

		userLabel = new CLabel(pathsComposite, SWT.NONE);
		userLabel.setText(messages.getString("dialog.path.user.path"));
		text = new Text(pathsComposite, SWT.BORDER);
		registerTextField(TYPE_USER, text);
		text.setText(getPath(TYPE_USER));
		text.addKeyListener(keyListener);
		registerButton(TYPE_USER, new Button(pathsComposite, SWT.PUSH));

		// "Show extended paths" button
		extendButton = new Button(pathsComposite, SWT.TOGGLE);
		// A TOGGLE button, so its pressed state shows whether the section is meant to be open.
		extendButton.setText(messages.getString("extended") + " >>");
		infoLabel = new Label(pathsComposite, SWT.NONE);


		// --------------------------- Adjust local grid ------------------------------

		FormData data;

		// Top rows: each label sits 3 pixels above its text field. The field stretches from the
		// left edge to its browse button, and the button is pinned to the right edge with the
		// field's bottom.
		label.setLayoutData(new FormData());
		text = getTextField(TYPE_MAIN);
		data = new FormData();
		data.top = new FormAttachment(label, 3);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(getButton(TYPE_MAIN), 0);
		text.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(label, 3);
		data.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		data.right = new FormAttachment(100, 0);
		getButton(TYPE_MAIN).setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(text, 3);
		workspaceLabel.setLayoutData(data);
		text = getTextField(TYPE_WORKSPACE);
		data = new FormData();
		data.top = new FormAttachment(workspaceLabel, 3);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(getButton(TYPE_WORKSPACE), 0);
		text.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(workspaceLabel, 3);
		data.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		data.right = new FormAttachment(100, 0);
		getButton(TYPE_WORKSPACE).setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(text, 3);
		userLabel.setLayoutData(data);
		text = getTextField(TYPE_USER);
		data = new FormData();
		data.top = new FormAttachment(userLabel, 3);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(getButton(TYPE_USER), 0);
		text.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(userLabel, 3);
		data.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		data.right = new FormAttachment(100, 0);
		getButton(TYPE_USER).setLayoutData(data);
		data = new FormData();
		// The toggle sits 6 pixels below the user field, and its right edge ends where the user
		// field ends, at the user browse button.
		data.top = new FormAttachment(text, 6);
		data.right = new FormAttachment(getButton(TYPE_USER), 0);
		extendButton.setLayoutData(data);
		data = new FormData();
		// The status label sits 10 pixels below the user browse button and 5 pixels to the left of
		// the toggle.
		data.top = new FormAttachment(getButton(TYPE_USER), 10);
		data.right = new FormAttachment(extendButton, -5);
		infoLabel.setLayoutData(data);


		// ---------------------------- Buttons ----------------------------

		okButton = new Button(buttonComposite, SWT.PUSH);
		cancelButton = new Button(buttonComposite, SWT.PUSH);


		// ---------------------------- Collapsable section --------------------------

		extendedSection = new ExpandableComposite(pathsComposite, SWT.NONE, ExpandableComposite.EXPANDED);
		if (!extendedPaths)
			extendedSection.setExpanded(false);
		data = new FormData();
		data.top = new FormAttachment(extendButton, 6);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		extendedSection.setLayoutData(data);

		extendedComposite = new Composite(extendedSection, SWT.NONE);
		// setClient makes extendedComposite the part that is shown or hidden when the section
		// expands or collapses.
		extendedSection.setClient(extendedComposite);
		layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		extendedComposite.setLayout(layout);


		// --------------------------- Templates folder ---------------------------
 
		templateLabel = new CLabel(extendedComposite, SWT.NONE);
		templateLabel.setText(messages.getString("dialog.path.template.path"));
		text = new Text(extendedComposite, SWT.BORDER);
		registerTextField(TYPE_TEMPLATE, text);
		text.setText(getPath(TYPE_TEMPLATE));
		text.addKeyListener(keyListener);
		registerButton(TYPE_TEMPLATE, new Button(extendedComposite, SWT.PUSH));


		// --------------------------- Device library folder ----------------------

		jarLabel = new CLabel(extendedComposite, SWT.NONE);
		jarLabel.setText(messages.getString("dialog.path.jar.path"));
		text = new Text(extendedComposite, SWT.BORDER);
		registerTextField(TYPE_JAR, text);
		text.setText(getPath(TYPE_JAR));
		text.addKeyListener(keyListener);
		registerButton(TYPE_JAR, new Button(extendedComposite, SWT.PUSH));


		// ------------------------------- Profiles folder ---------------------------

		xmlLabel = new CLabel(extendedComposite, SWT.NONE);
		xmlLabel.setText(messages.getString("dialog.path.xml.path"));
		text = new Text(extendedComposite, SWT.BORDER);
		registerTextField(TYPE_XML, text);
		text.setText(getPath(TYPE_XML));
		text.addKeyListener(keyListener);
		registerButton(TYPE_XML, new Button(extendedComposite, SWT.PUSH));


		// ------------------------------- Icons folder ------------------------------

		iconLabel = new CLabel(extendedComposite, SWT.NONE);
		iconLabel.setText(messages.getString("dialog.path.icon.path"));
		text = new Text(extendedComposite, SWT.BORDER);
		registerTextField(TYPE_ICON, text);
		text.setText(getPath(TYPE_ICON));
		text.addKeyListener(keyListener);
		registerButton(TYPE_ICON, new Button(extendedComposite, SWT.PUSH));


		// ------------------------------ Plugin folder ------------------------------

		pluginLabel = new CLabel(extendedComposite, SWT.NONE);
		pluginLabel.setText(messages.getString("dialog.path.plugin.path"));
		text = new Text(extendedComposite, SWT.BORDER);
		registerTextField(TYPE_PLUGIN, text);
		text.setText(getPath(TYPE_PLUGIN));
		text.addKeyListener(keyListener);
		registerButton(TYPE_PLUGIN, new Button(extendedComposite, SWT.PUSH));


		// The first validation sets the row icons, tooltips and OK button state. Its result is not
		// used here, and the status label is cleared further down.
		validatePaths(TYPE_ALL & ~TYPE_MAIN);

		// Find the widest label of the extended section to align the text fields
		int width, maxWidth = templateLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		CLabel labels[] = new CLabel[] {templateLabel, jarLabel, xmlLabel, iconLabel, pluginLabel};
		CLabel maxLabel = templateLabel;
		for (int i = 0; i < labels.length; i++)
			if ((width = labels[i].computeSize(SWT.DEFAULT, SWT.DEFAULT).x) > maxWidth) {
				maxWidth = width;
				maxLabel = labels[i];
			}

		// Unlike the top rows, extended labels sit beside their fields. Each label is placed 6
		// pixels below the previous row's field, and templateLabel keeps the top-left corner.
		templateLabel.setLayoutData(new FormData());
		data = new FormData();
		data.top = new FormAttachment(getTextField(TYPE_TEMPLATE), 6);
		jarLabel.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(getTextField(TYPE_JAR), 6);
		xmlLabel.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(getTextField(TYPE_XML), 6);
		iconLabel.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(getTextField(TYPE_ICON), 6);
		pluginLabel.setLayoutData(data);

		text = getTextField(TYPE_TEMPLATE);
		data = new FormData();
		data.left = new FormAttachment(maxLabel, 6);
		data.right = new FormAttachment(getButton(TYPE_TEMPLATE), 0);
		text.setLayoutData(data);
		data = new FormData();
		// Each extended browse button is pinned to the right edge and spans exactly its field's
		// top and bottom.
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(text, 0, SWT.TOP);
		data.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		getButton(TYPE_TEMPLATE).setLayoutData(data);

		text = getTextField(TYPE_JAR);
		data = new FormData();
		data.top = new FormAttachment(getTextField(TYPE_TEMPLATE), 6);
		data.left = new FormAttachment(maxLabel, 6);
		data.right = new FormAttachment(getButton(TYPE_JAR), 0);
		text.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(text, 0, SWT.TOP);
		data.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		getButton(TYPE_JAR).setLayoutData(data);

		text = getTextField(TYPE_XML);
		data = new FormData();
		data.top = new FormAttachment(getTextField(TYPE_JAR), 6);
		data.left = new FormAttachment(maxLabel, 6);
		data.right = new FormAttachment(getButton(TYPE_XML), 0);
		text.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(text, 0, SWT.TOP);
		data.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		getButton(TYPE_XML).setLayoutData(data);

		text = getTextField(TYPE_ICON);
		data = new FormData();
		data.top = new FormAttachment(getTextField(TYPE_XML), 6);
		data.left = new FormAttachment(maxLabel, 6);
		data.right = new FormAttachment(getButton(TYPE_ICON), 0);
		text.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(text, 0, SWT.TOP);
		data.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		getButton(TYPE_ICON).setLayoutData(data);

		text = getTextField(TYPE_PLUGIN);
		data = new FormData();
		data.top = new FormAttachment(getTextField(TYPE_ICON), 6);
		data.left = new FormAttachment(maxLabel, 6);
		data.right = new FormAttachment(getButton(TYPE_PLUGIN), 0);
		text.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(text, 0, SWT.TOP);
		data.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		getButton(TYPE_PLUGIN).setLayoutData(data);

		infoLabel.setImage(null);


		// --------------------------- Button composite ----------------------------

		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		buttonComposite.setLayout(gridLayout);

		// Only the right and bottom edges are attached, so the button row sits in the bottom-right
		// corner at its preferred size.
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		buttonComposite.setLayoutData(data);

		okButton.setText(messages.getString("ok"));
		okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		okButton.addSelectionListener(buttonListener);

		cancelButton.setText(messages.getString("cancel"));
		cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancelButton.addSelectionListener(buttonListener);

		extendButton.addSelectionListener(buttonListener);

		return parent;
	}

	/*
	 * Validates paths of the supplied type bits and returns a bit set with the following values:
	 *  -	TYPE_OK : path exists and is valid
	 *  -	TYPE_WARNING : path name is valid, but the directory is missing or
	 *  	lacks the expected files
	 *  -	TYPE_ERROR : path is not valid
	 * TYPE_ERROR contains the TYPE_WARNING bit. The 'OK' button is disabled
	 * if the result is TYPE_ERROR.
	 * 
	 * If a path is invalid, the tooltip of its text field will be set and an
	 * error/warning icon will be shown along with the label of the path.
	 */
	private int validatePaths(int type) {
		// Each selected type is checked in turn, and its result is OR'ed into paths. Example: with
		// type 127, an existing workspace (0), a missing but well-formed user path (1) and a
		// missing profiles folder (3) give 0 | 1 | 3 = 3, so OK is disabled.
		boolean status;
		File directory;
		File[] files;
		int paths = TYPE_OK;
		String path;
		String errorLabel = messages.getString("dialog.path.error.tooltip");
		String notExistsLabel = messages.getString("dialog.project.wizard.path.not.exists");
		String warningLabel = messages.getString("dialog.path.warning.no.files.tooltip");
		String noDirsLabel = messages.getString("dialog.path.warning.no.subdirs.tooltip");

		// An existing directory clears the icon and tooltip. Otherwise
		// FileUtils.checkDirectoryName chooses between warning and error. The tooltip gives the
		// not-exists text for a missing path, and the generic error text for a path that exists
		// but is not a directory.
		if ((type & TYPE_WORKSPACE) == TYPE_WORKSPACE) {
			path = getPath(TYPE_WORKSPACE);
			if ((directory = new File(path)).exists() && directory.isDirectory()) {
				// The null and disposed checks let validation run before the widgets exist or
				// after they are gone; the result bits are still computed then.
				if (workspaceLabel != null && !workspaceLabel.isDisposed()) {
					workspaceLabel.setImage(null);
					getTextField(TYPE_WORKSPACE).setToolTipText("");
					// Relayouts so that a CLabel gaining or losing its icon gets its new size.
					pathsComposite.layout();
				}
				paths = TYPE_OK;
			} else {
				status = FileUtils.checkDirectoryName(path);
				if (workspaceLabel != null && !workspaceLabel.isDisposed()) {
					workspaceLabel.setImage(status ? warningIcon : errorIcon);
					getTextField(TYPE_WORKSPACE).setToolTipText(!directory.exists() ? notExistsLabel : errorLabel);
					pathsComposite.layout();
				}
				paths = !status ? TYPE_ERROR : TYPE_WARNING;
			}
		}

		if ((type & TYPE_USER) == TYPE_USER) {
			path = getPath(TYPE_USER);
			if ((directory = new File(path)).exists() && directory.isDirectory()) {
				if (userLabel != null && !userLabel.isDisposed()) {
					userLabel.setImage(null);
					getTextField(TYPE_USER).setToolTipText("");
					pathsComposite.layout();
				}
				paths |= TYPE_OK;
			} else {
				status = FileUtils.checkDirectoryName(path);
				if (userLabel != null && !userLabel.isDisposed()) {
					userLabel.setImage(status ? warningIcon : errorIcon);
					getTextField(TYPE_USER).setToolTipText(!directory.exists() ? notExistsLabel : errorLabel);
					pathsComposite.layout();
				}
				paths |= !status ? TYPE_ERROR : TYPE_WARNING;
			}
		}

		// The template folder counts as fine only if it contains at least one entry that
		// ExtensionFilter accepts for "template". An empty folder or a null listing gives a
		// warning, as does a missing folder with a well-formed name.
		if ((type & TYPE_TEMPLATE) == TYPE_TEMPLATE) {
			path = getPath(TYPE_TEMPLATE);
			if ((directory = new File(path)).exists() && directory.isDirectory()) {
				if (templateLabel != null && !templateLabel.isDisposed()) {
					if ((files = directory.listFiles(new ExtensionFilter(this, new String[] {"template"}))) != null && files.length != 0) {
						templateLabel.setImage(okIcon);
						getTextField(TYPE_TEMPLATE).setToolTipText(null);
					} else {
						templateLabel.setImage(warningIcon);
						getTextField(TYPE_TEMPLATE).setToolTipText(warningLabel.replaceAll("<files>", messages.getString("filter.template.files")));
						paths |= TYPE_WARNING;
					}
				}
			} else {
				status = FileUtils.checkDirectoryName(path);
				if (templateLabel != null && !templateLabel.isDisposed()) {
					templateLabel.setImage(status ? warningIcon : errorIcon);
					getTextField(TYPE_TEMPLATE).setToolTipText(errorLabel);
				}
				paths |= !status ? TYPE_ERROR : TYPE_WARNING;
			}
		}

		// The device library folder is checked for entries that ExtensionFilter accepts for "lib"
		// and "builtin", matching the /lib and /builtin subfolders named in its tooltip. A missing
		// folder is always an error, without a name check.
		if ((type & TYPE_JAR) == TYPE_JAR) {
			path = getPath(TYPE_JAR);
			if ((directory = new File(path)).exists() && directory.isDirectory()) {
				if (jarLabel != null && !jarLabel.isDisposed()) {
					if ((files = directory.listFiles(new ExtensionFilter(this, new String[] {"lib", "builtin"}))) != null && files.length != 0) {
						jarLabel.setImage(okIcon);
						getTextField(TYPE_JAR).setToolTipText(null);
					} else {
						jarLabel.setImage(warningIcon);
						getTextField(TYPE_JAR).setToolTipText(noDirsLabel.replaceAll("<dirs>", "/lib, /builtin"));
						paths |= TYPE_WARNING;
					}
				}
			} else {
				if (jarLabel != null && !jarLabel.isDisposed()) {
					jarLabel.setImage(errorIcon);
					getTextField(TYPE_JAR).setToolTipText(errorLabel);
				}
				paths |= TYPE_ERROR;
			}
		}

		// The profiles folder needs at least one .xml entry; a missing folder is always an error.
		if ((type & TYPE_XML) == TYPE_XML) {
			path = getPath(TYPE_XML);
			if ((directory = new File(path)).exists() && directory.isDirectory()) {
				if (xmlLabel != null && !xmlLabel.isDisposed()) {
					if ((files = directory.listFiles(new ExtensionFilter(this, ".xml"))) != null && files.length != 0) {
						xmlLabel.setImage(okIcon);
						getTextField(TYPE_XML).setToolTipText(null);
					} else {
						xmlLabel.setImage(warningIcon);
						getTextField(TYPE_XML).setToolTipText(warningLabel.replaceAll("<files>", "*.xml"));
						paths |= TYPE_WARNING;
					}
				}
			} else {
				if (xmlLabel != null && !xmlLabel.isDisposed()) {
					xmlLabel.setImage(errorIcon);
					getTextField(TYPE_XML).setToolTipText(errorLabel);
				}
				paths |= TYPE_ERROR;
			}
		}

		// The icons folder needs at least one .gif or .jpg entry; a missing folder is always an
		// error.
		if ((type & TYPE_ICON) == TYPE_ICON) {
			path = getPath(TYPE_ICON);
			if ((directory = new File(path)).exists() && directory.isDirectory()) {
				if (iconLabel != null && !iconLabel.isDisposed()) {
					if ((files = directory.listFiles(new ExtensionFilter(this, new String[] {".gif", ".jpg"}))) != null && files.length != 0) {
						iconLabel.setImage(okIcon);
						getTextField(TYPE_ICON).setToolTipText(null);
					} else {
						iconLabel.setImage(warningIcon);
						getTextField(TYPE_ICON).setToolTipText(warningLabel.replaceAll("<files>", "*.gif, *.jpg"));
						paths |= TYPE_WARNING;
					}
				}
			} else {
				if (iconLabel != null && !iconLabel.isDisposed()) {
					iconLabel.setImage(errorIcon);
					getTextField(TYPE_ICON).setToolTipText(errorLabel);
				}
				paths |= TYPE_ERROR;
			}
		}

		if ((type & TYPE_PLUGIN) == TYPE_PLUGIN) {
			path = getPath(TYPE_PLUGIN);
			// The plugin path only has to exist, as a file or a directory. There is no warning
			// case, so it is either OK or an error.
			if (!new File(path).exists()) {
				if (pluginLabel != null && !pluginLabel.isDisposed()) {
					pluginLabel.setImage(errorIcon);
					getTextField(TYPE_PLUGIN).setToolTipText(errorLabel);
				}
				paths |= TYPE_ERROR;
			} else if (pluginLabel != null && !pluginLabel.isDisposed()) {
				pluginLabel.setImage(okIcon);
				getTextField(TYPE_PLUGIN).setToolTipText(null);
			}
		}
		// Since results stay within 0, 1 and 3, OK is disabled exactly when at least one checked
		// path was an error; warnings still allow saving.
		okButton.setEnabled(paths != TYPE_ERROR);
		return paths;
	}

	/**
	 * Opens the dialog, sets the paths and saves them if 'OK' was pressed. 
	 */
	public boolean showDialog() {
		// open() blocks until the dialog closes. Cancel or closing the window leaves okPressed
		// false, and then nothing is written.
		open();
		if (okPressed) {
			// Only paths marked in savedPaths are written. Each type maps to the Directories key
			// it was loaded from, and the main path goes through IdeSettings.
			if ((savedPaths & TYPE_WORKSPACE) == TYPE_WORKSPACE)
				Directories.setPath("velsato/workspace", getPath(TYPE_WORKSPACE));
			if ((savedPaths & TYPE_USER) == TYPE_USER)
				Directories.setPath("user", getPath(TYPE_USER));
			if ((savedPaths & TYPE_TEMPLATE) == TYPE_TEMPLATE)
				Directories.setPath("template", getPath(TYPE_TEMPLATE));
			if ((savedPaths & TYPE_JAR) == TYPE_JAR)
				Directories.setPath("devicelib", getPath(TYPE_JAR));
			if ((savedPaths & TYPE_XML) == TYPE_XML)
				Directories.setPath("profiles", getPath(TYPE_XML));
			if ((savedPaths & TYPE_ICON) == TYPE_ICON)
				Directories.setPath("icon", getPath(TYPE_ICON));
			if ((savedPaths & TYPE_PLUGIN) == TYPE_PLUGIN)
				Directories.setPath("plugin", getPath(TYPE_PLUGIN));
			if ((savedPaths & TYPE_MAIN) == TYPE_MAIN)
				IdeSettings.setPath(getPath(TYPE_MAIN));
		}
		return okPressed;
	}

	/**
	 * Sets the path of the specified type and shows it in its text field.
	 */
	private void updatePath(int type, String path) {
		// Keeps the map and the visible field in step; while the field is missing or disposed,
		// only the map is updated.
		setPath(type, path);
		Text text = getTextField(type);
		if (text != null && !text.isDisposed())
			text.setText(path);
	}

	/**
	 * Fills the extended paths based on the main path.
	 */
	private void fillDefaultPaths() {
		String mainPath;
		// Example: the main path "/opt/velsato" gets a separator appended and yields
		// "/opt/velsato/templates", "/opt/velsato/profiles/jar", ".../profiles/xml",
		// ".../profiles/icons" and "/opt/velsato/plugins". A main path that already ends with the
		// separator is used as it is.
		if (!(mainPath = new String(getPath(TYPE_MAIN))).endsWith(File.separator))
			mainPath = mainPath + File.separator;
		if ((filledPaths & TYPE_TEMPLATE) == 0)
			updatePath(TYPE_TEMPLATE, mainPath + "templates");
		if ((filledPaths & TYPE_JAR) == 0)
			updatePath(TYPE_JAR, mainPath + "profiles" + File.separator + "jar");
		if ((filledPaths & TYPE_XML) == 0)
			updatePath(TYPE_XML, mainPath + "profiles" + File.separator + "xml");
		if ((filledPaths & TYPE_ICON) == 0)
			updatePath(TYPE_ICON, mainPath + "profiles" + File.separator + "icons");
		if ((filledPaths & TYPE_PLUGIN) == 0)
			updatePath(TYPE_PLUGIN, mainPath + "plugins");

		// Every bit, main included, is marked for saving, even for pinned paths that were not
		// refilled.
		savedPaths = TYPE_ALL;
		// Callers set the status icon again from validation right afterwards, so this okIcon can
		// be replaced at once.
		if (!extendedPaths)
			infoLabel.setImage(okIcon);
	}

	/**
	 * Opens a directory dialog to choose a new path for the specified type
	 * and stores it in the text field. If the supplied <code>message</code>
	 * string is <code>null</code>, the message of the directory dialog remains
	 * empty.

	 * @param type  The type of the path to set
	 * @param message  The message of the directory dialog
	 */
	private void browseForPath(int type, String message) {
		DirectoryDialog dlg = new DirectoryDialog(getShell());
		// The directory dialog starts at the path's current value.
		dlg.setFilterPath(getPath(type));
		if (message != null)
			dlg.setMessage(message);
		String path;
		if ((path = dlg.open()) != null) {
			setPath(type, path);
			getTextField(type).setText(path);
			// A browsed path is pinned and marked for saving like a typed one; the revalidation
			// then updates the row icons, tooltips and OK state.
			filledPaths |= type;
			savedPaths |= type;
			validatePaths(TYPE_ALL & ~TYPE_MAIN);
		}
	}

	/**
	 * Stores the current shell width and fits the shell height to its contents.
	 */
	private void fitShellWidth() {
		Shell shell = getShell();
		Point size = shell.getSize();
		// The width is stored under the key the constructor reads, so the next dialog opens at
		// least this wide. The height is then recomputed for that width.
		IdeSettings.getProperties().putInt("ide.path.dialog.width", size.x);
		Point newSize = shell.computeSize(size.x, SWT.DEFAULT);
		shell.setSize(size.x, newSize.y);
	}

}
