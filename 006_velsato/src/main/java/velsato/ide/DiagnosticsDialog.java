package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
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

/**
 * A non-blocking, application-modal window that runs communication diagnostics for one
 * DeviceDriver and shows the log output in a read-only text area. The constructor builds the
 * widgets, sizes the shell from stored properties and starts a run at once; the Repeat button
 * starts another run in the same mode. Each run sends the "velsato.framework.comm" log through a
 * line-buffering stream into the text, colouring ERROR, INFO and WARN lines. A worker thread does
 * the work and re-enables the buttons when it finishes. Resizes are saved back to the properties,
 * and disposal frees the resources this dialog created and notifies the registered Configuration.
 */
public final class DiagnosticsDialog extends Window {

  private static final ResourceBundle messages 
    = ResourceBundleFactory.getResourceBundle( "velsato.ide.comm.dialogs" ); //$NON-NLS-1$
  private static final ImageLoader imageLoader
    = ImageLoaderFactory.getImageLoader( "velsato.ide.comm.dialogs" ); //$NON-NLS-1$
  
  // images
  private final Image portImage = imageLoader.getImage( "port.gif", 16, 16 ); //$NON-NLS-1$
  /**
   * The images belong to this dialog instance and are disposed together with its shell.
   */
  private final Image commImage = imageLoader.getImage( "comm.gif", 16, 16 ); //$NON-NLS-1$
  private final Image doctorImage = imageLoader.getImage( "doctor.gif", 16, 16 ); //$NON-NLS-1$
  
  private Button closeButton;
  private Button repeatButton;
  private SelectionAdapter buttonListener;

  private IProperties properties;
  private DeviceDriver device;
  /**
   * Devices from the browser; a mode 1 run passes a copy of this list to the worker thread.
   */
  private java.util.List devices;
  private StyledText outputText;
  /**
   * errorColor and infoColor come from getSystemColor and are not disposed here; only warnColor is
   * created by this dialog and freed on dispose.
   */
  private Color errorColor;
  private Color warnColor;
  private Color infoColor;
  
  /**
   * Set at construction and reused by every Repeat, so all runs in one dialog use the same mode.
   */
  private int mode;

  

