package velsato.ide;

import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.framework.view.AbstractViewAdapter;
import velsato.util.display.ImageStream;
import velsato.util.plugin.editor.AbstractFileEditor;
import velsato.util.plugin.editor.EditorFactory;
import velsato.util.plugin.editor.EditorFileReference;
import velsato.util.plugin.editor.EditorNotFoundException;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.plugin.view.ViewException;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Dialog that lists the available editors and allows to add,
 * remove and restore them.
 * 
 */
public final class EditorAssociationDialog extends Window {
	/** the bundle with strings */
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");

	/** the ImageLoader for this compilation module. */
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.dialogs");

	/** the close button. */
	private Button closeButton;

	/** the new button. */
	private Button newButton;

	/** the remove button. */
	private Button removeButton;

	/** the restore button. */
	private Button restoreButton;

	/** the editor table. */
	private Table editorTable;

	/** the only column of the table. */
	private TableColumn column;

	/** a map that records the number of occurrences of certain names */
	private HashMap nameCounts = new HashMap();

	/** a list of editor references in the table. */
	private List references = new ArrayList();
	
	private IProperties properties;
	
	public EditorAssociationDialog(Shell shell, IProperties settings ) {
		super(shell);
		// Modal to the whole application; open() blocks until the dialog closes.
		setShellStyle(SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		setBlockOnOpen(true);
		// The wait cursor shows on the parent shell while the contents are built. It is disposed
		// at the end, since SWT cursors hold system resources.
		Cursor waitCursor = new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);
		shell.setCursor(waitCursor);
		create();
		Shell dialogShell = getShell();
		// Without settings the default size applies. Otherwise the stored size is used, defaulting
		// to 300 by 250, but never below the computed preferred size.
		if (settings == null) {
			constrainShellSize();
		} else {
			int width = settings.getInt("editor.dialog.width", 300);
			int height = settings.getInt("editor.dialog.height", 250);
			Point size = dialogShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			dialogShell.setSize(Math.max(width, size.x), Math.max(height, size.y));
		}
		dialogShell.setText(bundle.getString("menu.editors"));
		// On each resize the size is saved, then the shell is grown to at least its preferred
		// size.
		dialogShell.addControlListener(new ControlAdapter(){
			public void controlResized(ControlEvent e){
				Shell shell=getShell();
				Point oldSize=shell.getSize();
				if (properties != null) {
					// adjust the dialog size
					properties.putInt("editor.dialog.width",oldSize.x);
					properties.putInt("editor.dialog.height",oldSize.y);
				}
				packColumn();
				Point requiredSize=shell.computeSize(SWT.DEFAULT,SWT.DEFAULT);
				shell.setSize(Math.max(requiredSize.x,oldSize.x),Math.max(requiredSize.y,oldSize.y));
				shell.layout();
				packColumn();
			}
		});
		// Assigned after the listener is installed, so only resizes after construction save the
		// size.
		this.properties = settings;
		shell.setCursor(null);
		waitCursor.dispose();
	}

