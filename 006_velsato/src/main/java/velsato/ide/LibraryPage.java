package velsato.ide;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class LibraryPage
extends WizardPage {

	private static final ResourceBundle RESOURCES =
		ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs.wizard");

	public Project project;
	public LibraryListComposite libraryPanel;
	/**
	 * Remembered so that createControl can apply a state that was set earlier.
	 */
	private boolean controlsEnabled;
	public boolean allowOptional = true;

	public LibraryPage(boolean allowOptional) {
		super("LibraryPage", RESOURCES.getString("project.libraries"), (ImageDescriptor) null);
		this.allowOptional = allowOptional;
	}

	public final void createControl(Composite parent) {
		libraryPanel = new LibraryListComposite(parent, SWT.NONE, allowOptional);
		libraryPanel.setEnabled(controlsEnabled);

		libraryPanel.properties = ( (ProjectWizard) getWizard()).properties;
		setControl(libraryPanel);
	}

	public final void saveSelectedLibraries() {
		List libraries = libraryPanel.getLibraries(1);
		// A null or empty selection leaves the project's libraries unchanged, so this page cannot
		// clear them.
		if (libraries == null || libraries.isEmpty()) return;
		
		project.setLibraries(libraries);
	}

	public final void setVisible(boolean visible) {
		// Hiding the page saves the selection, and showing it reloads from the project: group 1
		// holds project libraries, group 2 the profile's optional ones.
		if (!visible) {
			saveSelectedLibraries();
		}
		else {
			Hashtable ht = project.getLibraries();
			libraryPanel.clear();
			libraryPanel.setLibraries(new ArrayList(ht.values()), 1);
			// A NullProfile returns null lists, so it is skipped.
			if (project.getProfile() != null
					&& !(project.getProfile() instanceof NullProfile)) {
				List optnLibs = project.getProfile().getOptionalLibraryName();
				libraryPanel.setLibraries(optnLibs, 2);
			}
		}
		super.setVisible(visible);
	}

	public final void setLibrariesEnabled(boolean value) {
		controlsEnabled = value;
		if (libraryPanel != null) {
			libraryPanel.setEnabled(value);
		}
	}
}
