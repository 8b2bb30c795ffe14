/*
 * Shows a file system's partitions in a tree, optionally with their archives as child items, and
 * shows the chosen partition's archives in a table with size and attribute flags. select() sets
 * the mode bits, always with bit 1 on. show() then sizes the shell from saved settings, opens it,
 * calls populate() to build the tree and info bar, and runs its own event loop until the shell is
 * disposed. One selection listener serves the tree, the table and both buttons: it updates
 * selectedBank, selectedFile, selectedTreeItem and the OK button, and OK or Cancel sets confirmed
 * and closes the dialog. Images read from streams are cached by name and disposed with the shell,
 * together with the five fixed icons.
 */
package velsato.ide;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import velsato.editor.ValidationException;
import velsato.util.display.ImageStream;
import velsato.util.profile.Profile;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Dialog class presents the DeviceExplorer to the user.
 */

public final class DeviceExplorerDialog extends Window
{
  // The image loader
  public static final ImageLoader imageLoader;
  static
  {
    imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.comm.dialogs");
  }
  
  // The resource bundle object
  public static final ResourceBundle bundle;
  static
  {
    bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs");
  }
  // The selected item
  private ProjectSession selectedBank;
  private ProjectSource selectedFile;
  /**
   * The last accepted tree item; the listener puts the selection back on it when the user clicks
   * the root item, which holds no data.
   */
  private TreeItem selectedTreeItem;

  // The text instruction
  private String instruction;

  // Other settings
  private boolean confirmed = false;
  private Button okButton;
  private Button cancelButton;
  private Tree deviceTree;
  private Table fileTable;
  private TableColumn nameColumn, sizeColumn, attributesColumn;
  private CLabel messageLabel, deviceLabel, spaceLabel, typeLabel;
  // settings
  private IProperties settings;
  // feature set: 1 = bank selection, 2 = archive selection, 4 = writable banks only, 8 = supported banks only
  private int mode = 0x1;
  // the images
  private final Image chipImage = imageLoader.getImage("chip.gif", 16, 16);
  private final Image lockedImage = imageLoader.getImage("chip_locked.gif", 16, 16);
  private final Image archiveImage = imageLoader.getImage("archive.gif", 16, 16);
  private final Image binaryImage = imageLoader.getImage("binary.gif");
  private final Image errorImage = imageLoader.getImage("error_icon.gif");
  // the composites
  private Composite tableComposite;
  // the owner mapping
  private java.util.HashMap fileOwners = new java.util.HashMap();

  // the image cache
  private java.util.HashMap imageCache = new java.util.HashMap();
  /**
   * Holds the space, device and type labels; it stays hidden until populate() has filled them.
   */
  private Composite infoComposite;

  /**
   * create() runs here so that the widgets built by createContents exist before select() is
   * called. Blocking is off because show() runs its own dispatch loop. Both listeners allow
   * settings to be null.
   */
  public DeviceExplorerDialog(final Shell shell, IProperties settings)
  {
    super(shell);
    this.settings = settings;
    setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    setBlockOnOpen(false);
    create();
    final Shell dialogShell = getShell();
    // Listen to resize events
    dialogShell.addControlListener(new ControlAdapter()
    {
      // Each resize stores the current shell size, so show() can restore it the next time the
      // dialog opens; nothing is stored when settings is null.
      public final void controlResized(final ControlEvent event)
      {
        int width = dialogShell.getSize().x;
        int height = dialogShell.getSize().y;
        if (settings != null)
        {
          settings.putInt("deviceexplorer.width", width);
          settings.putInt("deviceexplorer.height", height);
        }
      }
    });
    // listen to dispose events
    dialogShell.addDisposeListener(new DisposeListener()
    {
      // Disposes the fixed icons and every cached stream image that is not yet disposed, so all of
      // them are released together with the shell.
      public final void widgetDisposed(DisposeEvent event)
      {
        if (getChipImage()!=null)
          getChipImage().dispose();
        if (getLockedImage()!=null)
          getLockedImage().dispose();
        if (getArchiveImage()!=null)
          getArchiveImage().dispose();
        if (getBinaryImage()!=null)
          getBinaryImage().dispose();
        if (errorImage!=null)
          errorImage.dispose();
        // get rid of the image cache
        Iterator it=getImageCache().values().iterator();
        while(it.hasNext())
        {
          Image image=(Image)it.next();
          if ((image!=null)&&(!image.isDisposed()))
            image.dispose();
        }  
      }
    });
  }

