package velsato.ide;

import java.util.Collection;
import java.util.HashMap;

import velsato.framework.widgets.CButton;
import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;

/**
 * The port panel is the abstract super class for the implementations of the
 * panels which are relevant for the port selection.<br>
 * Special follow operations needed by certain protocols may be defined by the subclass
 * itself.<br>
 * The only two requirements implementation needs to fulfill are:
 * <ul>
 *   <li>Implementation of {@link #getDriver()} which returns the relevant driver
 *       link to this port panel.</li>
 *   <li>Call of method {@link #portSelected(TargetDevice)} when a port changes the selection
 *       state in the GUI.</li>
 * </ul>
 */
public abstract class PortPanel extends Composite {
  private static final ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle( "velsato.ide.comm.dialogs"); //$NON-NLS-1$
  private static final ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader( "velsato.ide.comm.dialogs"); //$NON-NLS-1$
  /** Reference to the dialog which contains this panel */
  public PortSelectionDialog m_parentDialog;
  /** Button for starting the diagnostics */
  public Button diagnosticsButton;
  /** Button for searching devices */
  public Button searchDevicesButton;

  /** Icon ID for doctor icon */
  public static final String IMAGE_DOCTOR = "DOC_IMG"; //$NON-NLS-1$

  /** Icon ID for device search icon */
  public static final String IMAGE_SEARCH = "SEARCH_IMG"; //$NON-NLS-1$

  /** map of icons associated with this class */
  public HashMap m_iconCache = new HashMap();

  /**
   * Constructor for {@link PortPanel}.
   *
   * @param parent The reference to the dialog which will contain this port panel
   * @param parentComposite The parent composite of this port panel
   * @param style The requested SWT style for this port panel as defined by
   *        {@link Composite}
   */
  public PortPanel(PortSelectionDialog parent, Composite parentComposite, int style) {
    super(parentComposite, style);
    m_parentDialog = parent;

    // Cached icons are native SWT images that the garbage collector does not free, so every one is
    // disposed here together with the panel.
    this.addDisposeListener(new DisposeListener(){
      public final void widgetDisposed(DisposeEvent e) {
        // Iterates over a snapshot of the cache values, so changes to the map while disposing
        // cannot break the loop.
        Object[] icons = m_iconCache.values().toArray();
        for(int i=0;i<icons.length;i++) {
          Image img = (Image)icons[i];
          // The cache can hold null, because loadIcon stores whatever the loader returned. The
          // isDisposed check skips images already disposed elsewhere.
          if(null!=img && !img.isDisposed()) {
            img.dispose();
          }
        }
      }});
  }

  /**
   * Implementations of this abstract method will be called when initialization
   * of the port panel takes place.
   *
   * @param devicesChanged <code>true</code> if List of devices has changed
   */
  public abstract void doInit(boolean devicesChanged);

  /**
   * Reset this port panel
   */
  public abstract void reset();

  /**
   * Submit changes made in this port panel
   */
  public abstract void apply();

  /**
   * Get the driver this panel is operating on.
   *
   * @return The driver this port panel operates on
   */
  public abstract DeviceDriver getDriver();

  /**
   * Called when a port changes its selection state
   *
   * @param port The port that is now selected
   */
  public abstract void portSelected(TargetDevice port);

  /**
   * Opens the diagnostics dialog in the given mode
   */
  public void startDiagnostics(int mode) {
    // Mode 0 comes from the diagnostics button and mode 1 from the device search button.
    DiagnosticsDialog diagDlg = new DiagnosticsDialog(getShell(), m_parentDialog.properties, getDriver(), m_parentDialog.getDeniedPorts(), mode);
    diagDlg.open();
  }

