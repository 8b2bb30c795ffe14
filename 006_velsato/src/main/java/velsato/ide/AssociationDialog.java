/*
 * Lets the user bind a file suffix to an editor and, when the choice covers the whole format,
 * creates or updates a FormatInfo through FileFormatRegistry. The constructor calls create()
 * itself, so createContents builds every widget before open() is called; the editor table is
 * filled from EditorFactory, and one shared selection listener handles every button and table
 * event. Table rows, editorReferences and displayNameCounts are kept in the same order by
 * refreshEditors and addEditor, while selectedIndex records the row that the remove button and the
 * icon logic refer to. On OK, saveAssociation reads the selected row, the description field and
 * the icon stream stored as iconLabel data.
 */
package velsato.ide;

import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.framework.frame.INavigatorManager;
import velsato.framework.view.AbstractViewAdapter;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.plugin.editor.AbstractFileEditor;
import velsato.util.plugin.editor.EditorFactory;
import velsato.util.plugin.editor.EditorFileReference;
import velsato.util.plugin.editor.EditorNotFoundException;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog that binds a file suffix to an editor, either for one file's content or as a
 * FormatInfo registered in FormatRegistry. On OK the result is left in association and
 * selectedEditor for the caller; any other close returns SWT.CANCEL.
 */
public final class AssociationDialog extends Window {

	/**
	 * Supplies every title, label and message text of the dialog; it is looked up under the same
	 * name as the image loader below.
	 */
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.navigators.dialogs");

	/**
	 * Resourcebundle which contains all necessary images for this dialog.
	 */
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.navigators.dialogs");

	/**
	 * Status line above the two groups; it starts hidden and showStatus switches its text, error
	 * icon and visibility.
	 */
	private CLabel statusLabel;

	/**
	 * Saves the amount of occourances for every loaded editor associated with
	 * this format under the Editors name.
	 */
	private HashMap displayNameCounts = new HashMap();

	/**
	 * Shows the icon of the application the dialog is about.
	 */
	private CLabel iconLabel;

	/**
	 * Shows the description of the format the dialog is about.
	 */
	private Text descriptionText;

	/**
	 * Shows all editors which are applicable for the file.
	 */
	private Table applicationTable;

	/**
	 * Searches the local harddisk for an editor which isn't known by the IDE.
	 */
	private Button searchButton;

	/**
	 * Removes the currently selected Entry in <code>applicationTable</code>
	 * from the List of Applications the User Registered
	 */
	private Button removeButton;

	/**
	 * Regisiters all user applications, binds them to <code>association</code>
	 * and closes the dialog.
	 */
	private Button okButton;

	/**
	 * Cancels the dialog without actually loosing any data.
	 */
	private Button cancelButton;

	/**
	 * Opens another dialog to look for an image file used as a icon.
	 */
	private Button iconSelectButton;

	/**
	 * Applies the selected editor for every occourance of this Filetype not only
	 * this one.
	 */
	private Button alwaysUseButton;

	/**
	 * State of <code>alwaysUseButton</code>.
	 */
	private boolean alwaysUse = true;

	/**
	 * Reference to all user-defined settings.
	 */
	private IProperties settings;

	/**
	 * The association created in this dialog.
	 */
	public FormatInfo association;

	/**
	 * The selectedEditor for this file.
	 */
	public IEditor selectedEditor;

	/**
	 * The content the association is about.
	 */
	private IEditableContent content;

	/**
	 * The extension of the fileformat we talk about.
	 */
	private String extension;

	/**
	 * Has the user chosen a new icon ?
	 */
	private boolean iconChosen;

	/**
	 * References for the editors displayed by the dialog.
	 */
	private List editorReferences = new ArrayList();

	/**
	 * The Column in the <code>applicationTable</code>. Used to pack the Size
	 * of the Column.
	 */
	private TableColumn column;

	/*
	 * cached error icon
	 */
	private Image errorIcon;

	/**
	 * Formats listed by FileFormatRegistry, read once in the constructor; hasExtension checks
	 * typed suffixes against this list.
	 */
	private List associations;

	/**
	 * Suffix field; the user can edit it only when the dialog is opened with neither content nor
	 * association, and then a modify listener validates every edit.
	 */
	private Text extensionText;

