/*
 * Edits a project's ProjectInfo on a preference page. The page starts from the project's info,
 * copies the field's info on every edit, and on OK writes it back and marks the project changed.
 */
package velsato.ide;

import velsato.framework.widgets.inputfields.ProjectInfoField;
import velsato.util.project.Project;
import velsato.util.project.ProjectInfo;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class ProjectInfoPreferencePage extends PreferencePage{

	private static final ResourceBundle bundle =
		ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs");
	
	public Project project;
	public ProjectInfo projectInfo;

	// widgets
	private ProjectInfoField infoField;

	public ProjectInfoPreferencePage(Project project){
		super(bundle.getString("project.info.title"));
		this.project = project;
		noDefaultAndApplyButton();
	}

	public final Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 6;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		infoField = new ProjectInfoField(composite, 0, 62);
		infoField.setProjectInfo(
				projectInfo = project.getProjectInfo());
		// Every edit replaces projectInfo, clears any message and marks the page valid.
		ModifyListener modifyListener = new ModifyListener(){
			public final void modifyText(ModifyEvent e){
				projectInfo = infoField.getProjectInfo();
				setMessage(null);
				setValid(true);
			}
		};
		infoField.addModifyListener(modifyListener);
		
		// set the layout attachments of the widgets
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		infoField.setLayoutData(data);
		
		return composite;
	}

	public final void performDefaults(){
		super.performDefaults();
		// Reloads the info from the project, discarding edits not yet applied.
		infoField.setProjectInfo(projectInfo = project.getProjectInfo());
		setValid(true);
	}

	public final boolean performOk() {
		// projectInfo is null only if the project returned none and no edit followed; then nothing
		// is written.
		if(projectInfo != null){
			project.setProjectInfo(projectInfo);
			project.setChanged(true);
		}
		return super.performOk();
	}
}