  /**
   * Stacks the parts with a FormLayout: the message label at the top, then the sash form (tree on
   * the left, table on the right), then the info bar, with the right-aligned button row at the
   * bottom. The sash form's bottom is attached to the info bar, and the info bar's bottom to the
   * button row.
   */
  public final Control createContents(Composite contents)
  {
    contents.setLayout(new FillLayout());
    Composite composite = new Composite(contents, SWT.NULL);
    FormLayout formLayout = new FormLayout();
    formLayout.marginWidth = 3;
    formLayout.marginHeight = 6;
    composite.setLayout(formLayout);
    // message label
    messageLabel = new CLabel(composite, SWT.SHADOW_NONE);
    FormData labelFormData = new FormData();
    labelFormData.left = new FormAttachment(0, 0);
    labelFormData.top = new FormAttachment(0, 0);
    labelFormData.right = new FormAttachment(100, 0);
    messageLabel.setLayoutData(labelFormData);
    // the sash form
    SashForm sashForm = new SashForm(composite, SWT.HORIZONTAL);
    // information bar
    infoComposite = new Composite(composite, SWT.FLAT);
    infoComposite.setVisible(false);
    GridLayout infoCompositeLayout = new GridLayout(3, false);
    infoCompositeLayout.horizontalSpacing = 0;
    infoCompositeLayout.verticalSpacing = 0;
    infoCompositeLayout.marginBottom = 0;
    infoCompositeLayout.marginHeight = 0;
    infoCompositeLayout.marginLeft = 0;
    infoCompositeLayout.marginRight = 0;
    infoCompositeLayout.marginTop = 0;
    infoCompositeLayout.marginWidth = 0;
    infoComposite.setLayout(infoCompositeLayout);

    spaceLabel = new CLabel(infoComposite, SWT.BORDER);
    // The space label takes the spare width, while the device and type labels keep their preferred
    // width.
    GridData spaceLabelData = new GridData(GridData.FILL_BOTH);
    spaceLabel.setLayoutData(spaceLabelData);
    deviceLabel = new CLabel(infoComposite, SWT.BORDER);
    GridData deviceLabelData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
    deviceLabel.setLayoutData(deviceLabelData);
    typeLabel = new CLabel(infoComposite, SWT.BORDER);
    GridData typeLabelData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
    typeLabel.setLayoutData(typeLabelData);

    // the button composite
    Composite buttonComposite = new Composite(composite, SWT.FLAT);
    GridLayout gridLayout = new GridLayout(2, true);
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    buttonComposite.setLayout(gridLayout);
    // Layout the sash form
    FormData sashFormData = new FormData();
    sashFormData.left = new FormAttachment(0, 0);
    sashFormData.top = new FormAttachment(messageLabel, 6);
    // The -2 offset leaves a 2 pixel gap between the bottom of the sash form and the top of the
    // info bar.
    sashFormData.bottom = new FormAttachment(infoComposite, -2);
    sashFormData.right = new FormAttachment(100, 0);
    sashForm.setLayoutData(sashFormData);
    // layout the info-bar
    FormData infoCompositeData = new FormData();
    infoCompositeData.left = new FormAttachment(0, 0);
    infoCompositeData.bottom = new FormAttachment(buttonComposite, -6);
    infoCompositeData.right = new FormAttachment(100, 0);
    infoComposite.setLayoutData(infoCompositeData);
    // Layout the button composite
    FormData buttonCompositeData = new FormData();
    buttonCompositeData.right = new FormAttachment(100, 0);
    buttonCompositeData.bottom = new FormAttachment(100, 0);
    buttonComposite.setLayoutData(buttonCompositeData);
    // The tree composite
    Composite treeComposite = new Composite(sashForm, SWT.NULL);
    // Saves the sash weights whenever the tree side changes size, for example when the sash is
    // dragged.
    treeComposite.addControlListener(new ControlAdapter()
    {
      public final void controlResized(final ControlEvent e)
      {
        if (getSettings() != null)
        {
          // The array has two entries because the sash form has two child composites, the tree
          // side and the table side.
          int[] w = sashForm.getWeights();
          getSettings().putInt("deviceexplorer.weight1", w[0]);
          getSettings().putInt("deviceexplorer.weight2", w[1]);
        }
      }
    });
    FormLayout formLayout2 = new FormLayout();
    formLayout2.marginWidth = 0;
    formLayout2.marginHeight = 0;
    treeComposite.setLayout(formLayout2);
    // tree
    deviceTree = new Tree(treeComposite, SWT.SINGLE | SWT.BORDER);
    FormData treeFormData = new FormData();
    treeFormData.left = new FormAttachment(0, 0);
    treeFormData.top = new FormAttachment(0, 0);
    treeFormData.right = new FormAttachment(100, 0);
    treeFormData.bottom = new FormAttachment(100, 0);
    deviceTree.setLayoutData(treeFormData);
    // the table composite
    tableComposite = new Composite(sashForm, SWT.BORDER);
    FormLayout formLayout3 = new FormLayout();
    formLayout3.marginWidth = 0;
    formLayout3.marginHeight = 0;
    tableComposite.setLayout(formLayout3);
    // file table
    fileTable = new Table(tableComposite, SWT.FULL_SELECTION);
    // Create the name column
    nameColumn = new TableColumn(fileTable, SWT.LEFT);
    nameColumn.setText(bundle.getString("name"));
    // Create the size column
    sizeColumn = new TableColumn(fileTable, SWT.RIGHT);
    sizeColumn.setText(bundle.getString("size"));
    // Create the attribute column
    attributesColumn = new TableColumn(fileTable, SWT.LEFT);
    attributesColumn.setText(bundle.getString("attributes"));
    fileTable.setHeaderVisible(true);
    // Layout the file table
    FormData tableFormData = new FormData();
    tableFormData.left = new FormAttachment(0, 0);
    tableFormData.top = new FormAttachment(0, 0);
    tableFormData.right = new FormAttachment(100, 0);
    tableFormData.bottom = new FormAttachment(100, 0);
    fileTable.setLayoutData(tableFormData);
    // listen to selection events
    SelectionAdapter listener = new SelectionAdapter()
    {
      // A single listener handles all four sources; it tells them apart by reference and returns
      // after handling each one.
      public final void widgetSelected(final SelectionEvent event)
      {
        Object source = event.getSource();
        // the Button
        if (source == getCancelButton())
        {
          confirmed = false;
          DeviceExplorerDialog.this.close();
          return;
        }
        if (source == getOkButton())
        {
          confirmed = true;
          DeviceExplorerDialog.this.close();
          return;
        }
        if (source == getDeviceTree())
        {
          TreeItem[] selection = getDeviceTree().getSelection();
          if (selection.length > 0)
          {
            // check the data item
            Object data = selection[0].getData();
            // In the tree built by populate(), only the root item has no data. Clicking it
            // restores the previous selection, or, if there was none, clears the selection and
            // disables OK.
            if (data == null)
            {
              // restore the selection
              if (getSelectedTreeItem() != null)
              {
                getDeviceTree().setSelection(new TreeItem[] { getSelectedTreeItem() });
                return;
              }
              getDeviceTree().deselectAll();
              getOkButton().setEnabled(false);
              setMessage(getInstruction(), false);
              return;
            }
            else if (data instanceof ProjectSession)
            {
              ProjectSession dataBank = (ProjectSession) data;
              boolean isWriteable = dataBank.isWritable(); 
              boolean isSupported = dataBank.isReadable(); 
              // Mode 4 accepts writable banks only; mode 8, or any mode without 4, supported ones only.
              boolean writableOnly = (getMode() & 4) == 4;
              boolean supportedOnly = (getMode() & 8) == 8 || !writableOnly;
              // Example: mode 5 (1|4) makes writableOnly true and supportedOnly false, so a secure
              // or read-only bank is rejected even if it is readable; mode 1 makes supportedOnly
              // true, so only an unreadable bank is rejected.
              if ((writableOnly && (!isWriteable || dataBank.isSecure())) || (supportedOnly && !isSupported))
              {
                // A rejected bank is still recorded as selected and its files are still listed;
                // only the OK button stays disabled.
                getOkButton().setEnabled(false);
                setMessage(getInstruction(), false);
                setSelectedBank(dataBank);
                setSelectedTreeItem(selection[0]);
              }  
              else
              {
                setSelectedBank(dataBank);
                setSelectedTreeItem(selection[0]);
                // An accepted bank enables OK only in bank-selection mode; select() always sets
                // bit 1, so this holds for every dialog opened through select().
                boolean enabled = (getMode() & 1) == 1;
                if (!enabled)
                  setMessage(getInstruction(), false);
                getOkButton().setEnabled(enabled);
              }  
              showFiles(getSelectedBank());
              return;
            }
            else if (data instanceof ProjectSource)
            {
              // Archive items exist only when populate() ran with mode bit 2 set, and OK is
              // enabled for them only under that same bit.
              setSelectedFile((ProjectSource) data);
              setSelectedTreeItem(selection[0]);
              // An archive item's parent item always holds its ProjectSession, because populate() nests
              // archive items under bank items.
              setSelectedBank((ProjectSession)getSelectedTreeItem().getParentItem().getData());
              getOkButton().setEnabled((getMode() & 2) == 2);
            }
          }
          return;
        }
        if (source == getFileTable())
        {
          // In bank-selection mode the table is for display only, so any row selection is cleared
          // at once.
          if ((getMode() & 1) == 1)
          {
            // if in select target-bank mode, this is void!
            getFileTable().deselectAll();
            return;
          }
          TableItem[] selection = getFileTable().getSelection();
          if (((getMode() & 2) == 2)&&(selection.length > 0))
          {
            Object data = selection[0].getData();
            if (data instanceof ProjectSource)
            {
              setSelectedFile((ProjectSource) data);
              setMessage(null, false);
              // select corresponding item in device tree
              setSelectedTreeItem(findItem(null, getSelectedFile()));
              getDeviceTree().setSelection(new TreeItem[] { getSelectedTreeItem() });
              setSelectedBank((ProjectSession)((TreeItem)getSelectedTreeItem().getParentItem()).getData());
              getOkButton().setEnabled(true);
            }
          }
          return;
        }
      }
    };
    getDeviceTree().addSelectionListener(listener);
    getFileTable().addSelectionListener(listener);
    // the buttons
    okButton = new Button(buttonComposite, SWT.PUSH);
    cancelButton = new Button(buttonComposite, SWT.PUSH);
    okButton.setText(bundle.getString("ok"));
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    okButton.setLayoutData(gridData);
    okButton.addSelectionListener(listener);
    cancelButton.setText(bundle.getString("cancel"));
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    cancelButton.setLayoutData(gridData);
    cancelButton.addSelectionListener(listener);
    okButton.setEnabled(false);
    // Both buttons start disabled; populate() enables Cancel, and enables OK as well once it has
    // picked a bank.
    cancelButton.setEnabled(false);
    // initialize sashformweights
    sashForm.setWeights(new int[] { 33, 67 });
    return composite;
  }

