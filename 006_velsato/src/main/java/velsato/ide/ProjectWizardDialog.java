/*
 * Modal SWT dialog that asks for a project name and location and reports the result through
 * getName, getPath and the return code. Two modes exist: workspace mode, where the path is
 * computed from the name under the workspace directory, and select mode, where the user types or
 * browses to a directory. Every change to the name, path or mode runs validateInput, which updates
 * the message line, enables or disables OK and, on success, stores projectName and projectPath.
 * The constructor already builds the widgets, so setName and setPath may be called before open.
 * close turns the confirmed flag into the return code, clears the results on cancel and disposes
 * the message icons.
 */
package velsato.ide;

import java.io.File;

import velsato.framework.widgets.CButton;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class ProjectWizardDialog extends Window implements Session
{
  /**
   * Shared by all instances; supplies every label, message and the project file filter string.
   */
  public static ResourceBundle bundle = ResourceBundleFactory.
    getResourceBundle("velsato.ide.project.dialogs.wizard");

  public static ImageLoader imageLoader =
    ImageLoaderFactory.getImageLoader("velsato.ide.comm.dialogs");

  /**
   * Created per dialog and disposed in close, so showMessage and showWarning must not run after
   * the dialog has closed.
   */
  private final Image errorIcon = imageLoader.getImage("error_icon.gif");
  private final Image warningIcon = imageLoader.getImage("warning_icon.gif");
  
  public Text nameText;
  public Text pathText;
  public Button browseButton;
  public CLabel messageLabel;
  public Button okButton;
  public Button cancelButton;
  
  /**
   * Set only by the OK button, just before close reads it.
   */
  public boolean confirmed = false;
  
  /**
   * Result fields; filled by validateInput on valid input or by setName and setPath, and reset to
   * null when the dialog closes without confirmation.
   */
  public String projectName;
  public String projectPath;

  /**
   * Shown only in select mode when the typed path does not exist.
   */
  private CButton createDirButton;


  /**
   * setBlockOnOpen(true) makes open() return only after the dialog closes. Calling create() here
   * builds the shell and its contents right away, so the widget fields are non-null once the
   * constructor returns.
   */
  public ProjectWizardDialog(Shell shell)
  {
    super(shell);
    setShellStyle(SWT.SHELL_TRIM | SWT.APPLICATION_MODAL | 
      SWT.RESIZE | SWT.MAX);
    setBlockOnOpen(true);
    
    create();
    Shell s = getShell();
    s.setText(bundle.getString("project.name.path.title"));
  }
  
  private int pathMode = 0;//0 - Workspace, 1 - Select
  
  // Listener, der ausgelöst wird, wenn sich am Namen oder Pfad was ändert
  private ModifyListener modifyListener = new ModifyListener()
  {
    public void modifyText(ModifyEvent e)
    {
      // Im Arbeitsbereich setzt validateInput() den Pfad selbst,
      // diese Änderung löst keine erneute Prüfung aus
      if (pathMode != 0 || e.getSource() != pathText)
      {
        validateInput();  
      }
    }
  };
  
  // Listener für Auswahlbuttons 
  SelectionAdapter selectionAdapter = new SelectionAdapter() 
  {            
    // One handler serves the browse, OK, cancel and create-directory buttons and tells them apart
    // by comparing the event source.
    public void widgetSelected(SelectionEvent event)
    {
      Object s = event.getSource();
   
      if (s == browseButton) 
      {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setFilterPath(pathText.getText());
        // open() returns null when the directory dialog is cancelled, and the current path is then
        // kept.
        String dir = dialog.open();
            
        if (dir != null) 
        {
          // Setting the text fires the modify listener, which revalidates because browsing is only
          // possible in select mode.
          pathText.setText(dir); 
        }
      }
      else if (s == cancelButton)
      {
        close();
      }
      else if (s == okButton) 
      {
        // The flag must be set before close(), because close decides between OK and CANCEL from
        // it.
        confirmed = true;
        close();
      }
      else if (s == createDirButton)
      {
        String absolutePath = pathText.getText();
        File file = new File(absolutePath);
        
        // mkdirs also returns false when it creates nothing; in that case the error is shown and
        // the button is hidden.
        if (!file.mkdirs())
        {
          showMessage(bundle.getString("dialog.project.wizard.start.error.path"));
          createDirButton.setVisible(false);
        }
        else
        {
          // Writing the absolute path back fires revalidation, which now finds an existing
          // directory and hides this button again.
          pathText.setText(file.getAbsolutePath()); 
        }
        
      }
    } 
  };

  /**
   * Builds a two-column text panel above a right-aligned row holding OK and cancel. The path
   * controls start disabled because workspace mode is the initial mode.
   */
  public Control createContents(Composite parent)
  {
    Composite content = parent;
    // Panel enthält alles
    GridLayout gl = new GridLayout(1, false);
    content.setLayout(gl);
    
    Composite textPanel = new Composite(content, SWT.NONE);
    textPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
    GridLayout layout = new GridLayout(2, false);
    textPanel.setLayout(layout);
    
    Composite buttonPanel = new Composite(content, SWT.FLAT);
    buttonPanel.setLayoutData(new GridData(
        GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
    buttonPanel.setLayout(new GridLayout(2, true));
        
    messageLabel = new CLabel(textPanel, SWT.NONE);
    GridData messageLabelLD = 
      new GridData(GridData.FILL_HORIZONTAL);
    messageLabelLD.horizontalSpan = 2;
    messageLabel.setLayoutData(messageLabelLD);

    Label nameLabel = new Label(textPanel, SWT.NONE); 
    GridData gdNameL = new GridData();
    gdNameL.verticalIndent = 6;
    nameLabel.setLayoutData(gdNameL); 
    nameLabel.setText(bundle.getString("project.name"));
    
    nameText = new Text(textPanel, SWT.SINGLE | SWT.BORDER); 
    GridData gr = new GridData(GridData.FILL_HORIZONTAL);
    gr.verticalIndent = 6;
    nameText.setLayoutData(gr);
    
    final ModifyListener modifyListener = this.modifyListener;
    // The same listener instance is attached to both text fields, which is why modifyText checks
    // whether the source is pathText.
    nameText.addModifyListener(modifyListener);
         
    Group pathPanel = new Group(textPanel, SWT.SHADOW_IN);
    pathPanel.setText(bundle.getString("project.path"));
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    gd.horizontalIndent = 12;
    pathPanel.setLayoutData(gd);
    GridLayout gla = new GridLayout(1, true);
    gla.marginHeight= 6;
    gla.marginWidth = 12;
    pathPanel.setLayout(gla);
    
    //RadioButton für Arbeitsbereich
    
    Button workspaceRadioButton = new Button(pathPanel, SWT.RADIO);
    workspaceRadioButton.setText(
        bundle.getString("dialog.project.wizard.create.in.workspace"));
    // Preselected to match the initial pathMode of 0.
    workspaceRadioButton.setSelection(true);
    
    
    //RadioButton für auswählen
    final Button selectRadioButton = new Button(pathPanel, SWT.RADIO);
    selectRadioButton.setText(
        bundle.getString("dialog.project.wizard.create.in.dir"));
    
    //Eine Composite für Pfad und browse
    final Composite pathChildComposite = new Composite(pathPanel, SWT.NONE);
    pathChildComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    FormLayout compositeLayout = new FormLayout();
    compositeLayout.marginHeight = 6;
    compositeLayout.marginWidth = 12;
    pathChildComposite.setLayout(compositeLayout);
     
    pathText = new Text(pathChildComposite, SWT.SINGLE | SWT.BORDER);
    pathText.addModifyListener(modifyListener);
        
    browseButton = new Button(pathChildComposite, SWT.PUSH);
    browseButton.setText("...");
    browseButton.addSelectionListener(selectionAdapter); 
    // This image belongs to the create-directory button and is disposed when that button is
    // disposed, not in close.
    final Image createDirImage = imageLoader.getImage("create_directory.gif");
    FormData fd0 = new FormData( );
    fd0.top = new FormAttachment( 0, 0 );
    fd0.right = new FormAttachment( 100, 0 );
    fd0.bottom = new FormAttachment( pathText, 0, SWT.BOTTOM );
    browseButton.setLayoutData( fd0 );
    
    FormData fd1 = new FormData( );
    fd1.left = new FormAttachment( 0, 0 );
    fd1.top = new FormAttachment( 0, 0 );
    // pathText stretches from the left edge up to the browse button, which is pinned to the right
    // edge.
    fd1.right = new FormAttachment( browseButton, 0, SWT.DEFAULT );
    pathText.setLayoutData( fd1 );
    
    createDirButton = new CButton(pathChildComposite, SWT.PUSH);
    createDirButton.setText(bundle.getString("create.dir"));         
    createDirButton.setImage(createDirImage);
    createDirButton.addSelectionListener(selectionAdapter);
    createDirButton.addDisposeListener(new DisposeListener() 
    { 
      public void widgetDisposed(DisposeEvent e) 
      { 
        if (createDirImage != null)
        {
          createDirImage.dispose(); 
        }
      } 
    });    
    
    FormData fd2 = new FormData( );
    // Places the create-directory button 6 pixels below pathText, right-aligned with it.
    fd2.top = new FormAttachment( pathText, 6 );
    fd2.right = new FormAttachment( pathText, 0, SWT.RIGHT );
    createDirButton.setLayoutData( fd2 );
    
//  INITIALISIERUNG
    
    createDirButton.setVisible(false);
    // Disables the path field, browse and create buttons together, since workspace mode computes
    // the path itself.
    setEnabledRecursive(pathChildComposite, false);
    
//  LISTENER

    workspaceRadioButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        pathMode = 0;
        setEnabledRecursive(pathChildComposite, false);    
        validateInput();
      }
    });
    
    final SelectionAdapter sa = this.selectionAdapter;
    selectRadioButton.addSelectionListener(new SelectionAdapter() 
    { 
      public void widgetSelected(SelectionEvent e) 
      { 
        pathMode = 1;
        setEnabledRecursive(pathChildComposite, true);
        validateInput();
      } 
    });

    okButton = new Button(buttonPanel, SWT.PUSH);
    cancelButton = new Button(buttonPanel, SWT.PUSH);
    
    okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
    okButton.setText(bundle.getString("ok"));
    okButton.addSelectionListener(sa); 
    cancelButton.setText(bundle.getString("cancel"));
    cancelButton.addSelectionListener(sa);     

    // Starts with the default prompt and no icon.
    showMessage(null);

   return content;
  }
  
  /**
   * The string literal yields a character class of colon, semicolon, double quote, single quote,
   * acute accent, backtick and slash. So "my:proj" is rejected, while an empty name passes here
   * and is checked in validateInput.
   */
  private boolean validateName(String name)
  {
    String regex = ".*[:;\"'´`\\/]+.*";
    if (name.matches(regex))
    {
      showMessage(bundle.getString("message.invalid.filename"));
      return false;
    }
    return true;
  }
  
  /**
   * Checks run in order and stop at the first failure, which shows a message and disables OK.
   * projectName and projectPath are written only on the two success paths. The null guards cover
   * calls made before the text fields exist.
   */
  private void validateInput()
  {   
    String path = pathText != null ? pathText.getText() : "";
    String name = nameText != null ? nameText.getText().trim() : "";
    
    int pathLength = path.length();
    int nameLength = name.length();
    
    if (!validateName(name))
    {
      okButton.setEnabled(false);
      return;
    }
    
    if (pathMode == 1)//select
    {   
      // When both fields are empty, the path message is shown last and so replaces the name
      // message.
      if (nameLength == 0 || pathLength == 0)
      {
        if (nameLength == 0)
        {
          showMessage(bundle.getString("dialog.project.wizard.start.error.name"));  
        }
        if (pathLength == 0)
        {
          showMessage(bundle.getString("dialog.project.wizard.start.error.path"));  
        }
        okButton.setEnabled(false);
        return;
      }
      
      File file = new File(path);
      
      // A missing directory counts only as a warning and offers the create-directory button, yet
      // OK stays disabled until the directory exists.
      if (!file.exists())
      {
        showWarning(bundle.getString("dialog.project.wizard.path.not.exists"));
        okButton.setEnabled(false);
        createDirButton.setVisible(true);
        return;
      }
      else
      {
        createDirButton.setVisible(false);
        
        if (!file.isDirectory())
        {
          showMessage(bundle.getString("dialog.project.wizard.start.error.path"));
          okButton.setEnabled(false);
          return;
        }
        
        String projectFileSuffix = bundle.getString("filter.project.files");
        // Keeps everything from the last dot to the end of the filter string; the string must
        // contain a dot, or substring(-1) throws.
        projectFileSuffix = projectFileSuffix.substring(projectFileSuffix.lastIndexOf("."));
        file = new File(path, name + projectFileSuffix);
        
        // OK is enabled only when the directory holds no project file with this name yet.
        if (!file.exists())
        {
          showMessage(null);
          okButton.setEnabled(true);
          projectPath = path;
          projectName = name;
          return;
        }
        else
        {
          showMessage(bundle.getString("dialog.project.wizard.start.file.exists"));
          okButton.setEnabled(false);
        }
      }
    }
    else //workspace
    {
      createDirButton.setVisible(false);
      
      if (nameLength == 0)
      {
        showMessage(bundle.getString("dialog.project.wizard.start.error.name"));  
        okButton.setEnabled(false);
        return;
      }
      
      String t = Directories.getPath("velsato/workspace");
      File file = new File(t, name);
      int i = 0;
      
      // If "demo" already exists, "demo_0", "demo_1" and so on are tried until one is free. Only
      // the path carries the suffix, and projectName stays "demo".
      while(file.exists())
      { 
        file = new File(t, name + "_" + i++);
      }
      
      projectPath = file.getAbsolutePath();
      // This setText fires the modify listener, but the workspace-mode guard in modifyText stops
      // it from recursing into validateInput.
      pathText.setText(projectPath);
      projectName = name;
      showMessage(null);
      okButton.setEnabled(true);
    } 
  }
  
  /**
   * Walks the whole widget tree, so controls nested in inner composites are enabled or disabled as
   * well.
   */
  private void setEnabledRecursive(Composite composite, boolean enabled)
  {
    composite.setEnabled(enabled);
    
    Control[] children = composite.getChildren();
    
    for (int i = 0; i < children.length; i++)
    {
      if (children[i] instanceof Composite)
      {
        setEnabledRecursive((Composite) children[i], enabled);
      }
      else
      {
        children[i].setEnabled(enabled);
      }
    }
  }
  
  /**
   * super.create() builds the shell and calls createContents, so nameText and pathText exist by
   * the next lines. When called from the constructor, both result fields are still null and the
   * texts become empty.
   */
  public final void create()
  {
    super.create();
    constrainShellSize();

    nameText.setText(projectName == null ? "" : projectName);
    pathText.setText(projectPath == null ? "" : projectPath);
  }
  
  /**
   * Only when both name and path are known, a clashing project file gets a numbered name: if
   * "demo" plus the suffix exists, "demo (1)" is tried, then "demo (2)". Call setPath first so
   * that this check can run. The text update fires validation.
   */
  public void setName(String name)
  { 
    projectName = name;
    
    int i = 0;
    
    String projectFileSuffix = bundle.getString("filter.project.files");
    projectFileSuffix = projectFileSuffix.substring(projectFileSuffix.lastIndexOf("."));
    
    if (projectName != null && projectPath != null)
    {
      File file = new File(projectPath, projectName + projectFileSuffix);
      
      while(file.exists())
      {
        projectName = name + " (" + ++i +")"; 
        file = new File(projectPath, projectName + projectFileSuffix);
      }
    }
    
    if (nameText != null && !nameText.isDisposed())
    {
      nameText.setText(projectName == null ? "" : projectName);  
    }  
  }
   
  /**
   * The path is stored and shown without any check; validation follows from the text change.
   */
  public void setPath(String path)
  {
    projectPath = path;
    
    if (pathText != null && !pathText.isDisposed())
    {
      pathText.setText(projectPath == null ? "" : projectPath);  
    }
  }
  
  /**
   * Both the cancel button and closing the window arrive here with confirmed false, which gives
   * CANCEL and makes getName and getPath return null.
   */
  public boolean close()
  {
    if (!confirmed)
    {
      setReturnCode(SWT.CANCEL);
      projectName = null;
      projectPath = null;
    }
    else
    {
      setReturnCode(SWT.OK);
    }
    
    errorIcon.dispose();
    warningIcon.dispose();
    
    return super.close();
  }
  
  public String getName()
  {
    return projectName;
  }
  
  public String getPath()
  {
    return projectPath;
  }

  /**
   * Passing null restores the default prompt without an icon, and any non-null text is shown with
   * the error icon.
   */
  public void showMessage(String message)
  {
    if (message != null)
    {
      messageLabel.setImage(errorIcon);
      messageLabel.setText(message); 
    }
    else
    {
      messageLabel.setText(bundle.getString("dialog.project.name.path")); 
      messageLabel.setImage(null);
    }
  }
  
  /**
   * Same as showMessage but with the warning icon, used only for a path that does not exist yet.
   */
  private void showWarning(String message)
  {
    if (message != null)
    {
      messageLabel.setImage(warningIcon);
      messageLabel.setText(message); 
    }
    else
    {
      messageLabel.setText(bundle.getString("dialog.project.name.path")); 
      messageLabel.setImage(null);
    }
  }
}
