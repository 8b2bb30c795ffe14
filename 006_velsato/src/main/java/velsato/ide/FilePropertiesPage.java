package velsato.ide;

import java.io.IOException;

import velsato.editor.ValidationException;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Properties page for one project source: shows its name, partition and a size line, and edits
 * three attribute flags. Check box state is held in fields and written to the metadata only in
 * performOk.
 */
public class FilePropertiesPage extends PreferencePage {

	/**
	 * The image loader
	 */
	private static ImageLoader imageLoader =
		ImageLoaderFactory.getImageLoader("velsato.ide.devicebrowser");

	/**
	 * The resource bundle for externalized strings
	 */
	private static ResourceBundle bundle =
		ResourceBundleFactory.getResourceBundle("velsato.ide.devicebrowser");

	/**
	 * The project source
	 */
	private ProjectSource owner;

	/**
	 * The read protected check box
	 */
	private Button readProtectedButton;

	/**
	 * The write protected check box
	 */
	private Button writeProtectedButton;

	/**
	 * The system file check box
	 */
	private Button systemFileButton;

	/**
	 * <code>true</code> if the project is marked read protected
	 */
	private boolean readProtected;

	/**
	 * <code>true</code> if the project is marked write protected
	 */
	private boolean writeProtected;

	/**
	 * <code>true</code> if the project is marked a system file
	 */
	private boolean systemFile;

	/**
	 * Creates a new file properties page
	 *
	 * @param owner The project source
	 */
	public FilePropertiesPage(ProjectSource owner) {
		// The owner's name becomes the page title, so owner must not be null.
		super(owner.getName(), imageLoader.getImageDescriptor("archive.gif"));
		this.owner=owner;
		// Nothing on this page can be invalid, so it starts and stays valid.
		this.setValid(true);
	}