  /**
   * Returns only after the shell is disposed, because show() runs the event loop. The result is
   * the bank selected when OK closed the dialog, or null after Cancel. When no partition matches,
   * populate() sets confirmed itself, so the result is the earlier selectedBank, which is null on
   * a new dialog.
   */
  public final ProjectSession select(FileSystem fileSystem, List deviceFilters, String name, int mode)
  {
    // set the feature set
    this.mode = mode | 1;
    // Show the dialog
    show(fileSystem, deviceFilters, name);
    // Check if the dialog was confirmed
    if (confirmed)
      return selectedBank;
    else
      return null;
  }

  /**
   * Shows only the text before the first newline, so "Read failed\ndetails" shows "Read failed".
   * msg needs at least one character other than a newline, because nextToken throws
   * NoSuchElementException when there are no tokens. A null msg clears both the text and the icon.
   */
  private void setMessage(String msg, boolean error)
  {
    if (msg != null)
    {
      String text = new StringTokenizer(msg, "\n").nextToken();
      messageLabel.setText(text);
      messageLabel.setImage(error ? errorImage : null);
    }
    else
    {
      messageLabel.setText("");
      messageLabel.setImage(null);
    }
  }

  /**
   * Caches by stream name, so a later stream with the same name reuses the first image. Returns
   * null for a null stream or when the loader returns null; a null image is not cached, so the
   * load is tried again on the next call.
   */
  private Image loadImage(ImageStream imageStream)
  {
    Image image = null;
    if (imageStream != null)
    {
      image = (Image) imageCache.get(imageStream.getName());
      if (image == null)
      {
        image = imageLoader.getImage(imageStream, 16, 16);
        if (image != null)
          imageCache.put(imageStream.getName(), image);
      }
    }
    return image;
  }

