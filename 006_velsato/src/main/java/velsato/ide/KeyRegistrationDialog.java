package velsato.ide;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.HyperLinkLabel;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This is the dialog that shows the registration status of the IDE and the key
 * files at hand.
 * 
 *  
 */
public final class KeyRegistrationDialog extends Window {
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.dialogs");

	private Image keyIcon = imageLoader.getImage("key.gif");

	// the widgets on the dialog
	private Button okButton;

	private Button cancelButton;

	private Button addButton;

	private Button removeButton;

	private Table keyTable;

	// list of registered keys
	public List keys = new ArrayList();

	private boolean showOkCancel = true;

	private TableColumn keyColumn;

	/**
	 * @param parent
	 *            The parent shell.
	 */
	private KeyRegistrationDialog(Shell parent, boolean showOkCancel, boolean build) {
		super(parent);
		// open() does not return until the dialog is closed.
		setBlockOnOpen(true);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
		this.showOkCancel = showOkCancel;
		// create() builds the shell and its contents now, so getShell() is non-null for the title
		// and listener. The icon is disposed with the shell, and the check avoids disposing it
		// twice.
		if (build) {
			this.create();
			this.getShell().setText(bundle.getString("dialog.registration.title"));
			// on close, do dispose the keyIcon
			this.getShell().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if ((keyIcon != null) && (!keyIcon.isDisposed())) {
						keyIcon.dispose();
					}
				}
			});
		}
	}

	public KeyRegistrationDialog(Shell parent) {
		this(parent, true, true);
	}

	public final Control createContents(Composite parent) {
		// create dialog main layout
	    FormLayout layout = new FormLayout();
	    layout.marginWidth = 12;
	    layout.marginHeight = 6;
	    parent.setLayout(layout);

	    // create inner panels for holding the page contents and the button bar
	    final Composite panel = new Composite(parent, SWT.NONE);
	    final Composite buttonBar = new Composite(parent, 8388608);
	    FormData layoutData = new FormData();
	    layoutData.left = new FormAttachment(0,0);
	    layoutData.right = new FormAttachment(100,0);
	    layoutData.top = new FormAttachment(0,0);
	    // The contents panel ends 6 pixels above the button bar.
	    layoutData.bottom = new FormAttachment(buttonBar,-6);
	    panel.setLayoutData(layoutData);
	    
	    // create layout for contents panel and attach it to the dialog
	    layout = new FormLayout();
	    layout.marginWidth = 0;
	    layout.marginHeight = 6;
	    panel.setLayout(layout);
	    
		// title text labels
	    Label titleText = new Label(panel, SWT.NONE);
	    titleText.setText(bundle.getString("dialog.registration.title.hint"));
	    Label titleText2 = new Label(panel, SWT.NONE);
	    titleText2.setText(bundle.getString("dialog.registration.title.hint2"));
	    
	    // contact address, opens a mail on selection
	    HyperLinkLabel mailLink = new HyperLinkLabel(panel, 524288);
	    mailLink.setText("info@vendor.example");
	    mailLink.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		Program.launch("mailto:info@vendor.example?subject=IDE%20registration");
	    	}
	    });
	    
	    // attach the title texts and the contact address to the panel
	    layoutData = new FormData();
	    layoutData.left = new FormAttachment(0,0);
	    layoutData.top = new FormAttachment(0,0);
	    titleText.setLayoutData(layoutData);
	    layoutData = new FormData();
	    layoutData.left = new FormAttachment(0,0);
	    layoutData.top = new FormAttachment(titleText,0);
	    titleText2.setLayoutData(layoutData);
	    layoutData = new FormData();
	    layoutData.left = new FormAttachment(0,0);
	    layoutData.top = new FormAttachment(titleText2,0);
	    mailLink.setLayoutData(layoutData);
	    
		// button group (add, remove)
	    Composite buttonGroup = new Composite(panel, SWT.NONE);
		GridLayout btnLayout = new GridLayout();
		btnLayout.numColumns = 1;
		buttonGroup.setLayout(btnLayout);
		addButton = new Button(buttonGroup, SWT.PUSH);
		addButton.setText(bundle.getString("add"));
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton = new Button(buttonGroup, SWT.PUSH);
		removeButton.setText(bundle.getString("remove"));
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
		
        // attach the button group to the panel
	    layoutData = new FormData();
	    layoutData.right = new FormAttachment(100,0);
	    layoutData.top = new FormAttachment(mailLink,12);
	    buttonGroup.setLayoutData(layoutData);
		
		// table of registered keys
		keyTable = new Table(panel, SWT.BORDER);
		// Loaded every time the contents are built, then shown by refreshKeyTable.
		keys.addAll(KeyFileRegistry.getKeyFiles());
	    keyColumn = new TableColumn(keyTable, SWT.LEFT);
		
        // add the key table
        refreshKeyTable();
		
	    // pack the columns of the table
		keyColumn.pack();
		
	    // attach the key table to the panel
	    layoutData = new FormData();
	    layoutData.left = new FormAttachment(0,0);
	    // The table's right edge meets the left edge of the add/remove group.
	    layoutData.right = new FormAttachment(buttonGroup,0);
	    layoutData.top = new FormAttachment(mailLink,12);
	    layoutData.bottom = new FormAttachment(100,0);
	    keyTable.setLayoutData(layoutData);
	    
	    
	    // add all button listeners
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				// One listener serves all four buttons. It compares against the fields at event
				// time, so the OK and Cancel buttons, created further down, are matched too.
				if (source == okButton) {
					// OK pressed, save changes
					KeyFileRegistry.setKeyFiles(keys);
					setReturnCode(SWT.OK);
					KeyRegistrationDialog.this.close();
					return;
				}
				if (source == addButton) {
					addKeyFile();
					return;
				}
				if (source == removeButton) {
					// if an item is currently selected, it can safely be
					// removed
					int selection = keyTable.getSelectionIndex();
					if (selection >= 0) {
						TableItem sel = keyTable.getItem(selection);
						ProjectHeaderFile file = (ProjectHeaderFile) sel.getData();
						keys.remove(file);
						keyTable.remove(selection);
					}
					return;
				}
				if (source == cancelButton) {
					setReturnCode(SWT.CANCEL);
					KeyRegistrationDialog.this.close();
					return;
				}
			}
		};
		addButton.addSelectionListener(listener);
		removeButton.addSelectionListener(listener);

    	
      // create dialog button bar
      // use grid data for button bar layout
      GridLayout barLayout = new GridLayout(2, true);
      barLayout.marginWidth = 0;
      barLayout.marginHeight = 0;
      buttonBar.setLayout(barLayout);
      
      // set layout
      layoutData = new FormData();
      layoutData.right = new FormAttachment(100,0);
      layoutData.bottom = new FormAttachment(100,-6);
      buttonBar.setLayoutData(layoutData);
      
	    
		// the OK/Cancel buttons
	      if (showOkCancel)
			{
				okButton = new Button(buttonBar, SWT.PUSH);
				cancelButton = new Button(buttonBar, SWT.PUSH);
				okButton.setText(bundle.getString("ok"));
				okButton.setLayoutData(new GridData(
						GridData.FILL_HORIZONTAL));
				okButton.addSelectionListener(listener);
				cancelButton.setText(bundle.getString("cancel"));
				cancelButton.setLayoutData(new GridData(
						GridData.FILL_HORIZONTAL));
				cancelButton.addSelectionListener(listener);
		}

		// Returns the parent composite, whose layout was set above.
		return parent;
	}

	private void refreshKeyTable() {
		// Rebuilds every row from keys in list order, keeping row index and list index aligned.
		keyTable.removeAll();
		TableItem item = null;
		for (Iterator it = keys.iterator(); it.hasNext();) {
			item = new TableItem(keyTable, SWT.NONE);
			ProjectHeaderFile entry = (ProjectHeaderFile) it.next();
			item.setText(entry.getBaseName());
			item.setImage(keyIcon);
			item.setData(entry);
		}
	}

	/**
	 * adds a key file from the desired path to the list of keys.
	 */
	private void addKeyFile() {
		// let the user choose one or more key files
		FileDialog dialog = new FileDialog(this.getShell(), SWT.OPEN
				| SWT.MULTI);
		// set the filter to the key naming
		dialog.setFilterExtensions(new String[] { "*.key" });
		// open() returns null when the user cancels, and then nothing is added.
		if (dialog.open() != null) {
			String path = dialog.getFilterPath();
			String[] files = dialog.getFileNames();
			for (int i = 0; i < files.length; i++) {
				// a file dialog returns the chosen files without file path.
				try {
					// Each chosen file is handled on its own. A missing file is skipped silently,
					// an unsupported one is reported, and the loop continues with the rest.
					ProjectHeaderFile file = new ProjectHeaderFile(new File(
							path, files[i]));
					// A key already in the list, by equality, is not added twice. Its row is
					// selected instead.
					if (!keys.contains(file)) {
						TableItem item = new TableItem(keyTable, SWT.NONE);
						item.setText(file.getBaseName());
						item.setImage(keyIcon);
						item.setData(file);
						// Repacked so the column widens to fit the new name.
						keyColumn.pack();
						keys.add(file);
					} else {
						// if the file represents a registered key file we
						// select the respective TableItem
						TableItem[] selection = keyTable.getItems();
						if (selection != null)
							for (int j = 0, n = selection.length; j < n; j++)
								if (file.equals(selection[j].getData())) {
									keyTable.setSelection(selection[j]);
									break;
								}
					}
				} catch (FileNotFoundException ex) {
					// do nothing
				} catch (ProcessingException e) {
					// One error dialog is shown for each unsupported file in the selection.
					MessageDialog.openError(getShell(), bundle.getString("headline.error"), bundle
                            .getString("error.unsupported.key"));
				}
			}
		}
	}
}