  /**
   * Creates a title area displaying the given text in bold font.
   *
   * @param parentComposite parent of the title area
   * @param title text to display
   * @return the composite showing the title
   */
  public Composite createTitle(Composite parentComposite, String title) {
    final String titleText = title;

    // Setup composite on which title is displayed
    final Composite titleArea = new Composite(parentComposite, SWT.NONE);
    
    // bold font
    final Image titleImage = ImageDescriptor.createFromFile(PreferenceDialog.class, "images/pref_dialog_title.gif").createImage();
    // Only the first FontData of the panel font is used. The bold Font built from it is a new
    // native resource that the title area's dispose listener releases.
    final FontData fontdata = getFont().getFontData()[0];
    fontdata.setStyle(SWT.BOLD);
    final Font titleFont = new Font(getDisplay(), fontdata);
    titleArea.addPaintListener(new PaintListener() {
      public final void paintControl(PaintEvent event) {
        event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        Rectangle rect = titleArea.getClientArea();
        // drawRectangle covers width+1 by height+1 pixels, so the rectangle is shrunk to keep the
        // outline inside the client area.
        rect.height = rect.height - 2;
        rect.width = rect.width - 1;
        if (titleImage != null)
          event.gc.drawImage(titleImage, 0, 0, titleImage.getImageData().width, titleImage.getImageData().height, 0, 0, rect.width, rect.height);
        event.gc.drawRectangle(rect);
        event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        event.gc.setFont(titleFont);
        // Text is drawn at offset 3,3 with a transparent background, so the stretched title image
        // shows behind it.
        event.gc.drawString(titleText, 3, 3, true);
      }
    });
    // The image and font belong to this title area only, so they are released when it goes away,
    // not when the panel does.
    titleArea.addDisposeListener(new DisposeListener() {
      public final void widgetDisposed(DisposeEvent event) {
        if (titleImage != null)
          titleImage.dispose();
        titleFont.dispose();
      }
    });
    titleArea.setLayout(new Layout() {
      public final Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
        // When both hints are given they are used unchanged and the text is not measured.
        if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
          return new Point(wHint, hHint);
        GC gc = new GC(getDisplay());
        Point extent = gc.stringExtent(titleText);
        gc.dispose();
        // Adds 3 pixels on each side to match the 3,3 draw offset. For example, a 80x15 text
        // extent gives 86x21.
        int x = extent.x + 6;
        int y = extent.y + 6;
        // SWT.DEFAULT is -1, so for an unset hint the measured size always wins.
        return new Point(Math.max(x, wHint), Math.max(y, hHint));
      }
      // The title area has no children, so there is nothing to position.
      public final void layout(Composite composite, boolean force) {
      }
    });
    return titleArea;
  }

  /**
   * Calls getDriver(), so the subclass must already return a driver here. Also sets the
   * diagnosticsButton and searchDevicesButton fields.
   */
  public Composite createDiagnosticsPart(final Composite ppParent) {
    final int numColumns = 3;

    Group diagGroup = new Group(ppParent, SWT.SHADOW_IN);
    diagGroup.setText(m_resourceBundle.getString("dialog.comm.diagnostics"));
    diagnosticsButton = new CButton(diagGroup, SWT.PUSH);
    diagnosticsButton.setText(m_resourceBundle.getString("dialog.comm.diagnostics.start"));
    diagnosticsButton.setImage(loadIcon(IMAGE_DOCTOR, "doctor.gif"));
    searchDevicesButton = new CButton(diagGroup, SWT.PUSH);
    // The search button label ends with the driver name in single quotes.
    searchDevicesButton.setText(m_resourceBundle.getString("dialog.comm.diagnostics.devices")+" '"+getDriver().getName()+"'");
    searchDevicesButton.setImage(loadIcon(IMAGE_SEARCH, "device_search.gif"));

    // add listener
    diagnosticsButton.addSelectionListener(new SelectionAdapter() {
      public final void widgetSelected(SelectionEvent selectionEvent) {
        startDiagnostics(0);
      }
    });
    searchDevicesButton.addSelectionListener(new SelectionAdapter() {
      public final void widgetSelected(SelectionEvent selectionEvent) {
        startDiagnostics(1);
      }
    });

    GridLayout gl = new GridLayout(numColumns, false);
    gl.marginWidth = 3;
    gl.marginHeight = 3;
    diagGroup.setLayout(gl);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    // Computed after the buttons and the layout exist, so the minimum width matches the group's
    // preferred width.
    gd.minimumWidth = diagGroup.computeSize(-1, -1).x;
    diagGroup.setLayoutData(gd);

    return diagGroup;
  }

  /**
   * Caches by id. Later calls return the first image stored for that id, whatever iconName they
   * pass. A null result is cached too, so a failed load is not retried.
   */
  public Image loadIcon(String id, String iconName) {
    Image retVal = null;

    if(!m_iconCache.containsKey(id)) {
      retVal = m_imageLoader.getImage(iconName,16,16);
      m_iconCache.put(id, retVal);
    } else {
      retVal = getIcon(id);
    }

    return retVal;
  }

  /**
   * Shares one cache with loadIcon and keys by stream name, so a name equal to an icon id returns
   * that icon. Null results are not cached, so a failed load is retried.
   */
  public Image getIcon(ImageStream imgStream) {
    Image retVal = null;

    if(null!=imgStream) {
      retVal = (Image)m_iconCache.get(imgStream.getName());
      if(null==retVal) {
        retVal = m_imageLoader.getImage(imgStream,16,16);
        if(null!=retVal) {
          m_iconCache.put(imgStream.getName(), retVal);
        }
      }
    }

    return retVal;
  }

  /**
   * Returns null for ids that were never loaded or whose load failed.
   */
  public Image getIcon(String id) {
    return (Image)m_iconCache.get(id);
  }
}