  /**
   * When the filters match no partitions, marks the dialog confirmed, disposes the shell and
   * returns false, so show() skips its loop. Otherwise it rebuilds the tree under one root item
   * named after the provider's profile, adds one item per partition, picks the initial bank, fills
   * the info bar, and enables the tree and Cancel.
   */
  private boolean populate(FileSystem fileSystem, List deviceFilters, String name)
  {
    // retrieve partitions    
    List partitions = fileSystem.getPartitions(deviceFilters);
    // A null list is treated the same as an empty one.
    if ((partitions != null ? partitions.size() : 0)==0)
    {
      confirmed=true;
      getShell().setCursor(null);
      getShell().dispose();
      return false;
    }  
    // set busy cursor
    getShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
    // reset tables
    fileTable.removeAll();
    deviceTree.removeAll();
    // Create the partition-tree-item
    TreeItem root = new TreeItem(deviceTree, SWT.SINGLE);
    Profile profile = fileSystem.getProvider().getProfile();
    root.setText(profile.getName());
    // A failure while setting the root's icon or colour is ignored, so the rest of the tree is
    // still built.
    try
    {
      root.setImage(loadImage(profile.getIcon()));  
      root.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
    }
    catch (Exception e)
    {
    }
    // initialize the selected bankItem
    TreeItem selectedBankItem = null;
    // Only the last read failure is kept; after the loop it replaces the instruction as an error
    // message.
    String readError = null;
    // iterate the partitions
    for (Iterator it = partitions.iterator(); it.hasNext();)
    {
      // retrieve the partition
      ProjectSession partition = (ProjectSession) it.next();
      String partitionName = partition.getName();
      // create a tree item
      TreeItem bankItem = new TreeItem(root, SWT.SINGLE);
      // should archives be listed
      if ((getMode() & 2) == 2)
      {
        try
        {
          List files = partition.getChildren();
          for (int i = 0; (files != null) && (i < files.size()); i++)
          {
            ProjectSource file = (ProjectSource) files.get(i);
            // Maps each archive to the partition it was read from.
            fileOwners.put(file, partition);
            TreeItem childItem = new TreeItem(bankItem, SWT.NULL);
            childItem.setData(file);
            childItem.setImage(archiveImage);
            childItem.setText(file.getName());
          }
          bankItem.setExpanded(true);
        }
        catch (IOException ioex)
        {
          // When a read fails, the bank keeps whatever archive children were added before the
          // failure.
          readError = ioex.toString();
        }
        catch (AbstractProjectException | ValidationException ex)
        {
          readError = ex.toString();
        }
      }
      // set data
      bankItem.setData(partition);
      // check if this is locked
      boolean locked = false;
      // check if the partition is writeable
      if ((getMode() & 4) == 4)
      {
        if (partition.isSecure())
        {
          // The suffix becomes part of the displayed text, which is also the text compared against
          // name below.
          partitionName += " (" + bundle.getString("dialog.target.system") + ")";
          bankItem.setImage(lockedImage);
          locked = true;
        }
        else if (!partition.isWritable())
        {
          bankItem.setImage(lockedImage);
          locked = true;
        }
        else
          bankItem.setImage(chipImage);
      }
      else
      {
        // check if the partition is supported
        if (!partition.isReadable())
        {
          bankItem.setImage(lockedImage);
          locked = true;
        }
        else
          bankItem.setImage(chipImage);
      }
      bankItem.setText(partitionName);
      // check if this is the selected bank
      if ((!locked) && ((((name == null) && (selectedBankItem == null)) || partitionName
          .equals(name))))
      {
        selectedBankItem = bankItem;
        selectedBank = partition;
      }
    }
    // get the device request
    DeviceRequest request = fileSystem.getProvider().getRequest();
    deviceLabel.setText(request.getDisplayName());
    // set the image
    Image img = loadImage(request.getPort().getImageStream());
    if (img != null)
      deviceLabel.setImage(img);
    // show the device type
    DeviceDriver driver = request.getPort().getStatus();
    // The driver name is used as a resource key, so each driver name needs an entry in the bundle.
    typeLabel.setText(bundle.getString(driver.getName()));
    img = loadImage(driver.getImageStream());
    if (img != null)
      typeLabel.setImage(img);
    // select the appointed item

    if (selectedBankItem != null)
    {
      deviceTree.setSelection(new TreeItem[] { selectedBankItem });
      selectedTreeItem = selectedBankItem;
      fillFileTable((ProjectSession) selectedBankItem.getData());
      // enable the ok button
      getOkButton().setEnabled((getMode() & 1) == 1);
    }
    else
    {
      // With no bank chosen the table stays empty (it was cleared above), the space label is blank
      // and OK stays off.
      spaceLabel.setText("");
      selectedTreeItem = null;
      okButton.setEnabled(false);
    }
    // show the info components
    infoComposite.layout(true);
    infoComposite.setVisible(true);
    // set the instruction
    if ((getMode() & 1) == 1)
      instruction = bundle.getString("dialog.target.instruction");
    else
      instruction = bundle.getString("dialog.archive.instruction");
    // The label shows the full instruction here; the listener later shows it again through
    // setMessage, which keeps only its first line.
    messageLabel.setText(instruction);
    if (readError != null)
      setMessage(readError, true);
    // enable other stuff
    deviceTree.setEnabled(true);
    cancelButton.setEnabled(true);
    // restore cursor
    getShell().setCursor(null);
    deviceTree.forceFocus();
    // adjust the table column size
    resizeColumns();
    return true;
  }

