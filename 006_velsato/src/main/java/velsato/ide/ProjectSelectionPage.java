/*
 * Shows the known projects in a single-selection table and keeps track of which one is chosen,
 * passing each selection change to the owning wizard, which is cast to PackWizard. setInput may
 * run before or after createControl: refresh does nothing until the viewer exists, and
 * createControl calls refresh itself so earlier input still appears. selectedProject and
 * selectionRequired together decide the error message: it appears only when a selection is
 * required and no project is held. refresh marks the page complete whether or not a project is
 * selected.
 */
package velsato.ide;

import java.util.List;

import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * project selection page of the pack and go wizard dialog
 */
public final class ProjectSelectionPage extends WizardPage {

	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.packngo.wizard");
	
	/**
	 * the currently selected project
	 */
	public Project selectedProject;
	
	/**
	 * list of projects
	 */
	public List projects;
	
	/**
	 * viewer
	 */
	private TableViewer projectViewer;
	
	/**
	 * column widgets for the table
	 */
	private TableColumn authorColumn, nameColumn, descriptionColumn;
	
	/**
	 * creates the page with its title
	 */
	public ProjectSelectionPage() {
		super("ProjectPage",bundle.getString("pack.n.go.select.project"),null);
	}
	
	/**
	 * initializes the page with default input
	 */
	public void setInput(List projects, Project selectedProject) {
		this.selectedProject = selectedProject;
		this.projects = projects;
		// Before createControl has built the viewer, this call has no effect; the stored values
		// are shown when createControl runs refresh.
		refresh();
	}
	
	/**
	 * indicates whether page should show a warning message in case no project is selected
	 */
	private boolean  selectionRequired = false;
	public void setSelectionRequired(boolean isRequired) {
		selectionRequired = isRequired;
		// The error message is set only when a selection is required and none is held; in every
		// other case setMessage(null, ...) clears it.
		if(isRequired && selectedProject == null) {
			setMessage(bundle.getString("pack.n.go.select.project.select"),IMessageProvider.ERROR);
				}
		else  {
			setMessage(null,IMessageProvider.ERROR);
		}
	}
	
	/**
	 * update the table showing the projects on the pc to reflect changes in the project list
	 */
	private void refresh() {
		// refreshing results
		if(projectViewer != null) {
			// project selection
			if(projects != null) projectViewer.setInput(projects);	
			if(selectedProject != null) {
				// Once createControl has registered its listener, a selection set here also
				// reaches selectionChanged, which forwards the project to the wizard.
				projectViewer.setSelection(new StructuredSelection(selectedProject));
					}
			else {
				// no project
				projectViewer.setSelection(new StructuredSelection(bundle.getString("no.project")));
				// Only this branch raises the missing-selection message; the branch with a project
				// does not clear a message that is already shown.
				if(selectionRequired) setMessage(bundle.getString("pack.n.go.select.project.select"),IMessageProvider.ERROR);
					}
			// Completion does not depend on the selection, so a missing project is signalled only
			// through the message.
			setPageComplete(true);
			// packing the columns
			nameColumn.pack();
			// Packing after the input is set sizes each column to its current contents.
			authorColumn.pack();
			descriptionColumn.pack();
		}
	}
	
	/**
	 * builds the UI controls
	 */
	public void createControl(Composite parent) {
		final Composite container = new Composite(parent,SWT.NONE);
		final GridLayout layout = new GridLayout(1,false);
		layout.marginWidth = 3;
		layout.marginHeight = 6;
		container.setLayout(layout);
		
		// project table
		// -------------
		final Table table = new Table(container,SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		// FILL_BOTH lets the table take all space the single-column grid leaves after the message
		// panel.
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		projectViewer = new TableViewer(table);
		
		projectViewer.setLabelProvider(new ProjectLabelProvider());
		projectViewer.setContentProvider(new ProjectListContentProvider());
		
		nameColumn = new TableColumn(table,SWT.LEFT);
		descriptionColumn = new TableColumn(table,SWT.LEFT);
		authorColumn = new TableColumn(table,SWT.LEFT);
		
		nameColumn.setText(bundle.getString("name"));
		descriptionColumn.setText(bundle.getString("description"));
		authorColumn.setText(bundle.getString("author"));
		
		// This runs before the selection listener below is added, so the initial selection is
		// shown but not passed to the wizard.
		refresh();
		
		// message
		// -------

		final Composite messagePanel = new Composite(container,SWT.NONE);
		messagePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		final GridLayout messageLayout = new GridLayout(2,false);
		messageLayout.marginTop = 12;
		messageLayout.horizontalSpacing = 12;
		messageLayout.marginLeft = 12;
		messagePanel.setLayout(messageLayout);
		
		final Label messageIcon = new Label(messagePanel,SWT.NONE);
		messageIcon.setImage(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION));
		// The icon stays at the top while the wrapped text beside it grows downward.
		messageIcon.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL));
		
		final Label messageText = new Label(messagePanel,SWT.WRAP);
		messageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		messageText.setText(bundle.getString("pack.n.go.select.project.info"));
		
		// adding selection listeners
		// --------------------------
		
		projectViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(final SelectionChangedEvent event) {
				// getting selection
				final StructuredSelection selection = (StructuredSelection) event.getSelection();
				// An empty selection clears the project and passes null to the wizard, but it
				// leaves the current message unchanged.
				if(selection.isEmpty()) {
					selectedProject  = null;
					((PackWizard)getWizard()).setProject(selectedProject);
						}
				else {
					final Object element = selection.getFirstElement();
					
					if(element instanceof Project) {
						selectedProject = (Project)element;
							}
					else {
						// Any element that is not a Project, such as the "no project" entry,
						// counts as no selection.
						selectedProject = null;
							}
					((PackWizard)getWizard()).setProject(selectedProject);
					// The same rule as setSelectionRequired: show the error only when a selection
					// is required and no project is held.
					if(selectionRequired && selectedProject == null) {
						setMessage(bundle.getString("pack.n.go.select.project.select"),IMessageProvider.ERROR);
					}
					else  {
						setMessage(null,IMessageProvider.ERROR);
					}
				}
			}
		});
		
		
		
		// setting dialog control
		setControl(container);
		
	}


}
