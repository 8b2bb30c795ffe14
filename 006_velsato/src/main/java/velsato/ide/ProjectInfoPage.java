/*
 * Wizard page holding a single ProjectInfoField that edits a ProjectInfo given through
 * setProjectInfo. The info may arrive before or after createControl. If the field already exists,
 * setProjectInfo pushes the info into it. If the info came first, createControl pushes it in. A
 * modify listener calls copyInto between the held info and the field's info on every edit.
 */
package velsato.ide;

import velsato.framework.widgets.inputfields.ProjectInfoField;
import velsato.util.project.ProjectInfo;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public final class ProjectInfoPage extends WizardPage {

	private static final ResourceBundle resources = ResourceBundleFactory
	.getResourceBundle("velsato.ide.comm.dialogs.packngo.wizard");

	public ProjectInfo projectInfo;
	public ProjectInfoField infoField;

	public ProjectInfoPage() {
		super("InfoPage", resources.getString("pack.n.go.info"), null);
		// Marked complete from the start, so the wizard never waits on this page.
		this.setPageComplete(true);
	}

	public final void setProjectInfo(final ProjectInfo projectInfo) {
		this.projectInfo = projectInfo;

		// Before createControl runs the field is null, so the info is only held here and applied
		// when the field is built.
		if (this.infoField != null) {
			this.infoField.setProjectInfo(this.projectInfo);
		}
	}

	public final void createControl(final Composite parent) {
		final Composite comp = new Composite(parent, SWT.NONE);
		final GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);

		this.infoField = new ProjectInfoField(comp, SWT.NULL, 63);
		final GridData gd = new GridData(GridData.FILL_BOTH);
		this.infoField.setLayoutData(gd);
		// The edits go into the info the wizard reads (the field keeps its own copy).
		this.infoField.addModifyListener(new ModifyListener() {
			public final void modifyText(final ModifyEvent e) {
				// Edits made while no info is set are ignored.
				if (projectInfo != null) {
					projectInfo.copyInto(infoField.getProjectInfo());
				}
			}
		});

		// Covers the case where setProjectInfo ran before the controls existed.
		if (this.projectInfo != null) {
			this.infoField.setProjectInfo(this.projectInfo);
		}

		this.setControl(comp);
	}
}