  /**
   * Starts from the width of the header text plus four spaces, then takes the largest measured
   * width of any row in that column.
   */
  private int computeColumnWidth(TableColumn column)
  {
    GC gc = new GC(fileTable);
    String txt = column.getText();
    int width = gc.stringExtent(txt + "    ").x;
    // a virtual table is measured by its header only
    if ((fileTable.getStyle() & SWT.VIRTUAL) != 0)
    {
      gc.dispose();
      return width;
    }
    int columnIndex = fileTable.indexOf(column);
    for (int i = 0; i < fileTable.getItemCount(); i++)
    {
      TableItem item = fileTable.getItem(i);
      if (item != null)
        width = Math.max(width, measureItemWidth(item, columnIndex, gc));
    }
    gc.dispose();
    return width;
  }

  /**
   * Measure the width of a table item
   * 
   * @param item
   *          the table item
   * @param i
   *          the column index
   * @param gc
   *          the graphics context
   * @return the width of the item
   */
  private static int measureItemWidth(TableItem item, int i, GC gc)
  {
    // For column 0 the platform's item bounds are used when they report a width. Otherwise the
    // width is the image width plus 2 plus the padded text width; for example, a 16 pixel icon
    // with text measuring 40 pixels gives 58.
    Rectangle r = item.getBounds(i);
    if (i == 0)
      if (r.width != -1)
        return r.width;
    int w = 0;
    Image img = item.getImage(i);
    String txt = item.getText(i);
    if (img != null)
      w = w + img.getBounds().width + 2;
    if (txt != null && txt.length() > 0)
      w = w + gc.stringExtent(txt + "    ").x;
    return w;
  }

