/*
 * Draws a small summary box for a VmComponent: a status icon with a line saying whether an
 * application is selected, and a line naming the debug mode taken from settings.sharedMemory. The
 * constructor first builds the controls at the default 200 by 62 size. updateSize then measures
 * the status text, resizes the box and moves the 24-pixel push button back into its bottom-right
 * corner. Pressing the button pushes the current settings into a hidden panel, created on the
 * parent, and shows it centred over the box. Hiding the canvas also hides that panel, and
 * disposing it releases the two images loaded here.
 */
package velsato.editor;

import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public final class DebugOptionsCanvas extends Canvas {
   
   /**
    * Shared by all instances, so images and strings come from one component's resources.
    */
   private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader( "velsato.ise.util.component.view" );
   private static ResourceBundle resources = ResourceBundleFactory.getResourceBundle( "velsato.ise.util.component.view" );

   private VmComponent settings;
   /**
    * Created on the parent rather than on this canvas, so it can be larger than the box and
    * overlap its neighbours.
    */
   private Control configPanel;

   private Button optionsButton;
   private Image statusIcon;
   private Image warningIcon;
   private Image okIcon;
   /**
    * Loaded at field initialisation, before the constructor body runs, so createControls can put
    * it on the button; the dispose listener releases it.
    */
   public final Image uploadIcon = imageLoader.getImage( "icon_upload.gif" );
   
   private String statusText = "";

   private int width = 200;
   private int height = 62;
   
   public DebugOptionsCanvas( Composite parent , VmComponent settings , boolean uploadOnly ) {
      super( parent , SWT.NONE );
      this.settings = settings;
      // createControls must run first because updateSize reads okIcon and warningIcon and moves
      // the button that createControls makes.
      createControls();
      updateSize();
      // Only the images obtained from imageLoader are disposed; warningIcon is a system image,
      // which SWT owns and which must not be disposed.
      addDisposeListener( new DisposeListener() {
         public final void widgetDisposed( DisposeEvent e ) {
            if( ( okIcon != null ) && !okIcon.isDisposed() ) {
               okIcon.dispose();
            }
            if( ( uploadIcon != null ) && !uploadIcon.isDisposed() ) {
               uploadIcon.dispose();
            }
         }
      });
   }

   private void createControls() {
      this.warningIcon = Display.getDefault().getSystemImage( SWT.ICON_WARNING );
      this.okIcon = imageLoader.getImage( "icon_ok_big.gif" );
      optionsButton = new Button( this , SWT.PUSH );
      optionsButton.setImage( uploadIcon );
      optionsButton.setSize( 24 , 24 );
      // A 24-pixel button plus a 4-pixel margin: at the default 200 by 62 size its top-left corner
      // lands at 172, 34.
      optionsButton.setLocation( width - 28 , height - 28 );
      optionsButton.setToolTipText( resources.getString( "options" ) );
      optionsButton.addSelectionListener( new SelectionAdapter() {
         public final void widgetSelected( SelectionEvent e ) {
            showConfigPanel();
         }
      });
      addPaintListener( new PaintListener() {
         public final void paintControl( PaintEvent e ) {
            paintPreview( e.gc );
         }
      });
      this.configPanel = new DebugOptionsComposite( getParent() , settings , settings.startOnLaunch );
      // Raises the panel to the top of its siblings' drawing order so it is painted over this
      // canvas.
      configPanel.moveAbove( null );
      configPanel.setVisible( false );
   }

   private void showConfigPanel() {
      // The panel lives in the parent, so this canvas's origin is converted into parent
      // coordinates before the panel is positioned.
      Point loc = Display.getCurrent().map( this , getParent() , 0 , 0 );
      // Centres the panel over the box: for a 200-pixel box and a 260-pixel panel, x is loc.x -
      // 30.
      configPanel.setLocation( loc.x + ( width - configPanel.getSize().x ) / 2 , loc.y + ( height - configPanel.getSize().y ) / 2 );
      // Settings are pushed into the panel each time it opens, so it shows values changed since it
      // was last visible.
      if( configPanel instanceof ProjectSelectionComposite ) {
         ( ( ProjectSelectionComposite )configPanel ).setProjects( settings.getPorts() );
      }
      else if( configPanel instanceof DebugOptionsComposite ) {
         ( ( DebugOptionsComposite )configPanel ).setDebugSettings( settings.sharedMemory , settings.port , settings.memory );
      }
      configPanel.setVisible( true );
   }

   private void paintPreview( GC masterGC ) {
      // Paints into an offscreen image and then copies it to the real GC in one step; the image
      // and its GC are created and disposed on every paint.
      Image im = new Image( getDisplay() , width , height );
      GC gc = new GC( im );
      gc.setBackground( getDisplay().getSystemColor( SWT.COLOR_INFO_BACKGROUND ) );
      gc.setForeground( getDisplay().getSystemColor( SWT.COLOR_WIDGET_BORDER ) );
      gc.fillRectangle( 0 , 0 , width , height );
      gc.drawRectangle( 0 , 0 , width - 1 , height - 1 );
      gc.drawImage( statusIcon , 4 , 4 );
      // x = 42 leaves room for the status icon drawn at 4, 4; DRAW_DELIMITER lets a status text
      // with line breaks span several lines.
      gc.drawText( statusText , 42 , 6 , SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER );
      
      String debugText = resources.getString( "options.debug.mode" ) + " ";
      // sharedMemory acts as a mode code from 0 to 4, and any other value leaves only the mode
      // label. Mode 2 also names the port, so with port 8000 the line ends in the port label and
      // 8000 in brackets.
      switch( settings.sharedMemory ) {
      case 0 : debugText += resources.getString( "options.debug.mode.off" ); break;
      case 1 : debugText += resources.getString( "options.debug.mode.monitoring" ); break;
      case 2 : debugText += resources.getString( "options.debug.mode.tcpmanual" ) + " (" + resources.getString( "options.debug.port" ) + " " + settings.port + ")"; break;
      case 3 : debugText += resources.getString( "options.debug.mode.tcpauto" ); break;
      case 4 : debugText += resources.getString( "options.debug.mode.sharedmemory" ); break;
      }
      
      gc.drawText( debugText , 4 , 42 , SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER );
      masterGC.setBackground( getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );
      masterGC.fillRectangle( 0 , 0 , width , height );
      masterGC.drawImage( im , 0 , 0 );
      im.dispose();
      gc.dispose();
   }

   private void updateSize() {
      if( settings.application != null ) {
         this.statusIcon = okIcon;
         statusText = resources.getString( "application.selected" ) + settings.application.getMainClassName();
         GC gc = new GC( this );
         // The box is at least 200 wide and otherwise 80 wider than the text, e.g. a 150-pixel
         // status text gives 230 and a 100-pixel one gives 200.
         this.width = Math.max( 200 , gc.textExtent( statusText , SWT.DRAW_DELIMITER ).x + 80 );

         // Mode 4 gets 16 extra pixels of height, 78 instead of 62.
         if( settings.sharedMemory == 4 ) {
            this.height = 78;
         }
         else {
            this.height = 62;
         }
         gc.dispose();
         setSize( width , height );
      }
      else {
         this.statusIcon = warningIcon;
         statusText = resources.getString( "application.not.selected" );
         GC gc = new GC( this );
         this.width = Math.max( 200 , gc.textExtent( statusText , SWT.DRAW_DELIMITER ).x + 80 );

         if( settings.sharedMemory == 4 ) {
            this.height = 78;
         }
         else {
            this.height = 62;
         }
         gc.dispose();
         setSize( width , height );
      }
      // Keeps the button in the bottom-right corner after a resize; the check skips a button that
      // is missing or already disposed.
      if( optionsButton != null && !optionsButton.isDisposed() ) {
         optionsButton.setLocation( width - 28 , height - 28 );
      }
   }

   @Override
   public final void setVisible( boolean visible ) {
      // The panel is a sibling in the parent, not a child, so hiding this canvas would otherwise
      // leave it showing.
      if( !visible && configPanel != null ) {
         configPanel.setVisible( false );
      }
      super.setVisible( visible );
   }

}