	/**
	 * Row the dialog last treated as selected, or -1 for none; the remove button and the icon
	 * update compare against it, so it is reset whenever rows are rebuilt.
	 */
	private int selectedIndex = -1;

	/**
	 * Decides whether an existing association's href is a valid navigator domain; in that case the
	 * icon button is not created and the description is read-only.
	 */
	private INavigatorManager navigatorManager;

	/**
	 * Shows a wait cursor on the parent shell while the window is built, and removes it at the
	 * end; create() runs createContents at once, so all widgets exist when the constructor
	 * returns.
	 */
	public AssociationDialog(Shell shell, IEditableContent content, FormatInfo fileFormat, IProperties settings,
														INavigatorManager navigatorManager) {
		super(shell);
		this.navigatorManager=navigatorManager;
		Cursor c = new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);
		shell.setCursor(c);
		this.settings = settings;
		this.content = content;
		association = fileFormat;
		// open() blocks until the window closes, so the caller can read association and
		// selectedEditor, and the return code, right after it returns.
		setBlockOnOpen(true);
		associations = FileFormatRegistry.getFormats();

		errorIcon = imageLoader.getImage("error_icon.gif");

		// The shell style must be set before create(), because it is applied when the shell is
		// made.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.PRIMARY_MODAL | SWT.RESIZE);
		create();
		// Preset to cancel, so closing through the title bar reports cancel; only the OK button
		// sets SWT.OK.
		setReturnCode(SWT.CANCEL);

		Shell myshell = this.getShell();

		constrainShellSize();

		if (association == null)
			myshell.setText(bundle.getString("dialog.association.title.new"));
		else
			myshell.setText(bundle.getString("dialog.association.title"));