  /**
   * Adjusts the columns of the file table
   */
  private void resizeColumns()
  {
    // calculate the attributes width
    int attributesWidth = computeColumnWidth(attributesColumn);
    // calculate the file size width
    int fileSizeWidth = computeColumnWidth(sizeColumn);
    // calculate the name width
    int nameWidth = fileTable.getClientArea().width - attributesWidth - fileSizeWidth - 2
        * fileTable.getBorderWidth();
    // adjust column width
    nameColumn.setWidth(nameWidth);
    sizeColumn.setWidth(fileSizeWidth);
    attributesColumn.setWidth(attributesWidth);
  }

  /**
   * Clears the table; for a non-null partition, shows its free space and lists each archive, a
   * grey placeholder row when it has none, or an error row when reading fails. A null partition
   * leaves the table empty and the space label unchanged. The columns are resized in every case.
   */
  private void fillFileTable(ProjectSession partition)
  {
    fileTable.removeAll();
    if (partition != null)
    {
      spaceLabel.setText(bundle.getString("available.space") + ": " + partition.getFreeSpace() + " "
          + bundle.getString("bytes"));
      try
      {
        Iterator it = partition.getChildren().iterator();
        if (!it.hasNext())
        {
          TableItem item = new TableItem(fileTable, SWT.NULL);
          item.setText(0, bundle.getString("message.bank.is.empty"));
          item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        }
        else
        {
          while (it.hasNext())
          {
            ProjectSource file = (ProjectSource) it.next();
            TableItem item = new TableItem(fileTable, SWT.NULL);
            item.setData(file);
            item.setImage(0, archiveImage);
            item.setText(0, file.getName());
            // The size cell is built from getVersion() followed by the localized unit for bytes.
            item.setText(1, file.getVersion() + " " + bundle.getString("bytes"));
            // Three characters, each a letter or '-'; for example, visible and modified but not
            // selected gives "r-s".
            item.setText(2, (file.getMetadata().getVisible() ? "r" : "-")
                + (file.getMetadata().getSelected() ? "w" : "-")
                + (file.getMetadata().getModified() ? "s" : "-"));
          }
          // resizeColumns() runs afterwards and sets the final width of this column.
          attributesColumn.pack();
        }
      }
      catch (IOException ioex)
      {
        TableItem item = new TableItem(fileTable, SWT.NULL);
        item.setImage(0, errorImage);
        item.setText(0, ioex.toString());
      }
      catch (AbstractProjectException | ValidationException ex2)
      {
        TableItem item = new TableItem(fileTable, SWT.NULL);
        item.setImage(0, errorImage);
        item.setText(0, ex2.toString());
      }
    }
    resizeColumns();
  }

