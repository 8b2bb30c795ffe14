package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.file.FileUtils;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page for choosing the destination jar. It keeps the wizard's library file in step with
 * the combo and remembers up to 5 paths.
 */
public final class ExportFilePage extends WizardPage {

	/**
	 * Resource bundle
	 */
	private static final ResourceBundle bundle=ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.library.wizard");

	/**
	 * The extension
	 */
	private String extension = "jar";

	/**
	 * The combo box
	 */
	private Combo pathCombo;

	/**
	 * File history
	 */
	private List history;

	/**
	 * The selected file
	 */
	private File selectedFile;

	/**
	 * The properties object for session handling
	 */
	private IProperties properties;

	/**
	 * The source project
	 */
	private Project project;

	/**
	 * Creates a new file page
	 *
	 * @param project The source project
	 */
	public ExportFilePage(Project project) {
		super("TargetPage",bundle.getString("export.lib.select.destination"),(ImageDescriptor)null);

		this.project=project;
	}

	/**
	 * Specifies whether the finish button should be enabled
	 *
	 * @param value true if the wizard is allowed to be completed
	 */
	public final void setPageComplete(boolean value) {
		// An incomplete page always shows the enter-destination error, and a complete page clears
		// it.
		super.setPageComplete(value);

		if (!value) {
			setMessage(bundle.getString("export.lib.enter.destination"),IMessageProvider.ERROR);
		} else {
			setMessage(null,IMessageProvider.ERROR);
		}
	}

	/**
	 * Creates the controls of this page
	 *
	 * @param parent The parent composite
	 */
	public final void createControl(Composite parent) {
		Composite page=new Composite(parent,SWT.NONE);
		GridLayout pageLayout;

		// The page must be hosted by ExportLibraryWizard, and the history is read from its
		// properties.
		properties=((ExportLibraryWizard)getWizard()).properties;

		// set page layout
		(pageLayout=new GridLayout(1,false)).marginWidth=3;
		pageLayout.marginHeight=6;
		page.setLayout(pageLayout);

		// set page title
		Label titleLabel;
		(titleLabel=new Label(page,SWT.NONE)).setText(bundle.getString("export.lib.select.destination.file"));
		GridData titleData;
		(titleData=new GridData()).verticalIndent=12;
		titleLabel.setLayoutData(titleData);

		// add grid
		Composite pathRow;
		(pathRow=new Composite(page,SWT.NONE)).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// set info text
		CLabel infoLabel;
		(infoLabel=new CLabel(page,SWT.NONE)).setText(bundle.getString("export.lib.select.destination.file.info"));
		infoLabel.setImage(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION));
		GridData infoData;
		(infoData=new GridData()).verticalIndent=12;
		infoData.horizontalIndent=12;
		infoLabel.setLayoutData(infoData);

		// set layout
		FormLayout pathLayout;
		(pathLayout=new FormLayout()).marginHeight=6;
		pathLayout.marginWidth=0;
		pathRow.setLayout(pathLayout);

		// create label
		Label fileLabel;
		(fileLabel=new Label(pathRow,SWT.NONE)).setText(bundle.getString("file")+":");

		// create path combo
		pathCombo=new Combo(pathRow,SWT.BORDER|SWT.DROP_DOWN);

		// fill combo with history items
		history=properties.getList("destination.history",new ArrayList());
		// Trimmed before filling the combo, so at most 5 entries are offered.
		trimHistory();

		for (Iterator iterator=history.iterator(); iterator.hasNext();) {
			pathCombo.add((String)iterator.next());
		}

		// select last entry
		if (selectedFile!=null) {
			pathCombo.setText(selectedFile.getAbsolutePath());
			setPageComplete(true);
		} else if (!history.isEmpty()) {
			String entry=(String)history.get(0);

			selectedFile=new File(entry);
			((ExportLibraryWizard)getWizard()).setLibraryFile(selectedFile);

			pathCombo.setText(entry);
			setPageComplete(true);
		} else {
			selectedFile=new File(project.getPath(),project.getName()+".jar");
			pathCombo.setText(selectedFile.getAbsolutePath());
			((ExportLibraryWizard)getWizard()).setLibraryFile(selectedFile);
			setPageComplete(true);
		}