		// The cached error icon belongs to this dialog and is freed with its shell.
		myshell.addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(DisposeEvent e) {
				if ((errorIcon != null) && (errorIcon.isDisposed() == false))
					errorIcon.dispose();
			}
		});

		// The cursor holds a system resource, so it is disposed once the shell no longer uses it.
		shell.setCursor(null);
		c.dispose();

	}

	/**
	 * Case-insensitive match against every registered suffix: "TXT" matches a format with suffix
	 * "txt". Formats without a suffix are skipped. The argument must not be null.
	 */
	private boolean hasExtension(String extension) {
		Iterator iter = associations.iterator();
		String suffix;
		while (iter.hasNext()) {
			FormatInfo fileFormat = (FormatInfo) iter.next();
			suffix = fileFormat.getSuffix();
			if (suffix != null && suffix.toLowerCase().equals(extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses Character.isLetterOrDigit, so letters outside ASCII pass as well. An empty string
	 * returns true; the modify listener then stores "" and the length check keeps OK disabled.
	 */
	private static boolean isAlphanumeric(String input) {
		int length = input.length();
		char actChar;
		for (int i = 0; i < length; i++) {
			actChar = input.charAt(i);
			if (!Character.isLetterOrDigit(actChar)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows a message in the middle of the dialog.
	 */
	private void showStatus(String status, boolean error) {
		// A null status hides the label; otherwise the error flag chooses between the error icon
		// and no icon.
		if (status != null) {
			statusLabel.setText(status);
			if (error)
				statusLabel.setImage(errorIcon);
			else
				statusLabel.setImage(null);
			statusLabel.setVisible(true);
		} else {
			statusLabel.setVisible(false);
		}

	}

	/**
	 * Called by Window during create(). Builds the status area, the left group with suffix,
	 * description and icon, the right group with the editor table and remove/search buttons, and
	 * the OK/Cancel row, then fills the fields from association or content and attaches the shared
	 * listener.
	 */
	public final Control createContents(Composite parent) {
		FormLayout fillLayout = new FormLayout();
		fillLayout.marginWidth = 12;
		fillLayout.marginHeight = 0;

		parent.setLayout(fillLayout);

		// Holds the status area, both groups and the optional check box. Its own FormLayout is set
		// further down; the FormData attached before that is only read when layout runs.
		Composite middleLeft = new Composite(parent, SWT.NONE);

		// tipArea
		Composite middleRight = new Composite(middleLeft, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 3);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		middleRight.setLayoutData(data);

		FormLayout tipLayout = new FormLayout();
		middleRight.setLayout(tipLayout);

		statusLabel = new CLabel(middleRight, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, -3);
		statusLabel.setLayoutData(data);

		statusLabel.setVisible(false);

		// True only for an existing association whose href is a valid navigator domain. It decides
		// whether the check box and the icon button exist and whether the description can be
		// edited.
		boolean enabled = (association != null) && (association.getHref() != null)
						&& navigatorManager.isValidNavigatorDomain(association.getHref());

		// Both branches set alwaysUse to false, so for file content the format is saved only if
		// the user ticks the box; when content is null saveAssociation saves regardless.
		if ((content instanceof FileContent) && (enabled == false)) {
			alwaysUseButton = new Button(middleLeft, SWT.CHECK);
			alwaysUse = false;
			alwaysUseButton.setText(bundle.getString("dialog.application.select.always.use"));

			statusLabel.setVisible(true);
			statusLabel.setText(bundle.getString("dialog.application.select.application"));

			data = new FormData();
			data.left = new FormAttachment(0, 6);
			data.bottom = new FormAttachment(100, -6);
			alwaysUseButton.setLayoutData(data);
		} else {
			alwaysUse = false;
		}

		Group leftGroup = new Group(middleLeft, SWT.SHADOW_OUT);
		fillLayout = new FormLayout();
		fillLayout.marginHeight = 6;
		fillLayout.marginWidth = 6;
		leftGroup.setLayout(fillLayout);
		leftGroup.setText(bundle.getString("dialog.association.type"));

		Group rightGroup = new Group(middleLeft, SWT.SHADOW_OUT);
		fillLayout = new FormLayout();
		fillLayout.marginHeight = 6;
		fillLayout.marginWidth = 6;
		rightGroup.setLayout(fillLayout);
		rightGroup.setText(bundle.getString("dialog.applications"));

		data = new FormData();
		data.top = new FormAttachment(middleRight, 3);
		data.left = new FormAttachment(0, 0);
		// The groups meet at 50% of the width with a 3 pixel inset on each side, leaving a 6 pixel
		// gap; their bottoms sit on the check box when it exists.
		data.right = new FormAttachment(50, -2 - 1);
		if (alwaysUseButton != null)
			data.bottom = new FormAttachment(alwaysUseButton, 0);
		else
			data.bottom = new FormAttachment(100, 0);
		leftGroup.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(middleRight, 3);
		data.left = new FormAttachment(50, 2 + 1);
		data.right = new FormAttachment(100, 0);
		if (alwaysUseButton != null)
			data.bottom = new FormAttachment(alwaysUseButton, 0);
		else
			data.bottom = new FormAttachment(100, 0);
		rightGroup.setLayoutData(data);

		// Single selection, so getSelectionIndex gives the one chosen editor; the one column is
		// packed to the widest name after each fill.
		applicationTable = new Table(rightGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		column = new TableColumn(applicationTable, SWT.NONE);

		Composite rightBottomGroup = new Composite(rightGroup, SWT.NONE);

		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.horizontalSpacing = 3;
		gl.verticalSpacing = 3;
		gl.marginBottom = gl.marginTop = gl.marginLeft = gl.marginRight = 0;
		rightBottomGroup.setLayout(gl);

		removeButton = new Button(rightBottomGroup, SWT.PUSH);
		removeButton.setText(bundle.getString("dialog.application.remove"));
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		searchButton = new Button(rightBottomGroup, SWT.PUSH);
		searchButton.setText(bundle.getString("dialog.application.search"));
		searchButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		rightBottomGroup.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(rightBottomGroup, -6);
		applicationTable.setLayoutData(data);

		// OKCancel
		Composite bottomRight = new Composite(parent, 8388608);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// Keeps the content area 12 pixels above the OK/Cancel row.
		data.bottom = new FormAttachment(bottomRight, -12);
		middleLeft.setLayoutData(data);

		fillLayout = new FormLayout();
		middleLeft.setLayout(fillLayout);

		Label extensionLabel = new Label(leftGroup, SWT.NONE);
		extensionLabel.setText(bundle.getString("dialog.extension"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		extensionLabel.setLayoutData(data);

		extensionText = new Text(leftGroup, SWT.SINGLE | SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(extensionLabel, 3);
		// Both ends attach to the left edge, 0 and 100 pixels in, so the suffix field is a fixed
		// 100 pixels wide.
		data.right = new FormAttachment(0, 100);
		extensionText.setLayoutData(data);

		Label descriptionLabel = new Label(leftGroup, SWT.NONE);
		descriptionLabel.setText(bundle.getString("dialog.association.file.description2"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(extensionText, 12);
		descriptionLabel.setLayoutData(data);

		descriptionText = new Text(leftGroup, SWT.SINGLE | SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(descriptionLabel, 3);
		data.right = new FormAttachment(100, 0);
		descriptionText.setLayoutData(data);

		iconLabel = new CLabel(leftGroup, SWT.NONE);

		// Frees whatever image the label holds when it is disposed; setIcon frees only the image
		// it replaces, so the last one is freed here.
		iconLabel.addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(DisposeEvent e) {
				if ((iconLabel.getImage() != null) && (iconLabel.getImage().isDisposed() == false))
					iconLabel.getImage().dispose();
			}
		});

		// Without this button the icon can only change through an editor selection.
		if (enabled == false) {
			iconSelectButton = new Button(leftGroup, SWT.PUSH);
			iconSelectButton.setText(bundle.getString("dialog.association.icon.select"));

			data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(descriptionText, 13);
			iconSelectButton.setLayoutData(data);

			data = new FormData();
			data.left = new FormAttachment(iconSelectButton, 12);
			data.top = new FormAttachment(descriptionText, 6);
			iconLabel.setLayoutData(data);
		} else {
			data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(descriptionText, 6);
			iconLabel.setLayoutData(data);
		}

		if (association != null) {
			// setIcon also stores the stream as label data, so an unchanged icon compares equal to
			// the association's stream in saveAssociation.
			setIcon(association.getImageStream());
		}

		if (association != null) {

			// An existing association fixes the suffix; the description stays editable unless the
			// href is a valid navigator domain.
			extension = association.getSuffix();
			extensionText.setText((extension != null) ? extension : "");
			extensionText.setEditable(false);

			descriptionText.setText((association.getType() != null) ? association.getType() : "");
			descriptionText.setEditable(!enabled);

		} else {
			if (content != null) {
				// Takes the text after the last dot: "notes.tar.gz" gives "gz". Without a dot
				// lastIndexOf returns -1, the substring starts at 0, and "Makefile" gives
				// "Makefile".
				extension = content.getName().substring(content.getName().lastIndexOf(".") + 1);
				extensionText.setText((extension != null) ? extension : "");
				extensionText.setEditable(false);
				fillDefaultDescription();
			} else if ((content == null) && (association == null)) {
				// Each edit falls into one of three cases: a suffix already registered shows an
				// error and clears extension, a letters-and-digits suffix is accepted, anything
				// else such as "c++" shows the invalid-suffix error and clears extension.
				extensionText.addModifyListener(new ModifyListener() {
					public final void modifyText(ModifyEvent arg0) {
						String extension = extensionText.getText();
						if (hasExtension(extension)) {
							showStatus(bundle.getString("error.format.exists"), true);
							AssociationDialog.this.extension = null;
						} else if (isAlphanumeric(extension)) {
							showStatus(null, false);
							AssociationDialog.this.extension = extensionText.getText();
						} else {
							showStatus(bundle.getString("error.invalid.suffix"), true);
							AssociationDialog.this.extension = null;
						}
						// OK needs both a selected editor and a non-empty accepted suffix.
						okButton.setEnabled(applicationTable.getSelectionIndex() >= 0 && AssociationDialog.this.extension != null
										&& AssociationDialog.this.extension.length() > 0);
					}
				});
			}
		}

		// Created before refreshEditors, because refreshEditors and addEditor call
		// okButton.setEnabled.
		okButton = new Button(bottomRight, SWT.PUSH);
		cancelButton = new Button(bottomRight, SWT.PUSH);

		gl = new GridLayout(2, true);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		bottomRight.setLayout(gl);

		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, -6);
		bottomRight.setLayoutData(data);

		// Fills the table and preselects the editor whose domain equals the association's href, if
		// any.
		refreshEditors();

		// One listener serves every control and branches on the event source.
		SelectionAdapter innerSelectionListener = new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				if (source == cancelButton) {
					AssociationDialog.this.setReturnCode(SWT.CANCEL);
					AssociationDialog.this.close();
				} else if (source == okButton) {
					// The return code is set before saving; saveAssociation may return early
					// without changes, and the code is still OK.
					AssociationDialog.this.setReturnCode(SWT.OK);
					saveAssociation();
					AssociationDialog.this.close();
				} else if (source == searchButton) {
					chooseApplication();
				} else if (source == removeButton) {
					if (selectedIndex >= 0) {
						TableItem item = applicationTable.getItem(selectedIndex);
						IEditor editor = (IEditor) item.getData();

						// Only editors with an EditorFileReference can be removed; other rows do
						// nothing here.
						if (editor.getEditorReference() instanceof EditorFileReference) {
							// we know that those editors are changeable

							// check if deleting the editor issues a delete of
							// a fileformat
							List formats = FileFormatRegistry.getFormatsFor(editor.getEditorReference());
							// Formats that use this editor are listed by type in the warning, and
							// the user must confirm before removal.
							if (formats.size() > 0) {
								// warning
								String message = bundle.getString("dialog.application.remove.warning.deleting.fileformats");
								Iterator formatIter = formats.iterator();
								while (formatIter.hasNext()) {
									FormatInfo actFormat = (FormatInfo) formatIter.next();
									message += "\n" + actFormat.getType();
								}
								// if user presses NO, we can cancel
								if (!MessageDialog.openConfirm(AssociationDialog.this.getShell(),
										bundle.getString("headline.warning"), message))
									return;
							}
							// delete
							if (EditorFactory.removeEditor(editor)) {
								// refresh the list
								refreshEditors();

							}

						}
					}
				}
				// an entry of the table was selected
				else if (source == applicationTable) {

					int selectionIndex = applicationTable.getSelectionIndex();

					// With content any selected row is enough, because the suffix comes from the
					// file name; without content a non-empty accepted suffix is also needed.
					okButton.setEnabled(selectionIndex >= 0 && (AssociationDialog.this.content != null || (extension != null && extension.length() > 0)));

					// new selection
					if (selectionIndex >= 0 && selectedIndex != selectionIndex) {

						final TableItem item = applicationTable.getItem(selectionIndex);
						final IEditor editor = (IEditor) item.getData();

						if (!iconChosen) {
							ImageStream icon = editor.getIcon();
							setIcon(icon);
						}

					}

					// Updated after the comparison above so that it always holds the current row
					// for the remove button.
					selectedIndex = selectionIndex;
					updateRemoveButton();

				} else if (source == alwaysUseButton) {
					alwaysUse = alwaysUseButton.getSelection();
				} else if (source == iconSelectButton) {
					chooseIcon();
				}

			}
		};

		// The check box exists only for file content without a locked domain.
		if (alwaysUseButton != null)
			alwaysUseButton.addSelectionListener(innerSelectionListener);

		okButton.setText(bundle.getString("ok"));
		GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
		okButton.setLayoutData(buttonData);
		okButton.addSelectionListener(innerSelectionListener);

		cancelButton.setText(bundle.getString("cancel"));
		buttonData = new GridData(GridData.FILL_HORIZONTAL);
		cancelButton.setLayoutData(buttonData);
		cancelButton.addSelectionListener(innerSelectionListener);
		searchButton.addSelectionListener(innerSelectionListener);

		applicationTable.addSelectionListener(innerSelectionListener);

		if (iconSelectButton != null)
			iconSelectButton.addSelectionListener(innerSelectionListener);

		removeButton.addSelectionListener(innerSelectionListener);

		return parent;
	}

	/**
	 * Rebuilds the table from EditorFactory. Drawing is suspended during the rebuild, the name
	 * counters and reference list restart so numbering and indices match the new rows, and editors
	 * that fail to load with EditorNotFoundException or ViewException are skipped.
	 */
	private void refreshEditors() {
		applicationTable.setRedraw(false);
		applicationTable.clearAll();
		TableItem[] items = applicationTable.getItems();
		// Disposing each item fires its dispose listener, which frees the row's 16x16 image.
		for (int i = 0; i < items.length; i++)
			items[i].dispose();
		displayNameCounts.clear();
		editorReferences.clear();

		List references = EditorFactory.listEditorReferences();
		String domain = null;
		// An editor whose reference domain equals this href is selected while being added.
		if (association != null)
			domain = association.getHref();
		Iterator refIter = references.iterator();
		while (refIter.hasNext()) {
			IEditorReference ref = (IEditorReference) refIter.next();
			try {
				IEditor tempEditor = EditorFactory.getEditor(ref);
				addEditor(tempEditor, domain != null && domain.equals(ref.getDomain()));
			} catch (EditorNotFoundException x) {
			} catch (ViewException x) {
			}
		}
		// -1 when addEditor selected nothing.
		selectedIndex = applicationTable.getSelectionIndex();

		column.pack();

		// With content, extension was already set from the file name before this runs, so a
		// preselected editor enables OK.
		okButton.setEnabled(applicationTable.getSelectionCount() > 0 && (extension != null && extension.length() > 0));

		updateRemoveButton();
		applicationTable.setRedraw(true);
	}

	private void setIcon(ImageStream icon) {
		if (icon == null)
			return;
		// The new image is set before the old one is disposed, so the label never shows a disposed
		// image. The stream is kept as label data so that saveAssociation can read back the chosen
		// icon. A null stream, or one that gives no image (a program without an icon), keeps the
		// current icon.
		Image cache = iconLabel.getImage();
		// Loaded at 32x32 for the larger icon label.
		Image image = imageLoader.getImage(icon, 32, 32);
		if (image == null)
			return;
		// Gives transparent pixels the label's background colour.
		image.setBackground(iconLabel.getBackground());
		iconLabel.setImage(image);
		iconLabel.setData(icon);
		// The label may change size with the new image, so its parent is laid out again.
		iconLabel.getParent().layout();
		if (cache != null)
			cache.dispose();
	}

	/**
	 * Returns the Position the new Application should be inserted into the List,
	 * or -1 to append it.
	 */
	private int findInsertIndex(String displayName) {
		// Returns the first row whose lowercased text sorts after the given name, which the caller
		// passes in lowercase. With rows "Alpha" and "Gamma", "beta" returns 1. Equal names do not
		// sort after, so a new name goes behind existing equal ones; compareTo compares UTF-16
		// code units.
		int nextIndex = -1;
		TableItem[] items = applicationTable.getItems();
		for (int i = 0; i < items.length; i++) {
			String itemName = items[i].getText().toLowerCase();
			if (itemName.compareTo(displayName) > 0) {
				nextIndex = i;
				break;
			}
		}
		return nextIndex;
	}

	/**
	 * Adds a row for an editor whose reference is not yet listed, or reuses the existing row. The
	 * row index is found through editorReferences, which is kept in the same order as the rows.
	 */
	private void addEditor(IEditor editor, boolean select) {
		if (editor == null)
			return;

		TableItem item;
		int index = editorReferences.indexOf(editor.getEditorReference());

		if (index == -1) {
			// new Editor to add in User Table.
			String displayName;
			// View adapters supply a display name; other editors use their plain name.
			if (editor instanceof AbstractViewAdapter)
				displayName = ((AbstractViewAdapter) editor).getDisplayName();
			else
				displayName = editor.getName();
			/*
			 * editor displayed twice? Repeated display names get a running
			 * number.
			 */
			Integer amount = (Integer) displayNameCounts.get(displayName);
			// The first occurrence stores 0 and shows the plain name; the second stores 1 and
			// shows "Name (1)", the third "Name (2)".
			if (amount != null) {
				// display Editor twice or more.
				int nextInt = amount.intValue() + 1;
				displayNameCounts.put(displayName, nextInt);
				displayName += " (" + nextInt + ")";
			} else {
				displayNameCounts.put(displayName, 0);

			}

			// put also in the right position.
			int nextIndex = findInsertIndex(displayName.toLowerCase());
			if (nextIndex == -1)
				item = new TableItem(applicationTable, SWT.NONE);
			else
				item = new TableItem(applicationTable, SWT.NONE, nextIndex);
			final Image image;
			ImageStream icon = editor.getIcon();
			if (icon == null)
				image = null;
			else
				image = imageLoader.getImage(icon, 16, 16);
			// Each row owns its small image and frees it when the row is disposed.
			if (image != null) {
				item.setImage(0, image);
				item.addDisposeListener(new DisposeListener() {
					public final void widgetDisposed(DisposeEvent e) {
						image.dispose();
					}
				});
			}
			item.setText(0, displayName);
			// The reference goes into the list at the row's index, or at the end when appended, so
			// both stay aligned.
			editorReferences.add(nextIndex == -1 ? editorReferences.size() : nextIndex, editor.getEditorReference());
		} else
			item = applicationTable.getItem(index);

		// Set for new and reused rows alike, so the row holds the latest IEditor instance.
		item.setData(editor);

		// Selecting enables OK without checking the suffix, and records the row in selectedIndex.
		if (select) {
			applicationTable.setSelection(new TableItem[] { item });
			okButton.setEnabled(true);
			applicationTable.setFocus();
			selectedIndex = applicationTable.indexOf(item);
		}
	}

	/**
	 * Saves an Assocation which could be easily accessed.
	 */
	private void saveAssociation() {
		// With no selected row or no editor on it, returns and leaves association and
		// selectedEditor unchanged.
		int selectionIndex = applicationTable.getSelectionIndex();
		if (selectionIndex < 0)
			return;

		// Find the propper Editor which should be associated with the File
		// format
		TableItem selection = applicationTable.getItem(selectionIndex);
		selectedEditor = (IEditor) selection.getData();

		if (selectedEditor == null)
			return;

		// Fills an empty description first, so the text read below is never empty while the suffix
		// field has text.
		fillDefaultDescription();

		// find the file type's name
		String name;
		// The suffix is derived the same way as in createContents; without content the validated
		// typed suffix is used.
		if (content != null) {
			name = content.getName();
			int pos = name.lastIndexOf(".") + 1;
			name = name.substring(pos);
		} else
			name = extension;

		String descr = descriptionText.getText();

		// check if the settings are still up-to-date
		IEditorReference editorRef = selectedEditor.getEditorReference();
		// Holds the last stream passed to setIcon: the association's own, a selected editor's, or
		// a chosen file.
		ImageStream icon = (ImageStream) iconLabel.getData();
		if (association != null) {
			String descr2 = association.getType();
			String path = association.getHref();
			ImageStream imageStream = association.getImageStream();
			// When description, domain and icon all equal the existing association's, nothing is
			// saved; selectedEditor is still set. A null field in the association always leads to
			// a save.
			if ((descr2 != null) && descr2.equals(descr) && (path != null) && path.equals(editorRef.getDomain())
							&& (imageStream != null) && imageStream.equals(icon))
				return;
		}

		// Without content the dialog defines a format, so it is always saved; for a file it is
		// saved only when the check box is ticked.
		if (alwaysUse || (content == null)) {
			// save file format
			FormatInfo format = FileFormatRegistry.createFormat(name, association);

			format.setDomain(editorRef.getDomain());
			format.setDescription(descr);
			if (icon != null)
				format.setIcon(icon);

			// The caller reads the saved format from this field.
			association = format;
		}
	}

	private void fillDefaultDescription() {
		// Creates a Default Descriptive Name for the File format in case it
		// isn't set.
		String descr = descriptionText.getText();
		// Only an empty description is filled; with suffix "txt" the text becomes "TXT-" followed
		// by the bundle's "file" string. An empty suffix field leaves the description empty.
		if ((descr == null) || (descr.length() == 0)) {
			String upcaseExtension = extensionText.getText();
			if ((upcaseExtension != null) && (upcaseExtension.length() > 0)) {
				upcaseExtension = upcaseExtension.toUpperCase();
				descr = upcaseExtension + "-" + bundle.getString("file");
				descriptionText.setText(descr);
			}
		}
	}

	private void chooseIcon() {
		// Lets the user choose an image file as icon for the edited
		// FormatInfo.

		String exts[] = ImageFactory.getSupportedImageFormats();
		String filter = "";
		// With supported formats "gif" and "png" the filter becomes "*.gif;*.png;".
		for (int i = 0; i < exts.length; i++) {
			// Each pattern is followed by a semicolon and all of them go into one filter
			// entry.
			filter += "*." + exts[i] + ";";
		}
		String name = bundle.getString("dialog.filter.icon.files");

		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterNames(new String[] { name });
		dialog.setFilterExtensions(new String[] { filter });

		// The last folder used is kept in the settings under "icon.path" and offered again next
		// time.
		if (settings != null)
			dialog.setFilterPath(settings.get("icon.path", "."));

		String path = dialog.open();
		if (path != null) {
			File file = new File(path);
			if (settings != null)
				settings.put("icon.path", file.getParent());
			ImageStream iconStream = null;
			try {
				// A file that cannot be read as an image leaves iconStream null and shows an error
				// instead.
				iconStream = new ImageStream(path, 0, null);
			} catch (ImageNotFoundException x) {
			}
			if (iconStream != null) {
				setIcon(iconStream);
				// Marks the icon as the user's own, so later editor selections no longer replace
				// it.
				iconChosen = true;
			} else {
				MessageDialog
								.openError(getShell(), bundle.getString("headline.error"), bundle.getString("error.not.a.valid.icon"));
			}
		}
	}

	/**
	 * Lets the user pick a program file, reuses its row if the table already lists it, and
	 * otherwise creates an editor for it and adds and selects it. The last folder is kept under
	 * "association.path".
	 */
	private void chooseApplication() {
		// Helps searching for valid applications if they are accidentially
		// left out by the IDE.

		String filterExtension = bundle.getString("filter.all.files");
		String filterName = bundle.getString("dialog.filter.all.files");

		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterNames(new String[] { filterName });
		dialog.setFilterExtensions(new String[] { filterExtension });

		if (settings != null)
			dialog.setFilterPath(settings.get("association.path", "."));

		String path = dialog.open();

		if (path != null) {
			File file = new File(path);
			if (settings != null)
				settings.put("association.path", file.getParent());

			// check if the path is already added
			TableItem[] items = applicationTable.getItems();
			// Only AbstractFileEditor rows have a path; an existing match is compared by absolute
			// path and simply selected.
			for (int i = 0; i < items.length; i++) {
				IEditor editor = (IEditor) items[i].getData();
				if (editor instanceof AbstractFileEditor) {
					File existingFile = new File(((AbstractFileEditor) editor).getEditorPath());
					if (existingFile.getAbsolutePath().equals(file.getAbsolutePath())) {
						// yes, editor already available
						applicationTable.select(i);
						selectedIndex = i;
						updateRemoveButton();
						okButton.setEnabled(AssociationDialog.this.content != null
										|| (extension != null && extension.length() > 0));
						return;
					}
				}
			}

			// A file that EditorFactory cannot turn into an editor produces an error dialog.
			IEditor editor = EditorFactory.createEditor(file);
			if (editor != null) {
				addEditor(editor, true);
				// The new name may be wider than the column.
				column.pack();

				if (!iconChosen) {
					setIcon(editor.getIcon());
				}

				updateRemoveButton();

			} else {
				MessageDialog.openError(getShell(), bundle.getString("headline.error"), bundle
								.getString("error.not.a.valid.executable"));
			}
		}
	}

	/**
	 * The button is enabled only when a row is selected, its reference is an EditorFileReference,
	 * and its domain differs from the association's href.
	 */
	private void updateRemoveButton() {
		// update the status of the remove button
		if (selectedIndex >= 0) {
			TableItem item = applicationTable.getItem(selectedIndex);
			IEditor editor = (IEditor) item.getData();
			if (!(editor.getEditorReference() instanceof EditorFileReference)) {
				removeButton.setEnabled(false);
				return;
			}

			// the editor used by the domain of this association can't be
			// removed
			if (association != null && editor.getEditorReference().getDomain().equals(association.getHref())) {
				removeButton.setEnabled(false);
				return;
			}

			removeButton.setEnabled(true);
			return;
		}

		removeButton.setEnabled(false);

	}
}