  /**
   * Uses the saved size (400x300 by default) but never less than the shell's preferred size, and
   * places the shell with getInitialLocation. Without settings the shell keeps the size create()
   * gave it. It then opens the shell, populates it and dispatches events until the shell is
   * disposed.
   */
  private void show(FileSystem fileSystem, List deviceFilters, String name)
  {
    messageLabel.setText(bundle.getString("dialog.target.reading"));
    // Check if this is for dnl-bank selection
    if ((getMode() & 1) == 1)
      getShell().setText(bundle.getString("dialog.target.title"));
    else
      getShell().setText(bundle.getString("dialog.archive.title"));
    final Shell dialog = getShell();
    // update the layout
    if (settings != null)
    {
      Point p = new Point(settings.getInt("deviceexplorer.width", 400), settings.getInt(
          "deviceexplorer.height", 300));
      Point minSize = dialog.computeSize(-1, -1);
      p.x = Math.max(p.x, minSize.x);
      // Example: a saved size of 300x200 with a preferred size of 350x250 gives 350x250.
      p.y = Math.max(p.y, minSize.y);
      dialog.setSize(p);
      dialog.setLocation(getInitialLocation(p));
    }
    // Open the dialog
    open();
    // set busy cursor
    dialog.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
    // populate list
    if (!populate(fileSystem, deviceFilters, name))
      return;
    // adjust column size
    resizeColumns();
    // reset mouse pointer
    dialog.setCursor(null);
    // Takes focus away from the tree, which populate() focused, and gives it to OK.
    okButton.setFocus();
    // process pending events...
    Display displ = Display.getDefault();
    // Because blocking on open is off, this loop is what keeps show(), and so select(), waiting
    // until OK, Cancel or closing the window disposes the shell.
    while (!dialog.isDisposed())
    {
      if (!displ.readAndDispatch())
        displ.sleep();
    }
  }