		// Added after the initial text is set, so that text is not validated.
		pathCombo.addModifyListener(new ModifyListener() {

			/**
			 * Sent when text has been modified
			 *
			 * @param event The modify event describing the modification
			 */
			public final void modifyText(ModifyEvent event) {
				String value;

				if ((value=pathCombo.getText()).length()>0) {
					// validateFilename has already cleared the wizard's file and shown the error.
					// Clearing selectedFile keeps saveHistory from recording it.
					if (!validateFilename(value)) {
						selectedFile=null;
						return;
					} else {
						selectedFile=new File(value);
					}
					((ExportLibraryWizard)getWizard()).setLibraryFile(selectedFile);
					setPageComplete(true);
				} else {
					// Empty text makes the page incomplete, and setPageComplete shows the message.
					selectedFile=null;
					((ExportLibraryWizard)getWizard()).setLibraryFile(selectedFile);
					setPageComplete(false);
				}
			}
		});

		// create button
		Button browseButton;
		(browseButton=new Button(pathRow,SWT.PUSH)).setText(bundle.getString("export.lib.browse"));
		browseButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * Opens a file dialog to choose the destination file
			 */
			public final void widgetSelected(SelectionEvent event) {
				FileDialog dialog=new FileDialog(getShell(),SWT.SAVE|SWT.SINGLE);
				String pathText;

				// set filter names and extensions
				dialog.setFilterNames(new String[] {bundle.getString("dialog.filter.jar.files")+" (*."+extension+")"});
				dialog.setFilterExtensions(new String[] {"*."+extension});

				// set path and filename
				pathText=pathCombo.getText();
				// An empty combo falls back to the current directory. If canonicalizing fails, the
				// text is used as typed.
				boolean empty=(pathText==null) || (pathText.length()==0);
				if (empty) {
					pathText=".";
				}
				try {
					pathText=new File(pathText).getCanonicalPath();
				} catch (IOException e) {
					// nothing to do
				}

				File file=new File(pathText);
				// The dialog gets the parent folder as filter path and the last element as file name.
				dialog.setFilterPath(empty ? pathText : file.getParent());
				dialog.setFileName(empty ? "" : file.getName());

				// show dialog
				if ((pathText=dialog.open())!=null) {
					// The chosen path goes through the modify listener for validation. A cancelled
					// dialog leaves the combo unchanged.
					pathCombo.setText(pathText);
				}
			}
		});

		// set layout data
		FormData fileLabelData;
		(fileLabelData=new FormData()).top=new FormAttachment(0,0);
		fileLabelData.left=new FormAttachment(0,0);
		fileLabelData.bottom=new FormAttachment(pathCombo,0,SWT.BOTTOM);
		fileLabel.setLayoutData(fileLabelData);

		FormData browseData;
		(browseData=new FormData()).top=new FormAttachment(0,0);
		browseData.right=new FormAttachment(100,0);
		browseData.bottom=new FormAttachment(pathCombo,0,SWT.BOTTOM);
		browseButton.setLayoutData(browseData);

		FormData pathData;
		(pathData=new FormData()).left=new FormAttachment(fileLabel,6);
		pathData.top=new FormAttachment(0,0);
		// The combo stretches between the label and the button with 6-pixel gaps. The label and
		// button bottoms follow the combo.
		pathData.right=new FormAttachment(browseButton,-6);
		pathCombo.setLayoutData(pathData);

		// set control
		setControl(page);
	}

	/**
	 * Remove entries that exceed the maximum number of history entries
	 */
	private void trimHistory() {
		// Keeps the first 5 entries, which are the most recent.
		while(history.size()>5) {
			history.remove(history.size()-1);
		}
	}

	/**
	 * Saves the history
	 */
	public final void saveHistory() {
		if (selectedFile!=null) { //update list
			String path;

			try {
				// The canonical path is preferred so equivalent spellings collapse into one entry.
				// The absolute path is used if that fails.
				path=selectedFile.getCanonicalPath();
			} catch (IOException e) {
				path=selectedFile.getAbsolutePath();
			}

			// An exact duplicate is moved to the front, not added twice.
			history.remove(path); //remove existing entry
			history.add(0,path); //add to top
			trimHistory(); //trim the history

			properties.putList("destination.history",history); //update entry
		}
	}

	/**
	 * Checks the filename and displays an error message
	 *
	 * @param filename The string object representing the file name
	 *
	 * @return <code>true</code> if the filename is valid
	 */
	private boolean validateFilename(String filename) {
		if (!FileUtils.checkFilename(filename)) {
			((ExportLibraryWizard)getWizard()).setLibraryFile(null);
			setPageComplete(false);
			setMessage(bundle.getString("message.invalid.filename"),IMessageProvider.ERROR);
			return false;
		} else {
			setMessage(null,IMessageProvider.ERROR);
			return true;
		}
	}
}