	/**
	 * This method initializes and sets the layout for this composite.
	 * 
	 * @param parent
	 *            the parent composite of the dialog area
	 * @return the composite
	 */
	public final Control createContents(Composite parent) {
		// setup the layout.
		FormLayout layout = new FormLayout();
		layout.marginWidth = 12;
		layout.marginHeight = 6;
		parent.setLayout(layout);

		// One listener serves all buttons and the table, dispatching on the event source.
		SelectionAdapter changeSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				if (source == closeButton) {
					close();
				} else if (source == editorTable) {
					updateButtons();
				} else if (source == removeButton || source == restoreButton) {
					// the remove or restore button was selected. remove the editor.
					int index = editorTable.getSelectionIndex();
					// Remove and restore run the same removal; updateButtons decides which of the
					// two is enabled.
					if (index >= 0) {
						TableItem tableItem = editorTable.getItem(index);
						IEditor basicEditor = (IEditor) tableItem.getData();
						// Only editors with a file reference can be removed; others are ignored.
						if (basicEditor.getEditorReference() instanceof EditorFileReference) {
							// ask if the user really wants to delete the executable.
							List formats = FileFormatRegistry.getFormatsFor(basicEditor.getEditorReference());
							// Associated file formats are listed and must be confirmed; cancelling
							// leaves everything unchanged.
							if (formats.size() > 0) {
								String query = bundle.getString("dialog.application.remove.warning.deleting.fileformats");
								for (Iterator iter = formats.iterator(); iter.hasNext();) {
									FormatInfo format = (FormatInfo) iter.next();
									query += "\n" + format.getType();									
								}
								if (!MessageDialog.openConfirm(getShell(), bundle.getString("headline.warning"), query))
									return;
							}
							// The table is reloaded only if the removal succeeded.
							if (EditorFactory.removeEditor(basicEditor)) {
								refreshEditors();
							}
						}
					}
				} else if (source == newButton) {
					browseForEditor();
				}
			}
		};

		// setup the table.
		editorTable = new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		column =new TableColumn(editorTable, SWT.LEFT);
		
		// create the button area
		Composite buttons = new Composite(parent, SWT.NONE);
		FormData tableData = new FormData();
		tableData.left = new FormAttachment(0, 0);
		tableData.top = new FormAttachment(0, 0);
		// The table fills the left side and stops 6 pixels short of the button column, which spans
		// the full height on the right.
		tableData.right = new FormAttachment(buttons, -6);
		tableData.bottom = new FormAttachment(100, 0);
		editorTable.setLayoutData(tableData);
		FormData buttonPaneData = new FormData();
		buttonPaneData.top = new FormAttachment(0, 0);
		buttonPaneData.right = new FormAttachment(100, 0);
		buttonPaneData.bottom = new FormAttachment(100, 0);
		buttons.setLayoutData(buttonPaneData);
		layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttons.setLayout(layout);
		// new button
		newButton = new Button( buttons, SWT.PUSH );
		newButton.setText( bundle.getString( "dialog.association.new" ));
		newButton.addSelectionListener(changeSelectionListener);
		FormData buttonData = new FormData();
		buttonData.top = new FormAttachment( 0, 0 );
		buttonData.left = new FormAttachment( 0, 0 );
		buttonData.right = new FormAttachment( 100, 0 );
		newButton.setLayoutData( buttonData );
		// remove button
		removeButton = new Button( buttons, SWT.PUSH );
		removeButton.setText(bundle.getString("dialog.application.remove"));
		removeButton.addSelectionListener(changeSelectionListener);
		removeButton.setEnabled(false);
		buttonData = new FormData();
		// Buttons stack downward 6 pixels apart; the close button is pinned to the bottom.
		buttonData.top = new FormAttachment( newButton, 6 );
		buttonData.left = new FormAttachment( 0, 0 );
		buttonData.right = new FormAttachment( 100, 0 );
		removeButton.setLayoutData( buttonData );
		// restore button
		restoreButton = new Button( buttons, SWT.PUSH );
		restoreButton.setText(bundle.getString("dialog.application.restore"));
		restoreButton.addSelectionListener(changeSelectionListener);
		restoreButton.setEnabled(false);
		buttonData = new FormData();
		buttonData.top = new FormAttachment( removeButton, 6 );
		buttonData.left = new FormAttachment( 0, 0 );
		buttonData.right = new FormAttachment( 100, 0 );
		restoreButton.setLayoutData( buttonData );
		// the close button
		closeButton = new Button(buttons, SWT.PUSH);
		closeButton.setText(bundle.getString("close"));
		closeButton.addSelectionListener(changeSelectionListener);
		buttonData = new FormData();
		buttonData.left = new FormAttachment(0, 0);
		buttonData.right = new FormAttachment(100, 0);
		buttonData.bottom = new FormAttachment(100, 0);
		closeButton.setLayoutData(buttonData);

		// now setup the table properties.
		editorTable.setLinesVisible(false);
		editorTable.setHeaderVisible(false);
		// Filled before the table gets its selection listener; refreshEditors updates the buttons
		// itself.
		refreshEditors();

		editorTable.addSelectionListener(changeSelectionListener);

		return parent;
	}
	
	/**
	 * Finds and returns the index in the table where to insert the
	 * application. The comparison is done using the name of the executable
	 * 
	 * @param name
	 *            the name where to find the place.
	 * @return the index where to insert the application.
	 */
	private int findInsertIndex(String name) {
		// Linear scan for the first item whose lower-cased text sorts after name, which must
		// already be lower case. -1 means append. Items alpha and gamma with name beta give 1.
		TableItem[] items = editorTable.getItems();
		for (int i = 0; i < items.length; i++) {
			String currentName = items[i].getText().toLowerCase();
			if (currentName.compareTo(name) > 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds an application to the editor table if it is not already in there.
	 * Also the insert location is calculated and the table refreshed.
	 * 
	 * @param basicEditor
	 *            the application to insert.
	 */
	private void addEditor(IEditor basicEditor) {
		// Null returns before the wait cursor is set.
		if (basicEditor == null)
			return;
		getShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		TableItem tableItem;
		// An editor whose reference is already listed is not added again; the item at that index
		// gets the new editor as data.
		int insertIndex = references.indexOf(basicEditor.getEditorReference());
		// do we have to create the item?
		if (insertIndex == -1) {
			String name;
			if (basicEditor instanceof AbstractViewAdapter) {
				name = ((AbstractViewAdapter)basicEditor).getDisplayName();
			} else {
				name = basicEditor.getName();
			}
			//same views may exist scoped for different projects with the same name.
			// Search the table if another editor is already having the same name...
			Integer occurrences = (Integer) nameCounts.get(name);
			// Repeated names get a counter: the first stays plain, the second becomes "Name (1)",
			// the third "Name (2)". The suffixed name also sets the sort position.
			if (occurrences != null) {
				int occCount = occurrences.intValue() + 1;
				nameCounts.put(name, occCount);
				name += " (" + occCount + ")";
			} else {
				nameCounts.put(name, 0);
			}
			
			//get the insertIndex
			insertIndex = findInsertIndex(name.toLowerCase());
			//-1 means add the table.
			if (insertIndex == -1) {
				tableItem = new TableItem(editorTable, SWT.NONE);
			} else {
				tableItem = new TableItem(editorTable, SWT.NONE, insertIndex);
			}
			
			ImageStream streamImage = basicEditor.getIcon();
			Image image = null;
			if (streamImage != null) {
				// Icons are scaled to 16 by 16; an editor without one gets no image.
				image = imageLoader.getImage(streamImage,16,16);
			}
			if (image != null)
				tableItem.setImage(0, image);
			tableItem.setText(0, name);
			if (insertIndex == -1) {
				references.add(basicEditor.getEditorReference());
			} else {
				references.add(insertIndex, basicEditor.getEditorReference());
			}
		} else {
			tableItem = editorTable.getItem(insertIndex);
		}
		//Now set the data.
		tableItem.setData(basicEditor);
		getShell().setCursor(null);
	}

	/**
	 * Refreshes the editors in the table only. The editors are completely
	 * reloaded into the table and the viewer.
	 */
	private void refreshEditors() {
		// Redraw stays off while the table is rebuilt and is turned back on at the end.
		editorTable.setRedraw(false);
		editorTable.clearAll();
		// before clearing the table we have to dispose the current items.
		TableItem[] items = editorTable.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		// Counts restart so suffixes are numbered afresh on each reload.
		nameCounts.clear();
		references.clear();
		// Now the editor part
		List editorReferences = EditorFactory.listEditorReferences();
		for (Iterator iter = editorReferences.iterator(); iter.hasNext();) {
			IEditorReference reference = (IEditorReference) iter.next();
			// Hidden references are skipped, as are editors that cannot be resolved.
			if (reference.isVisible()) {
				try {
					addEditor(EditorFactory.getEditor(reference));
				} catch (EditorNotFoundException x) {
				} catch (ViewException ve) {
					// ignore.
				}
			}
		}
		packColumn();
		updateButtons();
		editorTable.setRedraw(true);
	}

	/**
	 * Open a dialog to browse for a new editor to open.
	 */
	private void browseForEditor() {
		String extensionsAll = bundle.getString("filter.all.files");
		String filterNamesAll = bundle.getString("dialog.filter.all.files");
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterNames(new String[] { filterNamesAll });
		dialog.setFilterExtensions(new String[] { extensionsAll });
		// The file dialog opens in the last used directory, "." by default, and the chosen file's
		// directory is stored for next time.
		if (properties != null)
			dialog.setFilterPath(properties.get("association.path", "."));
		String selected = dialog.open();
		if (selected != null) {
			File selectedName = new File(selected);
			if (properties != null)
				properties.put("association.path", selectedName.getParent());
			
			// A file already in the table, compared by absolute path, is just selected and not
			// added twice.
			TableItem[] items = editorTable.getItems();
			for (int i=0; i<items.length; ++i) {
				IEditor editor = (IEditor)items[i].getData();
				if (editor instanceof AbstractFileEditor) {
					File exec = new File(((AbstractFileEditor)editor).getEditorPath());
					if (exec.getAbsolutePath().equals(selectedName.getAbsolutePath())) {
						editorTable.select(i);
						return;
					}
				}
			}
			IEditor newEditor = EditorFactory.createEditor(selectedName);
			// Null from createEditor means the file is not a usable editor; the user is told and
			// nothing is added.
			if (newEditor != null) {
				addEditor(newEditor);
				packColumn();
				updateButtons();
			} else {
				MessageDialog.openError(getShell(), bundle.getString("headline.error"), bundle.getString("error.not.a.valid.executable"));
			}
		}
	}
	/**
	 * This method updates the status of the buttons remove and restore..
	 * in the dialog.
	 */
	private void updateButtons() {
		// Only file editors can be removed or restored, and for them exactly one of the two
		// buttons is enabled.
		int selectedIndex = editorTable.getSelectionIndex();
		if (selectedIndex >= 0) {
			TableItem selectedItem = editorTable.getItem(selectedIndex);
			IEditor basicEditor = (IEditor)selectedItem.getData();
			// anything but file editors cannot be deleted
			if (!(basicEditor.getEditorReference() instanceof EditorFileReference)) {
				removeButton.setEnabled(false);
				restoreButton.setEnabled(false);
			} else {
				// An editor overriding a default can only be restored; any other file editor can
				// only be removed.
				EditorFileReference editor = (EditorFileReference)basicEditor.getEditorReference();
				// if it is only a file editor that is added via file associations
				if (editor.overridesDefaultEditor()) {
					restoreButton.setEnabled(true);
					removeButton.setEnabled(false);
				} else {
					restoreButton.setEnabled(false);
					removeButton.setEnabled(true);
				}
			}
		} else {
			removeButton.setEnabled(false);
			restoreButton.setEnabled(false);
		}
	}
	
	/**
	 * Packs the table column.
	 */
	private void packColumn() {
		// Sizes the single column to its widest item.
		column.pack();
	}
}
