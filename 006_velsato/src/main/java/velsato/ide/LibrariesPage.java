/*
 * Preference page that shows a project's libraries in a LibraryListComposite and writes the user's
 * choice back to the project. The table is filled the first time the page becomes visible and
 * again on Restore Defaults: project libraries go in with flag 1, then the profile's optional
 * library names with flag 2. Each selection change reloads selectedLibraries from the table, and
 * performOk saves it only when it differs from the project's libraries.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class LibrariesPage extends PreferencePage 
{
	private static final ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs");
	public Project project;
	/**
	 * Makes sure populateLibraries runs only on the first show, so hiding and showing the page
	 * again keeps the user's edits.
	 */
	private boolean initialized = false;
	private LibraryListComposite librariesTable;
	/**
	 * Stays null until the user changes the selection; while it is null, performOk saves nothing.
	 */
	public List selectedLibraries = null;
	
	public LibrariesPage(Project project)
	{
		super(resourceBundle.getString("project.libraries"));
		this.project = project;
	}

	public final Control createContents(Composite composite) 
	{
		this.librariesTable = new LibraryListComposite(composite, 0);
		this.librariesTable.setEnabled(this.project.supportsUserLibraries());
		// Assumes the page's container is a ProjectPropertiesDialog; any other container throws
		// ClassCastException here.
		this.librariesTable.properties = ((ProjectPropertiesDialog) (Object)this.getContainer()).properties;
		this.librariesTable.addSelectionListener(new SelectionAdapter() 
		{
			public final void widgetSelected(SelectionEvent event)
			{
				// Reaches the private table through the static accessor below and takes the
				// libraries marked with flag 1.
				selectedLibraries = libraryTable(LibrariesPage.this).getLibraries(1);
			}
		});
		return this.librariesTable;
	}
	
	@Override
	public final void setVisible(boolean visible) 
	{
		if ((visible) && (!this.initialized))
		{
			this.populateLibraries();
			this.initialized = true;
		}
		super.setVisible(visible);
	}
	
	private void populateLibraries()
	{		
		ArrayList builtinLibs = new ArrayList(this.project.getLibraries().values());
		// Clearing first keeps repeated calls from performing defaults from adding duplicate rows.
		this.librariesTable.clear();	
			
		this.librariesTable.setLibraries(builtinLibs, 1);

		// A missing profile or a NullProfile adds no optional libraries.
		if (this.project.getProfile() != null && this.project.getProfile() instanceof NullProfile == false) 
		{
			List optionalLibraries = this.project.getProfile().getOptionalLibraryName();
			this.librariesTable.setLibraries(optionalLibraries, 2);
		}
	}
	
	@Override
	public final void performDefaults() 
	{
		this.populateLibraries();
		super.performDefaults();
	}
	
	@Override
	public final boolean performOk() 
	{
		// Saves only after a selection change, and only when the project has no libraries or they
		// are not equal to the selection.
		if (this.selectedLibraries != null && (this.project.getLibraries() == null || !this.project.getLibraries().equals(this.selectedLibraries))) 
			this.project.setLibraries(this.selectedLibraries);
		return super.performOk();
	}
	
	public static LibraryListComposite libraryTable(LibrariesPage libPage) 
	{
		return libPage.librariesTable;
	}
}