  public DiagnosticsDialog( final Shell shell, 
                            final IProperties properties,
                            final DeviceDriver device,
                            final java.util.List deviceBrowserDevices,                            
                            final int diagnosticsMode )
  {
    super( shell );
    this.mode = diagnosticsMode;
    devices = deviceBrowserDevices;
    this.device = device;
    Display display = Display.getDefault();
    errorColor = display.getSystemColor( SWT.COLOR_RED );
    warnColor = new Color( display, 200, 128, 0 );
    infoColor = display.getSystemColor( SWT.COLOR_BLUE );
    setShellStyle( SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL );
    // With blocking off, open() returns as soon as the window is shown.
    setBlockOnOpen( false );
    // create() calls createContents(), so outputText and the buttons exist before
    // startDiagnostics() uses them below.
    create();
    Shell dialogShell = getShell();     
    dialogShell.setText( this.device.getName() + " - " 
                         + messages.getString( "dialog.comm.diagnostics" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    dialogShell.setImage( doctorImage );
    this.properties = properties;
    // Without properties the default size of 400x300 is used.
    int width = properties != null ? properties.getInt( "comm.diagnostics.dialog.width", 400 ) : 400;
    int height = properties != null ? properties.getInt( "comm.diagnostics.dialog.height", 300 ) : 300;
    Point defaultSize = new Point( width, height );
    // Grows the stored size to at least the preferred size; for example, a stored 300x200 with a
    // preferred size of 350x250 becomes 350x250.
    Point minSize = dialogShell.computeSize( -1, -1 );
    defaultSize.x = Math.max( defaultSize.x, minSize.x );
    defaultSize.y = Math.max( defaultSize.y, minSize.y );
    dialogShell.setSize( defaultSize );
    dialogShell.setLocation( getInitialLocation( defaultSize ) );
    dialogShell.addControlListener( new ControlAdapter() {
      public void controlResized( final ControlEvent event ) {
        Shell shell = getShell();
        Point size = shell.getSize();
        // Each resize is held to at least the size computed for a 128x128 hint, and the result is
        // saved as the size to use next time.
        Point minSize = shell.computeSize( 128, 128 );         
        size.x = Math.max( size.x, minSize.x );
        size.y = Math.max( size.y, minSize.y );
        shell.setSize( size );
        if( properties != null ) {
          properties.putInt( "comm.diagnostics.dialog.width", size.x );
          properties.putInt( "comm.diagnostics.dialog.height", size.y );
        }
      }  
    } );
    dialogShell.addDisposeListener( new DisposeListener() {
      public void widgetDisposed( final DisposeEvent event ) {
        warnColor.dispose();
        portImage.dispose();
        commImage.dispose();
        doctorImage.dispose();
        // Undoes the setDiagnosticsOpen(true) made in open(), if a Configuration is registered.
        Configuration configuration = IdeWindowRegistry.get();
        if( configuration != null ) {
          configuration.clearDiagnostics();
        }
      }
    } );
    startDiagnostics( mode );
  }

  
  
  /**
   * Marks diagnostics as open in the registered Configuration, if there is one, before the window
   * is shown.
   */
  public int open() {
    Configuration configuration = IdeWindowRegistry.get();
    if( configuration != null ) {
      configuration.setDiagnosticsOpen( true );
    }
    return super.open();
  }

  public Control createContents( final Composite parent ) {
    // One listener serves both buttons and tells them apart by the event source.
    buttonListener = new SelectionAdapter() {
      public void widgetSelected( final SelectionEvent event ) {
        Object source = event.getSource();
        if( source == closeButton ) {
          close();
        } else if( source == repeatButton ) {
          startDiagnostics( mode );                         
        }
      }
    };
    FormLayout layout = new FormLayout();
    layout.marginWidth = 6;
    layout.marginHeight = 6;
    parent.setLayout( layout );
    // prepare button area
    Composite buttonComposite = new Composite( parent, SWT.NONE );
    GridLayout gridLayout = new GridLayout( 2, true );
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    buttonComposite.setLayout( gridLayout );
    FormData formData = new FormData();
    // The buttons are pinned to the bottom-right corner, and the text area fills the space above
    // them with a 6-pixel gap.
    formData.right = new FormAttachment( 100, 0 );
    formData.bottom = new FormAttachment( 100, 0 );
    buttonComposite.setLayoutData( formData );
    // create text widget
    outputText = new StyledText( parent, SWT.BORDER | SWT.READ_ONLY
                                         | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL );
    formData = new FormData();
    formData.left = new FormAttachment( 0, 0 );
    formData.top = new FormAttachment( 0, 3 );
    formData.right = new FormAttachment( 100, 0 );
    formData.bottom = new FormAttachment( buttonComposite, -6 );
    outputText.setLayoutData( formData );
    // create buttons
    repeatButton = new Button( buttonComposite, SWT.PUSH );
    repeatButton.setText( messages.getString( "repeat" ) ); //$NON-NLS-1$
    repeatButton.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    repeatButton.addSelectionListener( buttonListener );
    closeButton = new Button( buttonComposite, SWT.PUSH );
    closeButton.setText( messages.getString( "close" ) ); //$NON-NLS-1$
    closeButton.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    closeButton.addSelectionListener( buttonListener );
    return parent;
  }
  
  // mode 0 refreshes the device, mode 1 lists all devices
  private void startDiagnostics( final int mode ) {
    // Clears the output of any earlier run before the new one starts.
    outputText.setText( "" ); //$NON-NLS-1$
    final String lineSp = System.getProperty( "line.separator" ); //$NON-NLS-1$
    // Collects written bytes into a line and hands each finished line to the text widget on the UI
    // thread.
    OutputStream oSt = new OutputStream() {
      private String line = ""; //$NON-NLS-1$
      public void write( final int n ) throws IOException {
        // Each byte is mapped one-to-one to a char in the range 0..255.
        line += ( char )( n & 0xFF );
        // A line is flushed only once it ends with the platform line separator; until then the
        // text stays buffered.
        if( line.endsWith( lineSp ) ) {
          // syncExec blocks the writing thread until the line has been appended and reset, so the
          // buffer is not modified while the UI uses it.
          Display.getDefault().syncExec( new Runnable() {
            public void run() {
              if( outputText != null && !outputText.isDisposed() ) {
                int offset = outputText.getCharCount();
                int termLen = outputText.getLineDelimiter().length();
                outputText.append( line );
                outputText.setTopIndex( outputText.getLineCount() );
                if( line.startsWith( "ERROR" ) ) { //$NON-NLS-1$
                  // The style covers the line without its delimiter; for example, "ERROR x\n" of
                  // length 8 with a 1-character delimiter colours 7 characters.
                  StyleRange range = new StyleRange( offset, 
                                                     line.length() - termLen,
                                                     errorColor,
                                                     null );
                  outputText.setStyleRange( range );
                } else if( line.startsWith( "INFO" ) ) { //$NON-NLS-1$
                  StyleRange range = new StyleRange( offset, 
                                                     line.length() - termLen,
                                                     infoColor,
                                                     null );
                  outputText.setStyleRange( range );
                }
                else if( line.startsWith( "WARN" ) ) { //$NON-NLS-1$
                  StyleRange range = new StyleRange( offset, 
                                                     line.length() - termLen,
                                                     warnColor,
                                                     null );
                  outputText.setStyleRange( range );
                }
              }
              // The buffer is reset even when the widget has been disposed, so later lines do not
              // pile up.
              line = ""; //$NON-NLS-1$
            }
          } );
        }
      }
    };
    PrintStream pStream = new PrintStream( oSt );
    // Sends the comm log into this dialog for the duration of the run; it is unregistered at the
    // end of the worker thread.
    LogRegistry.register( "velsato.framework.comm", new ConsoleLogger( pStream ) ); //$NON-NLS-1$
    final LogRegistry logger = LogRegistry.getLogger( "velsato.framework.comm" ); //$NON-NLS-1$
    // Both buttons stay disabled until the worker finishes, so Repeat cannot start a second run
    // that overlaps this one.
    closeButton.setEnabled( false );
    repeatButton.setEnabled( false );    
    final java.util.List backup;
    // Mode 1 hands the worker its own copy of the device list; any other mode passes an empty list
    // that the worker does not use.
    if( mode == 1 ) {
      backup = new ArrayList( devices );
    } else {
      backup = new ArrayList();
    }
    new Thread() {
      public void run() {
        logger.info( "java.ext.dirs: " //$NON-NLS-1$
                     + System.getProperty( "java.ext.dirs" ) ); //$NON-NLS-1$
        logger.info( "java.library.path: " //$NON-NLS-1$
                     + System.getProperty( "java.library.path" ) ); //$NON-NLS-1$
        if( mode == 0 ) {
          device.refresh();
        } else if( mode == 1 ) {
          try {
            // A listing failure is only logged as a warning; the run still continues to its end.
            DeviceFinder.getDevices( device.getName(), backup );
          } catch( DeviceException e ) {
            logger.warn( "Failed listing devices" ); //$NON-NLS-1$
          }
          try {
            // Waits the driver's auto-close delay plus 100 ms before the logger is unregistered,
            // so output produced during that delay is still shown.
            Thread.sleep( RS232Driver.getAutoCloseDelay() + 100 );
          } catch( InterruptedException e ) {
            // ignore
          }          
        }
        LogRegistry.unregister( "velsato.framework.comm" ); //$NON-NLS-1$
        // Runs on the UI thread and checks for disposal because the window may have been closed
        // while the run was in progress.
        Display.getDefault().syncExec( new Runnable() {
          public void run() {
            if( closeButton != null && !closeButton.isDisposed() ) {
              closeButton.setEnabled( true );
            }
            if( repeatButton != null && !repeatButton.isDisposed() ) {
              repeatButton.setEnabled( true );
            }
          }
        } );
      }
    }.start();
  }  

}