  /**
   * Depth-first search that compares data by reference; a null node starts at the top-level items.
   * Returns the first match, or null when no item holds data.
   */
  private TreeItem findItem(TreeItem node, Object data)
  {
    // Handle the top node
    TreeItem root;
    if (node == null)
      root = null;
    else
      root = node;
    // Get all sub-items
    TreeItem children[] = (root == null ? deviceTree.getItems() : root.getItems());
    // Iterate the children
    for (int i = 0; i < children.length; i++)
    {
      if (children[i].getData() == data)
        return children[i];
      // Recursive call
      final TreeItem child = findItem(children[i], data);
      if (child != null)
        return child;
    }
    return null;
  }


  private Image getChipImage()
  {
    return this.chipImage;
  }

  private Image getLockedImage()
  {
    return this.lockedImage;
  }

  private Image getArchiveImage()
  {
    return this.archiveImage;
  }

  private Image getBinaryImage()
  {
    return this.binaryImage;
  }

  private java.util.HashMap getImageCache()
  {
    return this.imageCache;
  }

  private IProperties getSettings()
  {
    return this.settings;
  }

  private Button getCancelButton()
  {
    return this.cancelButton;
  }

  private Button getOkButton()
  {
    return this.okButton;
  }

  private Tree getDeviceTree()
  {
    return this.deviceTree;
  }

  private TreeItem getSelectedTreeItem()
  {
    return this.selectedTreeItem;
  }

  private String getInstruction()
  {
    return this.instruction;
  }

  private int getMode()
  {
    return this.mode;
  }

  private ProjectSession setSelectedBank(ProjectSession param)
  {
    this.selectedBank = param;
    return param;
  }

  private TreeItem setSelectedTreeItem(TreeItem param)
  {
    this.selectedTreeItem = param;
    return param;
  }

  private ProjectSession getSelectedBank()
  {
    return this.selectedBank;
  }

  private void showFiles(ProjectSession partition)
  {
    fillFileTable(partition);
  }

  private ProjectSource setSelectedFile(ProjectSource param)
  {
    this.selectedFile = param;
    return param;
  }

  private Table getFileTable()
  {
    return this.fileTable;
  }

  private ProjectSource getSelectedFile()
  {
    return this.selectedFile;
  }
}
