/*
 * Shows the file formats known to FileFormatRegistry in a two-column table of suffix and type,
 * with buttons to add, remove or edit an association, inside a blocking modal window. The
 * constructor calls create(), which builds the widgets through createContents, then sizes the
 * shell from the stored properties and saves each later size change back into them. One shared
 * selection listener serves the table and all four buttons and branches on the event source. Table
 * selections switch the delete and change buttons on or off. Every add, change or delete calls
 * populateTable again, so the rows always mirror the registry, and the row with the matching
 * suffix is selected.
 */
package velsato.ide;

import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import velsato.framework.frame.INavigatorManager;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public final class FileTypeDialog extends Window {
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.dialogs");
	private Button closeButton;
	private Button newButton;
	private Button deleteButton;
	private Button changeButton;
	private Table table;
	private TableColumn extensionColumn;
	private TableColumn descriptionColumn;
	private IProperties properties;
	private INavigatorManager navigatorManager;


	/**
	 * The stored width and height default to 300 and 250 and are never allowed below the shell's
	 * preferred size: with a stored width of 200 and a preferred width of 280, the shell opens 280
	 * wide.
	 */
	public FileTypeDialog(Shell parentShell, IProperties properties, INavigatorManager navigatorManager) {
		super(parentShell);

		this.navigatorManager = navigatorManager;
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.MIN |
			SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		setBlockOnOpen(true);

		//change cursor
		Cursor cursor = new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);
		parentShell.setCursor(cursor);

		// create() builds the shell and runs createContents, so the table, the columns and the
		// buttons exist before the resize listener below can touch them.
		create();

		//adjust and set title
		Shell shell = getShell();
		// With no properties there is no stored size, so Window's own constrainShellSize fits the
		// shell to the display instead.
		if (properties == null) {
			constrainShellSize();
		} else {
			int width = properties.getInt("filetype.dialog.width", 300);
			int height = properties.getInt("filetype.dialog.height", 250);
			Point point = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			width = Math.max(width, point.x);
			height = Math.max(height, point.y);
			shell.setSize(width, height);
		}
		shell.setText(bundle.getString("menu.filetypes"));
		shell.addControlListener(new ControlAdapter() {

			// Saves the new size, repacks both columns, grows the shell back to at least its
			// preferred size so the button column is never cut off, lays it out again, and then
			// stretches the description column to fill the table.
			public final void controlResized(ControlEvent event) {
				Shell shell = getShell();
				Point size = shell.getSize();

				// The setSize call above can raise this event before this.properties is assigned
				// at the end of the constructor, and this null check skips saving in that case.
				if (FileTypeDialog.this.properties != null) {
					FileTypeDialog.this.properties.putInt("filetype.dialog.width", size.x);
					FileTypeDialog.this.properties.putInt("filetype.dialog.height", size.y);
				}

				descriptionColumn.pack();
				extensionColumn.pack();

				Point point = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				shell.setSize(Math.max(point.x, size.x), Math.max(point.y, size.y));
				shell.layout();

				packColumns();
			}
		});

		//attach properties
		this.properties = properties;

		//reset cursor
		parentShell.setCursor(null);
		// The wait cursor is an SWT resource, so it is disposed only after the parent shell has
		// stopped using it.
		cursor.dispose();
	}


	/**
	 * The table is pinned to the left, top and bottom edges and ends 6 pixels left of the button
	 * column. New, delete and change are stacked from the top, and close is pinned to the bottom.
	 */
	public final Control createContents(Composite parent) {

		final SelectionAdapter listener = new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				Object source = event.getSource();
				if (source == closeButton) {
					close();
				} else if (source == table) {
					//check deletion capability
					TableItem[] items = table.getSelection();
					// Delete is enabled only when the selected format reports isAvailable. Change
					// is enabled unless the format has an href that the navigator manager accepts
					// as a valid navigator domain.
					if (items.length > 0) {
						FormatInfo format = (FormatInfo) items[0].getData();
						boolean changeable = (format.getHref() != null && navigatorManager.isValidNavigatorDomain(format.getHref()));
						deleteButton.setEnabled(format instanceof FormatInfo && format.isAvailable());
						changeButton.setEnabled(!changeable);
					} else {
						changeButton.setEnabled(false);
						deleteButton.setEnabled(false);
					}
				} else if (source == deleteButton) {
					TableItem[] items = table.getSelection();
					if (items.length > 0) {
						Object data = items[0].getData();
						if (data instanceof FormatInfo) {
							// After the format is invalidated the table is rebuilt with no
							// selection, so both buttons are switched off to match the empty
							// selection.
							FileFormatRegistry.invalidate((FormatInfo)data);
							populateTable(null);
							deleteButton.setEnabled(false);
							changeButton.setEnabled(false);
						}
					}
				} else if (source == changeButton) {
					TableItem[] items = table.getSelection();
					if (items.length > 0) {
						// The row position is kept so that the same row can be selected again
						// after the table is rebuilt.
						int index = table.getSelectionIndex();
						FormatInfo format = (FormatInfo) table.getItem(index).getData();
						AssociationDialog dialog = new AssociationDialog(getShell(), null, format, properties, navigatorManager);
						if (dialog.open() == SWT.OK) {
							populateTable(format.getSuffix());
							// A selection made from code does not fire an SWT selection event, so
							// the delete button is set here by hand and not by the table branch
							// above.
							table.setSelection(index);
							deleteButton.setEnabled(dialog.association instanceof FormatInfo);
						}
					}
				} else if (source == newButton) {
					AssociationDialog dialog = new AssociationDialog(getShell(), null, null, properties, navigatorManager);
					if (dialog.open() == SWT.OK) {
						// The suffix of the new association is passed in so that its row is
						// selected once the table has been rebuilt.
						populateTable(dialog.association.getSuffix());
					}
				}
			}
		};

		FormLayout layout = new FormLayout();
		layout.marginWidth = 12;
		layout.marginHeight = 6;
		parent.setLayout(layout);

		//table
		table = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		extensionColumn = new TableColumn(table, SWT.LEFT);
		descriptionColumn = new TableColumn(table, SWT.LEFT);
		extensionColumn.setText(bundle.getString("dialog.extension"));
		descriptionColumn.setText(bundle.getString("description"));

		//buttons
		Composite buttonPart = new Composite(parent, SWT.NONE);

		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(buttonPart, -6);
		formData.bottom = new FormAttachment(100, 0);
		table.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		buttonPart.setLayoutData(formData);

		layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonPart.setLayout(layout);

		newButton = new Button(buttonPart, SWT.PUSH);
		newButton.setText(bundle.getString("dialog.association.new"));
		newButton.addSelectionListener(listener);

		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		newButton.setLayoutData(formData);

		deleteButton = new Button(buttonPart, SWT.PUSH);
		deleteButton.setText(bundle.getString("dialog.association.del"));
		deleteButton.addSelectionListener(listener);
		deleteButton.setEnabled(false);

		formData = new FormData();
		// Each button hangs 6 pixels below the one above it, and the left and right attachments
		// give all buttons the width of the column.
		formData.top = new FormAttachment(newButton, 6);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		deleteButton.setLayoutData(formData);

		changeButton = new Button(buttonPart, SWT.PUSH);
		changeButton.setText(bundle.getString("dialog.association.change"));
		changeButton.addSelectionListener(listener);
		changeButton.setEnabled(false);

		formData = new FormData();
		formData.top = new FormAttachment(deleteButton, 6);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		changeButton.setLayoutData(formData);

		closeButton = new Button(buttonPart, SWT.PUSH);
		closeButton.setText(bundle.getString("close"));
		closeButton.addSelectionListener(listener);

		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		closeButton.setLayoutData(formData);

		table.setLinesVisible(false);
		table.setHeaderVisible(true);
		// The table is filled before the listener is attached, and no row is selected at first.
		populateTable((String)null);
		table.addSelectionListener(listener);

		return parent;
	}

	/**
	 * Removes every row and rebuilds the table from a sorted copy of the registry's formats. If
	 * more than one visible row has the wanted suffix, the last of them is selected.
	 */
	private void populateTable(String selection) {
		TableItem selectionItem = null;

		//populate table
		table.removeAll();

		List types = new ArrayList(FileFormatRegistry.getFormats());
		// Sorts by suffix. If that comparison throws, for example because a suffix is null, the
		// comparator compares names instead.
		Collections.sort(types, new Comparator() {
			private int compareFormats(FormatInfo a, FormatInfo b) {
				int result = 0;
				try {
					result = a.getSuffix().compareTo(b.getSuffix());
				} catch (Exception e) {
					result = a.getName().compareTo(b.getName());
				}
				return result;
			}

			public final int compare(Object o1, Object o2) {
				return compareFormats((FormatInfo) o1, (FormatInfo) o2);
			}
		});
		for (Iterator it = types.iterator(); it.hasNext();) {
			FormatInfo type = (FormatInfo) it.next();
			// Formats that are not visible get no row but stay in the registry.
			if (type.isVisible()) {
				String extension = type.getSuffix();
				ImageStream icon = type.getImageStream();
				String description = type.getType();
				TableItem tableItem = new TableItem(table, SWT.NONE);
				if (extension != null) {
					tableItem.setText(0, extension);
				}
				if (description != null) {
					tableItem.setText(1, description);
				}

				// The listener reads the FormatInfo back from the row data.
				tableItem.setData(type);
				if (selection != null && selection.equals(extension)) {
					selectionItem = tableItem;
				}

				Image image = null;
				// Icons are loaded at 16 by 16 pixels. A format with no image stream gets a null
				// image, which leaves the row without an icon.
				if (icon != null) {
					if (type instanceof FormatInfo) {
						image = imageLoader.getImage(icon, 16, 16);
					} else {
						image = imageLoader.getImage(icon, 16, 16);
						Image disabled = image;
						image = ImageFactory.createDisabledImage(disabled);
					}
				}

				tableItem.setImage(image);
			}
		}

		//pack columns
		packColumns();

		if (selectionItem != null) {
			table.setSelection(new TableItem[]{selectionItem});
		}
	}

	/**
	 * Each column is first packed to its content. The description column is then widened so the
	 * two columns fill the table: a table 400 wide with an 80-wide extension column and a border
	 * of 1 gives 400 − 80 − 2 = 318 whenever the packed width is smaller than that.
	 */
	private void packColumns() {
		descriptionColumn.pack();
		extensionColumn.pack();
		// at least fill table
		descriptionColumn.setWidth(Math.max(descriptionColumn.getWidth(), table.getSize().x - extensionColumn.getWidth()
			- (table.getBorderWidth() << 1)));
	}
}
