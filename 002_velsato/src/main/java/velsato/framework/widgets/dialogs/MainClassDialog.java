/*
 * Shows a modal dialog that lists a project's main classes in a check table so the user can pick
 * one. The constructor builds the shell at once through create(), which calls createContents to
 * fill the table from the "classes" project layer and pre-check the class matching the project's
 * current main class name. Checking, double-clicking and the OK/Cancel buttons all update the
 * shared currentFile field, while setChecked keeps at most one row checked. After open returns,
 * callers read the choice through getMainClassFile and can tell OK from cancel by the return code.
 */
package velsato.framework.widgets.dialogs;

import java.util.Iterator;
import java.util.List;

import velsato.editor.JavaClassItem;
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

  /**
   * Holds the image loader for this class.
   */
  public static ImageLoader m_imageLoader = ImageLoaderFactory.
    getImageLoader("velsato.framework.widgets.dialogs");

  /**
   * Holds the resource bundle for this class.
   */
  public static ResourceBundle m_resourceBundle = ResourceBundleFactory.
    getResourceBundle("velsato.framework.widgets.dialogs");
  
  private Button okButton;

  private Button cancelButton;

  private Table mainClassTable;

  /**
   * Holds the project, for which a main class needs
   * to be selected.
   */
  private Project project;

  /**
   * Holds the image of a main class item.
   */
  private Image mainClassImage = null;

  /**
   * Holds the currently selected Java class file.
   */
  private JavaClassItem currentFile;

  /**
   * Creates a new instance of this dialog.
   * 
   * @param shell a shell which will be the parent of the new instance
   */
  public MainClassDialog(Shell shell, Project project) {
    super(shell);

    this.project = project;
    // The image is disposed by the shell's dispose listener below, so each dialog instance treats
    // its loaded image as its own.
    mainClassImage = m_imageLoader.getImage("mainmethodclass.gif");

    setShellStyle(SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);

    setBlockOnOpen(true);

    // JFace keeps one default image for all windows, so the previous value is saved here to be put
    // back when this shell is disposed.
    final Image previousDefaultImage = getDefaultImage();
    if (shell != null) {
      setDefaultImage(mainClassImage);
    }

    // CANCEL stays the return code unless OK is pressed, so closing through the window trim also
    // counts as a cancel.
    setReturnCode(SWT.CANCEL);

    // create() builds the shell and runs createContents now, so the table is filled before open
    // and getShell below returns the new shell.
    create();

    Shell newShell = getShell();

    newShell.addDisposeListener(new DisposeListener(){
      public final void widgetDisposed(DisposeEvent disposeEvent) {
        if(mainClassImage != null) {
          // Restores the old default image only if it still holds this dialog's image, leaving any
          // later change by other code in place.
          if(getDefaultImage() == mainClassImage) {
            setDefaultImage(previousDefaultImage);
          }
          mainClassImage.dispose();
        }
      }
    });

     newShell.setText(m_resourceBundle.getString("project.main.class.select"));
  }

  public Control createContents(Composite parent) {

    // Create the main layout of this dialog
    FormLayout formLayout = new FormLayout();
    formLayout.marginHeight = 6;
    formLayout.marginWidth = 6;
    parent.setLayout(formLayout);
    
    // Create the border of this dialog
    Composite border = new Composite(parent, SWT.NONE);
    Composite ui = new Composite(parent, 8388608);
    FormLayout borderLayout = new FormLayout();
    borderLayout.marginHeight = 6;
    borderLayout.marginWidth = 0;
    border.setLayout(borderLayout);

    FormData fd = null;
    
    fd = new FormData();
    fd.left = new FormAttachment(0,0);
    fd.top = new FormAttachment(0,0);
    fd.right = new FormAttachment(100,0);
    // Tying the border's bottom to the button row's top gives the label and table all the space
    // above the buttons.
    fd.bottom = new FormAttachment(ui,0);
    border.setLayoutData(fd);

    fd = new FormData();
    fd.right = new FormAttachment(100,0);
    fd.bottom = new FormAttachment(100,0);
    ui.setLayoutData(fd);

    Label mainClassTableLabel = new Label(border, SWT.NONE);
    mainClassTableLabel.setText(m_resourceBundle.getString("project.main.class.select.title"));
    fd = new FormData();
    fd.left = new FormAttachment(0,0);
    fd.top = new FormAttachment(0,0);
    fd.right= new FormAttachment(100, 0);
    mainClassTableLabel.setLayoutData(fd);

    mainClassTable = new Table(border, SWT.HIDE_SELECTION | SWT.BORDER | SWT.CHECK);
    final TableColumn tableColumn = new TableColumn(mainClassTable, SWT.LEFT);
    final TableColumn tableColumn1 = new TableColumn(mainClassTable, SWT.LEFT);
    fd = new FormData();
    fd.left = new FormAttachment(0,0);
    fd.top = new FormAttachment(mainClassTableLabel,6);
    fd.right = new FormAttachment(100,0);
    fd.bottom = new FormAttachment(100,0);
    mainClassTable.setLayoutData(fd);

    // Obtain the classes project layer
    ClassesProjectLayer classesLayer = (ClassesProjectLayer)project.getProjectLayer("classes");

    // The class layer might be null
    if(classesLayer != null) {
      // Obtain the list of available main classes from the classes layer
      List mainClasses = classesLayer.listAvailableMainClasses();
      // mainIndex stays -1 when no listed class matches the project's main class, and then no row
      // is checked.
      int mainIndex = -1;
      int index = 0;

      for(Iterator i = mainClasses.iterator(); i.hasNext(); index++) {
        TableItem item = null;
        JavaClassItem file = (JavaClassItem)i.next();
        String className = file.getQualifiedName();
        
        // Create a new table item
        item = new TableItem(mainClassTable, SWT.NONE);
        item.setImage(0, mainClassImage);
        // A name such as "pkg/Main" is displayed as "pkg.Main", while the "name" data keeps the
        // slash form used in the comparison below.
        item.setText(className.replace('/','.'));
        item.setData(file);
        item.setData("name", className);
  
        // Should two entries match, the later one wins, since mainIndex and currentFile are
        // overwritten on each match.
        if(className.equals(project.getMainClassName())) {
          mainIndex = index;
          currentFile = file;
        }
      }
  
      if(mainIndex >= 0) {
        setChecked(mainIndex);
      }
    }
    
    // Update the width of the table columns
    tableColumn.pack();
    tableColumn1.pack();

    mainClassTable.addSelectionListener(new SelectionAdapter() {
      public final void widgetSelected(SelectionEvent event) {
        if(event.detail == SWT.CHECK) {
          // An item has been checked or unchecked
          TableItem item = (TableItem)event.item;
          boolean checked = item.getChecked();

          if(checked) {
            // The item is turned into a position because setChecked works by index rather than by
            // item.
            int itemIndex = mainClassTable.indexOf(item);
            currentFile = (JavaClassItem)mainClassTable.getItem(itemIndex).getData();
            setChecked(itemIndex); 
          }
          else {
            // Unselected all items!
            currentFile = null;
            // Passing -1 unchecks every row, so unchecking the one checked class leaves no choice
            // at all.
            setChecked(-1); 
          }
        }
      }

      /*
       * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
       */
      public final void widgetDefaultSelected(SelectionEvent arg0) {
        // Returns -1 when no row is selected, in which case currentFile is cleared and
        // setChecked(-1) unchecks all rows.
        int index = mainClassTable.getSelectionIndex();

        if(index >= 0) {
          TableItem item = mainClassTable.getItem(index);
          Object data = item.getData();
          currentFile = (JavaClassItem)data;
        }
        else {
          currentFile = null;
        }

        setChecked(index);
      }
    });
  
    okButton = new Button(ui, SWT.PUSH);
    cancelButton = new Button(ui, SWT.PUSH);

    // Two columns of equal width make OK and Cancel the same size.
    GridLayout gl = new GridLayout(2, true);
    gl.marginWidth = 0;
    gl.marginHeight = 0;
    ui.setLayout(gl);
  
    SelectionAdapter listener = new SelectionAdapter() {
      /*
       * @see SelectionListener#widgetSelected(SelectionEvent)
       */
      public void widgetSelected(SelectionEvent arg0) {
        Object source = arg0.getSource();
  
        if(source == cancelButton) {
          // Clearing currentFile makes getMainClassFile return null after Cancel, even if a row
          // was checked.
          currentFile = null;
          close();
        }
        else if(source == okButton) {
          setReturnCode(SWT.OK);
          close();
        }
      }
    };
  
    okButton.setText(m_resourceBundle.getString("ok"));
    okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    okButton.addSelectionListener(listener);

    cancelButton.setText(m_resourceBundle.getString("cancel"));
    cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cancelButton.addSelectionListener(listener);

    return parent;
  }

  /**
   * Checks only the row at index and unchecks the rest; with four rows and index 2, rows 0, 1 and
   * 3 end unchecked, and with -1 all four do.
   */
  private void setChecked(int index) {
    TableItem[] items = mainClassTable.getItems();

    for(int i = 0; i < items.length; i++) {
      items[i].setChecked(i == index);
    }

    // Set the selection
    mainClassTable.setSelection(index);
  }

  /**
   * Returns the currently selected main class.
   * 
   * @return The selected main class file.
   */
  public JavaClassItem getMainClassFile() {
    // Holds null when nothing is checked or Cancel was pressed; otherwise it is the data object of
    // the chosen row.
    return currentFile;
  }
}