	/**
	 * Creates the contents of this preference page
	 *
	 * @param parent The parent composite
	 *
	 * @return The base control for this composite
	 */
	public Control createContents(Composite parent) {
		// composite as page container
		Composite page=new Composite(parent,SWT.NONE);
		// set layout
		FormLayout pageLayout=new FormLayout();
		pageLayout.marginHeight=6;
		pageLayout.marginWidth=0;
		page.setLayout(pageLayout);

		// show technical info
		Composite infoGrid=new Composite(page,SWT.NONE);

		// set grid layout
		GridLayout infoLayout=new GridLayout(2,false);
		infoLayout.marginWidth=0;
		infoLayout.horizontalSpacing=12;
		infoGrid.setLayout(infoLayout);

		// set layout data
		FormData pageData=new FormData();
		pageData.left=new FormAttachment(0,0);
		pageData.top=new FormAttachment(0,0);
		page.setLayoutData(pageData);

		// add info
		Label nameLabel;
		(nameLabel=new Label(infoGrid,SWT.LEFT)).setText(bundle.getString("name")+":");
		Label nameValue;
		(nameValue=new Label(infoGrid,SWT.LEFT)).setText(owner.getName());

		Label partitionLabel;
		(partitionLabel=new Label(infoGrid,SWT.LEFT)).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING|GridData.VERTICAL_ALIGN_BEGINNING));
		partitionLabel.setText(bundle.getString("partition")+":");
		Label partitionValue;
		(partitionValue=new Label(infoGrid,SWT.LEFT)).setText(owner.getResources().getPath());

		Label sizeLabel;
		(sizeLabel=new Label(infoGrid,SWT.LEFT)).setText(bundle.getString("file.size")+": ");
		Label sizeValue;
		(sizeValue=new Label(infoGrid,SWT.LEFT)).setText(owner.getVersion()+" "+bundle.getString("bytes"));

		// separator
		Label separator=new Label(page,SWT.HORIZONTAL|SWT.SEPARATOR);
		FormData separatorData=new FormData();
		separatorData.left=new FormAttachment(0,0);
		separatorData.top=new FormAttachment(infoGrid,0);
		separatorData.right=new FormAttachment(100,0);
		separator.setLayoutData(separatorData);

		// composite as attribute container
		Composite attributeGrid=new Composite(page,SWT.NONE);
		GridLayout attributeLayout=new GridLayout(2,false);
		attributeLayout.marginLeft=0;
		attributeLayout.marginWidth=0;
		attributeLayout.horizontalSpacing=24;
		attributeGrid.setLayout(attributeLayout);
		FormData attributeData=new FormData();
		attributeData.left=new FormAttachment(0,0);
		attributeData.top=new FormAttachment(separator,6);
		attributeGrid.setLayoutData(attributeData);

		Label attributesLabel;
		(attributesLabel=new Label(attributeGrid,SWT.NONE)).setText(bundle.getString("attributes")+":");
		GridData attributesData=new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		attributesData.verticalSpan=3;
		attributesLabel.setLayoutData(attributesData);

		// display meta info
		EditorFlags flags=owner.getMetadata();

		(readProtectedButton=new Button(attributeGrid,SWT.CHECK)).setText(bundle.getString("read.protected"));
		// The attributes are stored inverted: read protected is the negation of the visible flag.
		readProtectedButton.setSelection(readProtected=!flags.getVisible());
		(writeProtectedButton=new Button(attributeGrid,SWT.CHECK)).setText(bundle.getString("write.protected"));
		// Write protected is likewise the negation of the selected flag.
		writeProtectedButton.setSelection(writeProtected=!flags.getSelected());
		(systemFileButton=new Button(attributeGrid,SWT.CHECK)).setText(bundle.getString("system.file"));
		// System file maps directly to the modified flag, without inversion.
		systemFileButton.setSelection(systemFile=flags.getModified());

		// add listeners
		SelectionAdapter listener=new SelectionAdapter() {

			/**
			 * Sent when widget is selected
			 *
			 * @param event The selection event describing the selection
			 */
			public final void widgetSelected(SelectionEvent event) {
				Object source;

				// One listener serves all three check boxes; the event source picks the field to
				// update.
				if ((source=event.getSource())==readProtectedButton) {
					readProtected=readProtectedButton.getSelection();
				} else if (source==writeProtectedButton) {
					writeProtected=writeProtectedButton.getSelection();
				}  else if (source==systemFileButton) {
					systemFile=systemFileButton.getSelection();
				}
			} // widgetSelected
		};
		readProtectedButton.addSelectionListener(listener);
		writeProtectedButton.addSelectionListener(listener);
		systemFileButton.addSelectionListener(listener);

		// return base control
		return page;
	}

	/**
	 * The user has pressed the Ok button. Updates the file attributes.
	 */
	public boolean performOk() {
		if (readProtectedButton == null) {
			return true;
		}
		// update meta info
		EditorFlags flags=owner.getMetadata();

		// This must mirror the mapping in createContents and performDefaults: visible and selected
		// are inverted, modified is not.
		flags.setVisible(!readProtected);
		flags.setSelected(!writeProtected);
		flags.setModified(systemFile);

		// save meta info
		try {
			// The flags are already changed in memory before saving. If saving fails, they stay
			// changed and false keeps the page from closing.
			owner.getResources().refresh();
		} catch (IOException e) {
			return false;
		} catch (AbstractProjectException e) {
			return false;
		} catch (ValidationException e) {
			return false;
		}

		// return success
		return true;
	}

	/**
	 * User pressed Defaults button. Restores the values stored in the file attributes.
	 */
	public void performDefaults() {
		EditorFlags flags=owner.getMetadata();

		// Reloads from the metadata and discards any unsaved check box changes.
		readProtected=!flags.getVisible();
		writeProtected=!flags.getSelected();
		systemFile=flags.getModified();

		// The fields are updated even when the widgets are gone. Only live buttons are refreshed.
		if (!readProtectedButton.isDisposed()) {
			readProtectedButton.setSelection(readProtected);
		}
		if (!writeProtectedButton.isDisposed()) {
			writeProtectedButton.setSelection(writeProtected);
		}
		if (!systemFileButton.isDisposed()) {
			systemFileButton.setSelection(systemFile);
		}
	}

	/**
	 * Return read protected button
	 */
	public static Button getReadProtectedButton(FilePropertiesPage _this) {
		// Static accessor that takes the page instance explicitly.
		return _this.readProtectedButton;
	}

	/**
	 * Set read protected
	 */
	public static boolean setReadProtected(FilePropertiesPage _this,boolean readProtected) {
		// Sets only the field and returns the new value. The check box is not updated.
		return _this.readProtected=readProtected;
	}

	/**
	 * Return write protected button
	 */
	public static Button getWriteProtectedButton(FilePropertiesPage _this) {
		return _this.writeProtectedButton;
	}

	/**
	 * Set write protected
	 */
	public static boolean setWriteProtected(FilePropertiesPage _this,boolean writeProtected) {
		return _this.writeProtected=writeProtected;
	}

	/**
	 * Return system file button
	 */
	public static Button getSystemFileButton(FilePropertiesPage _this) {
		return _this.systemFileButton;
	}

	/**
	 * Set system file
	 */
	public static boolean setSystemFile(FilePropertiesPage _this,boolean systemFile) {
		return _this.systemFile=systemFile;
	}
}
