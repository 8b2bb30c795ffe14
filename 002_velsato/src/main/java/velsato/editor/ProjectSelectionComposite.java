package velsato.editor;

import java.util.Iterator;
import java.util.List;

import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.util.project.Project;
import velsato.util.project.ProjectInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Panel that lists the projects in three columns: name, description and author. Its OK and Cancel
 * buttons both only hide the panel.
 */
public final class ProjectSelectionComposite extends Composite {

	/**
	 * Resource-bundle for view-composite.
	 */
	private static ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ise.util.component.view");

	/**
	 * The project table.
	 */
	private Table projectTable;

	/**
	 * Creates the composite.
	 * 
	 * @param pParent
	 *            The parent composite.
	 * @param pTableSelectionListener
	 *            The owning canvas (not used).
	 * @param pPreferences
	 *            The current application preferences (not used).
	 */
	public ProjectSelectionComposite(Composite pParent, DebugOptionsCanvas pTableSelectionListener,
			Properties pPreferences) {
		super(pParent, SWT.NONE);
		// Initial size in pixels. The three column widths below add up to 300, which fits inside
		// it.
		setSize(350, 200);

		// Add a fillLayout to the shell.
		FillLayout fillLayout;
		fillLayout = new FillLayout();
		// A 2-pixel margin on each side separates the group frame from the composite edge.
		fillLayout.marginWidth = 2;
		fillLayout.marginHeight = 2;
		setLayout(fillLayout);

		// Add a group field to the panel.
		Group group;
		group = new Group(this, SWT.NONE);
		// Three equal columns. The table spans all three in the first row, and the two buttons
		// take the first two cells of the next row.
		group.setLayout(new GridLayout(3, true));
		group.setText(bundle.getString("project"));

		// Setup the table used for displaying the projects.
		GridData projectTableGD;
		projectTableGD = new GridData(GridData.FILL_BOTH);
		projectTableGD.horizontalSpan = 3;
		projectTable = new Table(group, SWT.FULL_SELECTION | SWT.BORDER);
		projectTable.setHeaderVisible(true);
		projectTable.setLayoutData(projectTableGD);
		projectTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent pEvent) {
				// Retrieve the first selected table item.
				TableItem itemSelection;
				// The Table.getSelection(ProjectSelectionComposite) accessor is static, so the
				// anonymous listener reaches the table through the enclosing instance.
				itemSelection = ProjectSelectionComposite.getProjectTable(ProjectSelectionComposite.this).getSelection()[0];
				// Retrieve the corresponding project.
				itemSelection.getData();
			}
		});

		// Name-column of the project table.
		TableColumn nameColumn;
		nameColumn = new TableColumn(projectTable, SWT.LEFT);
		nameColumn.setText(bundle.getString("column.name"));
		nameColumn.setWidth(120);

		// Description-column of the project table.
		TableColumn descriptionColumn;
		descriptionColumn = new TableColumn(projectTable, SWT.LEFT);
		descriptionColumn.setText(bundle.getString("column.description"));
		descriptionColumn.setWidth(120);

		// Author-column of the project table.
		TableColumn authorColumn;
		authorColumn = new TableColumn(projectTable, SWT.LEFT);
		authorColumn.setText(bundle.getString("column.author"));
		authorColumn.setWidth(60);

		// Add the ok-button (Layout).
		GridData okGD;
		okGD = new GridData();
		okGD.horizontalAlignment = GridData.CENTER;
		okGD.horizontalAlignment = GridData.END;
		Button okButton;
		okButton = new Button(group, SWT.PUSH);
		okButton.setLayoutData(okGD);
		okButton.setText(bundle.getString("ok"));
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent pEvent) {
				// Only hides the panel. Nothing here reads or passes on the selected project.
				ProjectSelectionComposite.this.setVisible(false);
			}
		});

		// Add the cancel-button (Layout).
		GridData cancelGD;
		cancelGD = new GridData();
		cancelGD.horizontalAlignment = GridData.END;
		Button cancelButton;
		cancelButton = new Button(group, SWT.PUSH);
		cancelButton.setLayoutData(cancelGD);
		cancelButton.setText(bundle.getString("cancel"));
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent pEvent) {
				ProjectSelectionComposite.this.setVisible(false);
			}
		});
	}

	/**
	 * Sets the list of projects to select.
	 * 
	 * @param pProjects
	 *            The projects.
	 */
	public final void setProjects(List pProjects) {
		// Reset the table.
		projectTable.removeAll();
		// Add all projects to the table.
		if (pProjects != null) {
			// The table was cleared above, so a null list leaves it empty.
			Project projectItem;
			TableItem projectTableItem;
			ProjectInfo projectInfo;

			// Every element must be a Project, or the cast throws ClassCastException. Only
			// projects with a "java" or "classes" layer get a row.
			for (Iterator i = pProjects.iterator(); i.hasNext();) {
				projectItem = (Project) i.next();
				// Consider only projects with a java or classes layer.
				if (!projectItem.hasProjectLayer("java") && !projectItem.hasProjectLayer("classes"))
					continue;
				// Create the table item
				projectTableItem = new TableItem(projectTable, SWT.NONE);
				// Set the project name.
				projectTableItem.setText(0, projectItem.getName());
				// Set empty values for description and author.
				projectTableItem.setText(1, "");
				// Columns 1 and 2 start blank, so a missing info, description or author shows as
				// an empty cell.
				projectTableItem.setText(2, "");
				// Try to load the project information.
				projectInfo = projectItem.getProjectInfo();
				// Description and author are filled independently. Each one is set only when its
				// value is non-null.
				if (projectInfo != null) {
					// Set the project description.
					if (projectInfo.getDescriptionMap() != null && projectInfo.getDescriptionMap().get() != null)
						projectTableItem.setText(1, projectInfo.getDescriptionMap().get());
					// Set the project author.
					if (projectInfo.getAuthorName() != null)
						projectTableItem.setText(2, projectInfo.getAuthorName());
				}
				// Add the project.
				projectTableItem.setData(projectItem);
			}
		}
	}

	/**
	 * Returns the project table.
	 * 
	 * @return the project table.
	 */
	public static Table getProjectTable(ProjectSelectionComposite pProjectSelectionComposite) {
		// Static accessor that takes the composite explicitly. It is used by the selection
		// listener above.
		return pProjectSelectionComposite.projectTable;
	}
}
