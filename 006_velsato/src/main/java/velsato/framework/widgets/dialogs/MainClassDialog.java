/*
 * Shows a modal window that lists the project's available main classes in a check-box table, with
 * the project's current main class checked at the start. Callers read the choice through
 * getMainClassFile after the blocking open returns. The constructor builds the controls through
 * create() and sets a main-class icon as the window default image. When the shell is disposed, the
 * previous default image is restored and the icon is disposed. Check changes and default
 * selections update currentFile and call setChecked, which leaves at most one row checked. Cancel
 * clears currentFile, while OK sets the return code to SWT.OK.
 */
package velsato.framework.widgets.dialogs;

import java.util.Iterator;
import java.util.List;

import velsato.ide.JavaClassContent;
import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.Project;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MainClassDialog extends Window {

    public static ImageLoader m_imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.framework.widgets.dialogs");
    public static ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.framework.widgets.dialogs");

    private Button okButton;
    private Button cancelButton;

    private Table mainClassTable;

    private Project project;

    /**
     * The dispose listener set up in the constructor disposes this image together with the shell.
     */
    private Image mainClassImage = m_imageLoader.getImage("mainmethodclass.gif");

    private JavaClassContent currentFile;

    public MainClassDialog(Shell parentShell, Project project) {
        super(parentShell);
        this.project = project;

        setShellStyle(SWT.APPLICATION_MODAL | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        setBlockOnOpen(true);
        // JFace's window default image is static and shared by every Window. The previous value is
        // kept so it can be put back when this shell goes away.
        final Image previousDefaultImage = getDefaultImage();
        if (parentShell != null)
            setDefaultImage(mainClassImage);
        // SWT.CANCEL stays the return code unless the OK button replaces it.
        setReturnCode(SWT.CANCEL);
        create();

        Shell shell = getShell();
        shell.addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent event) {
                if (mainClassImage != null) {
                    // The old image is restored only if the default is still this dialog's icon,
                    // so a default set by other code in the meantime is left alone.
                    if (getDefaultImage() == mainClassImage)
                        setDefaultImage(previousDefaultImage);
                    mainClassImage.dispose();
                }
            }
        });
        shell.setText(m_resourceBundle.getString("project.main.class.select"));
    }

    /**
     * Uses a FormLayout on the parent itself: the button area is pinned to the bottom-right corner
     * and the top area fills the space above it. The parent is returned as the contents.
     */
    public Control createContents(Composite parent) {
        FormLayout fl = new FormLayout();
        fl.marginHeight = 6;
        fl.marginWidth = 6;
        parent.setLayout(fl);

        Composite topArea = new Composite(parent, SWT.NONE);
        Composite buttonArea = new Composite(parent, SWT.FLAT);

        FormLayout topAreaLayout = new FormLayout();
        topAreaLayout.marginHeight = 6;
        topAreaLayout.marginWidth = 0;
        topArea.setLayout(topAreaLayout);

        FormData topAreaData = new FormData();
        topAreaData.left = new FormAttachment(0, 0);
        topAreaData.top = new FormAttachment(0, 0);
        topAreaData.right = new FormAttachment(100, 0);
        // Attaching the bottom edge to buttonArea places the top area directly above the buttons.
        topAreaData.bottom = new FormAttachment(buttonArea, 0);
        topArea.setLayoutData(topAreaData);

        FormData buttonAreaData = new FormData();
        buttonAreaData.right = new FormAttachment(100, 0);
        buttonAreaData.bottom = new FormAttachment(100, 0);
        buttonArea.setLayoutData(buttonAreaData);

        Label label = new Label(topArea, SWT.NONE);
        label
                .setText(m_resourceBundle
                        .getString("project.main.class.select.title"));
        FormData labelData = new FormData();
        labelData.left = new FormAttachment(0, 0);
        labelData.top = new FormAttachment(0, 0);
        labelData.right = new FormAttachment(100, 0);
        label.setLayoutData(labelData);

        // CHECK gives each row a checkbox, and the check, not the row highlight, marks the chosen
        // class.
        mainClassTable = new Table(topArea, SWT.HIDE_SELECTION | SWT.BORDER |
                SWT.CHECK);
        // Row text and image go into the first column, and pack() then sizes both columns to their
        // content.
        TableColumn nameColumn = new TableColumn(mainClassTable, SWT.LEFT);
        TableColumn classColumn = new TableColumn(mainClassTable, SWT.LEFT);

        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(label, 6);
        fd.right = new FormAttachment(100, 0);
        fd.bottom = new FormAttachment(100, 0);
        mainClassTable.setLayoutData(fd);

        // If the project has no "classes" layer, the table stays empty and currentFile stays null.
        ClassesProjectLayer ll = (ClassesProjectLayer) project
                .getProjectLayer("classes");
        if (ll != null) {
            List projectJavaFiles = ll.listAvailableMainClasses();
            int count = 0;
            int selected = -1;

            String name;
            // count goes up in the loop update, so inside the body it equals the index of the row
            // being added; the third class is index 2.
            for (Iterator it = projectJavaFiles.iterator(); it.hasNext(); count++) {
                JavaClassContent javaFile = (JavaClassContent) it.next();
                name = javaFile.getQualifiedName();
                TableItem item = new TableItem(mainClassTable, SWT.NONE);
                item.setImage(0, mainClassImage);
                // The stored qualified name uses slashes and is shown with dots, so "a/b/Main"
                // appears as "a.b.Main". The raw form is what is compared with the project's main
                // class name.
                item.setText(name.replace('/', '.'));
                item.setData(javaFile);
                item.setData("name", name);
                // If more than one entry matches, the last one is the one checked.
                if (name.equals(project.getMainClassName())) {
                    selected = count;
                    currentFile = javaFile;
                }
            }
            if (selected >= 0) {
                setChecked(selected);
            }
        }
        nameColumn.pack();
        classColumn.pack();

        mainClassTable.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent event) {
                // A detail of SWT.CHECK means a checkbox was toggled. Checking a row makes it the
                // only checked row; unchecking it leaves no row checked and no class chosen.
                if (event.detail == SWT.CHECK) {
                    TableItem item = (TableItem) event.item;
                    if (item.getChecked()) {
                        int index = mainClassTable.indexOf(item);
                        currentFile = (JavaClassContent) mainClassTable.getItem(
                                index).getData();
                        setChecked(index);
                    }
                    else {
                        currentFile = null;
                        setChecked(-1);
                    }
                }
            }

            // A default selection checks the selected row; when no row is selected, the index is
            // -1, which clears the choice and every check.
            public final void widgetDefaultSelected(SelectionEvent event) {
                int index = mainClassTable.getSelectionIndex();
                if (index >= 0) {
                    currentFile = (JavaClassContent) mainClassTable
                            .getItem(index).getData();
                }
                else {
                    currentFile = null;
                }
                setChecked(index);
            }
        });

        okButton = new Button(buttonArea, SWT.PUSH);
        cancelButton = new Button(buttonArea, SWT.PUSH);

        GridLayout layout = new GridLayout(2, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttonArea.setLayout(layout);

        SelectionAdapter action = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object object = e.getSource();
                // Cancel clears currentFile, so getMainClassFile returns null, and the return code
                // stays SWT.CANCEL.
                if (object == cancelButton) {
                    currentFile = null;
                    close();
                }
                else if (object == okButton) {
                    // OK keeps whatever is in currentFile, which is null if no row is checked.
                    setReturnCode(SWT.OK);
                    close();
                }
            }
        };

        okButton.setText(m_resourceBundle.getString("ok"));
        okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        okButton.addSelectionListener(action);
        cancelButton.setText(m_resourceBundle.getString("cancel"));
        cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cancelButton.addSelectionListener(action);

        return parent;
    }

    /**
     * Checks only the row at index and unchecks all others, so -1 or any index outside the table
     * leaves every row unchecked. It also moves the table selection to that row.
     */
    private void setChecked(int index) {
        TableItem items[] = mainClassTable.getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].setChecked(i == index);
        }
        mainClassTable.setSelection(index);
    }

    /**
     * Read this after open() has returned: it gives the checked class, or null when nothing was
     * checked or the dialog was cancelled.
     */
    public JavaClassContent getMainClassFile() {
        return currentFile;
    }

}
