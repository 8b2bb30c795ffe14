/*
 * Builds a read-only property page that lists facts about one file as caption and value label
 * pairs, then shows its last-modified time below a separator. The constructor only stores the file
 * and removes the default and apply buttons. All reading of the file happens in createContents,
 * when the page's control is created. Rows for dependencies, encoding and attributes appear only
 * when the file has such values, so the grid's row count varies from file to file.
 */
package velsato.ide;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;

import java.text.DateFormat;
import java.util.Date;

import velsato.util.file.File;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 *	Implements a page showing information about a file.
**/
public final class FileInfoPage extends PreferencePage {
//--------------------------------------------------------------------------
// private static member variables
//--------------------------------------------------------------------------
	private static final ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.ide.navigators.dialogs");


//--------------------------------------------------------------------------
// private member variables
//--------------------------------------------------------------------------
	private File file;

//--------------------------------------------------------------------------
// constructors
//--------------------------------------------------------------------------
	public FileInfoPage(File file) {
		// The page title comes from the resource bundle. noDefaultAndApplyButton has to run before
		// the page's control is created, or the buttons are still shown.
		super(resources.getString("file.info"));
		noDefaultAndApplyButton();
		this.file = file;
	}

//--------------------------------------------------------------------------
// public methods
//--------------------------------------------------------------------------
	/**
	 *	Create the control of this page.
	 *
	 *	@param parent	parent widget for the contents of this page.
	 *	@return		the top control of this page
	**/
	public final Control createContents(Composite parent) {
		// The outer composite uses a FormLayout so that the separator and the date label can be
		// attached relative to the label grid above them.
		Composite right = new Composite(parent, SWT.NULL);
		FormLayout rightLayout = new FormLayout();
		rightLayout.marginHeight = 6;
		rightLayout.marginWidth = 0;
		right.setLayout(rightLayout);
		
		Composite labels = new Composite(right, SWT.NULL);
		// Each row is a caption label followed by its value label in two columns. Labels must
		// therefore always be added in pairs, or every later row shifts by one column.
		GridLayout labelsLayout = new GridLayout(2, false);
		labelsLayout.marginWidth = 0;
		labelsLayout.horizontalSpacing = 12;
		labels.setLayout(labelsLayout);
		
		FormData labelsData = new FormData();
		labelsData.left = new FormAttachment(0,0);
		labelsData.top = new FormAttachment(0,0);
		labels.setLayoutData(labelsData);

		Label label = new Label(labels, SWT.LEFT);
		label.setText(resources.getString("new.file.path")+":");
		Label namelabel = new Label(labels, SWT.LEFT);
		namelabel.setText(file.getAbsolutePath());
		
		// The dependencies row is added only when the file reports dependencies, so files without
		// them show no empty row.
		if (file.getDepends() != null) {
			Label dependsName = new Label(labels, 0);
			dependsName.setText(resources.getString("file.depends")+":");
			Label depends = new Label(labels, 0);
			depends.setText(file.getDepends().toString());
		}
		Label mimelabel = new Label(labels, SWT.LEFT);
		mimelabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
		mimelabel.setText(resources.getString("file.format")+":");
		Label mimetypelabel = new Label(labels, SWT.LEFT);
		FormatInfo detected = null;
		// A ConfigurationException from the format lookup is ignored and treated like an unknown
		// format, so the value shows "---" instead of a type name.
		try {
			detected = FileFormatRegistry.getByFile(file);
		} catch (ConfigurationException x) {
		}
		if (detected != null) {
			mimetypelabel.setText(detected.getType());
		} else {
			mimetypelabel.setText("---");
		}
		Label sizelabel = new Label(labels, SWT.LEFT);
		sizelabel.setText(resources.getString("file.size")+": ");
		Label sizeval = new Label(labels, SWT.LEFT);
		// The size is the raw byte count from length(), followed by the bundle's word for bytes.
		sizeval.setText(file.length()+" "+resources.getString("bytes"));
		
		if (file.getEncoding() != null) {
			Label encodingName = new Label(labels, 0);
			encodingName.setText(resources.getString("file.encoding")+":");
			Label encoding = new Label(labels, 0);
			encoding.setText(file.getEncoding());
		}
		
		// The attributes row is created only when at least one flag applies. When both apply, the
		// text is the temporary string, then a comma and space, then the invisible string; with
		// those bundle values being "temporary" and "invisible", the result is "temporary,
		// invisible".
		if (file.isTemporary() || !file.isVisible()) {
			Label flagsName = new Label(labels, 0);
			flagsName.setText(resources.getString("file.attributes")+":");
			Label flags = new Label(labels, 0);
			String flagexpression = "";
			if (file.isTemporary()) {
				flagexpression = resources.getString("file.temporary");
			}
			if (!file.isVisible()) {
				if (flagexpression.length() > 0) {
					flagexpression += ", ";
				}
				flagexpression += resources.getString("file.invisible");
			}
			flags.setText(flagexpression);
		}
		
		Label separator = new Label(right, SWT.HORIZONTAL|SWT.SEPARATOR);
		FormData sepData = new FormData();
		sepData.left = new FormAttachment(0,0);
		// Attaching the top to the labels composite places the separator just below the last row.
		// The right attachment at 100 percent stretches it across the whole page.
		sepData.top = new FormAttachment(labels,0);
		sepData.right = new FormAttachment(100,0);
		separator.setLayoutData(sepData);

		Label label2 = new Label(right, SWT.LEFT);
		// The date uses the full date style and the medium time style of the default locale.
		DateFormat df = DateFormat.getDateTimeInstance(
				DateFormat.FULL, DateFormat.MEDIUM);
		label2.setText(resources.getString("file.last.modified")
					   +": "+df.format(new Date(file.lastModified())));
		FormData label2Data = new FormData();
		label2Data.left = new FormAttachment(0,0);
		// The date label sits 6 pixels below the separator, whatever number of rows the grid ended
		// up with.
		label2Data.top = new FormAttachment(separator,6);
		label2.setLayoutData(label2Data);
		
		return right;
	}

}
