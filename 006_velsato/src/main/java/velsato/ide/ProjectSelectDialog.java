/*
 * Shows the given projects in a modal, single-selection table and records the user's choice in the
 * public selectedProject. The return code starts as CANCEL and becomes OK only through the OK
 * button or an open event on a row. The constructor builds the widgets at once and sizes the shell
 * before open is called. The OK button is enabled only while a row is selected.
 */
package velsato.ide;

import java.util.List;

import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public final class ProjectSelectDialog extends Window {
    private static final ResourceBundle resources=
        ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs");
    
    /**
     * Passed straight to the table viewer as its input.
     */
    private List projects;
    private Button okButton,cancelButton;

    /**
     * Callers read this after the dialog closes. Closing through the window trim leaves the last
     * selection here while the return code stays CANCEL, so the return code must be checked first.
     */
    public Project selectedProject;
    
    private TableColumn nameColumn,descriptionColumn,authorColumn;

    public ProjectSelectDialog(Shell parentShell,List projects) {
        super(parentShell);
        this.projects=projects;
        // CANCEL is the default so that any close not caused by OK reports cancel.
        setReturnCode(Window.CANCEL);
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        setBlockOnOpen(true);
        // create() builds the shell and its contents now, so getInitialSize can measure the real
        // widgets.
        create();
        Point initialSize= getInitialSize();
        // Each dimension is at least 250 pixels; for example, a preferred size of 180x400 becomes
        // 250x400.
        initialSize.x=Math.max(250,initialSize.x);
        initialSize.y=Math.max(250,initialSize.y);        
        Shell shell= getShell();
        shell.setSize(initialSize);
        shell.setLocation(getInitialLocation(initialSize));        
    }

    @Override
    public final void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(resources.getString("dialog.project.select"));
    }

    @Override
    public final Control createContents(Composite parent) {
        // The FormLayout lays the table out above the button row; the margins are 3 pixels to the
        // sides and 6 pixels top and bottom.
        parent.setLayout(new FillLayout());
        Composite content=new Composite(parent,SWT.NONE);
        FormLayout formLayout= new FormLayout();
        formLayout.marginWidth=3;
        formLayout.marginHeight=6;
        content.setLayout(formLayout);
        
        Composite tableComposite=new Composite(content,SWT.NONE);
        tableComposite.setLayout(new FillLayout());
        
        TableViewer projectViewer= new TableViewer(tableComposite,
            SWT.SINGLE);
        Table table= projectViewer.getTable();
        
        table.setHeaderVisible(true);
        nameColumn=new TableColumn(table,SWT.LEFT);
        descriptionColumn=new TableColumn(table,SWT.LEFT);
        authorColumn= new TableColumn(table,SWT.LEFT);
        
        nameColumn.setText(resources.getString("name"));
        descriptionColumn.setText(resources.getString("description"));
        authorColumn.setText(resources.getString("author"));

        projectViewer.setLabelProvider(new ProjectLabelProvider());
        projectViewer.setContentProvider(new ProjectListContentProvider());
        // Columns are packed after the input is set, so their widths fit the loaded rows.
        projectViewer.setInput(projects);
        
        nameColumn.pack();
        authorColumn.pack();
        descriptionColumn.pack();

        Composite buttonComposite= new Composite(content,8388608);
        GridLayout grid= new GridLayout(2, true);
        grid.marginWidth=0;
        grid.marginHeight=0;
 
        buttonComposite.setLayout(grid);
        
        FormData data= new FormData();
        data.left= new FormAttachment(0,0);
        data.top= new FormAttachment(0,0);
        // The table runs from the top-left corner to the right edge and ends 6 pixels above the
        // button row.
        data.bottom= new FormAttachment(buttonComposite,-6);
        data.right= new FormAttachment(100,0);
        tableComposite.setLayoutData(data);

        data= new FormData();
        data.right= new FormAttachment(100,0);
        // The button row is pinned to the bottom-right corner.
        data.bottom= new FormAttachment(100,0);
        buttonComposite.setLayoutData(data);
        
        okButton=new Button(buttonComposite,SWT.PUSH);
        cancelButton=new Button(buttonComposite,SWT.PUSH);
        
        // One listener serves both buttons and tells them apart by the event source.
        SelectionAdapter listener= new SelectionAdapter() {            
            public void widgetSelected(SelectionEvent e) {
                Object sourceButton= e.getSource();
                if (sourceButton==okButton) {
                    setReturnCode(OK);
                    close();
                } else  if (sourceButton==cancelButton) {
                    setReturnCode(CANCEL);
                    // Cancel also clears the selection, so selectedProject is null after a
                    // cancelled dialog.
                    selectedProject=null;
                    close();
                }
            }
        };
        
        okButton.setText(resources.getString("ok"));
        okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        okButton.addSelectionListener(listener);
        // OK stays disabled until the selection listener sees a project.
        okButton.setEnabled(false);

        cancelButton.setText(resources.getString("cancel"));
        cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cancelButton.addSelectionListener(listener);
        cancelButton.setEnabled(true);
        
        projectViewer.addSelectionChangedListener(new ISelectionChangedListener() {            
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection sel= (IStructuredSelection)event.getSelection();
                // An empty selection yields null, which disables OK again.
                selectedProject= (Project) sel.getFirstElement();                
                okButton.setEnabled(selectedProject!=null);
            }
        });

        // An open event (for example a double click) confirms the dialog directly, but only when a
        // project is selected.
        projectViewer.addOpenListener(new IOpenListener() {             
            public void open(OpenEvent event) {
                IStructuredSelection sel= (IStructuredSelection)event.getSelection();
                selectedProject= (Project) sel.getFirstElement();                
                if (selectedProject!=null) {
                    setReturnCode(OK);
                    close();
                }
            }
        });        
        

        return content;
    }

}
