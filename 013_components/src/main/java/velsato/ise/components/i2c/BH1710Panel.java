package velsato.ise.components.i2c;

import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * The panel which provides a user interface to change properties of the BH1710
 */
public class BH1710Panel {
	
	/**
	 * the image loader to load the brighter and darker images
	 */
	private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.i2c");
	
	/**
	 * The width of the panel
	 */
	private static final int WIDTH = 245;

	/**
	 * The height of the panel
	 */
	private static final int HEIGHT = 50;
	
	/**
	 * the scale widget to set the measured value
	 */
	private Scale m_channel_0;

	/**
	 * the composite that represents the panel
	 */
	private Composite m_composite;
	
	/**
	 * the label to display the scale name
	 */
	private Label m_label_channel_0;
	
	/**
	 * the label to display the 'brighter' image
	 */
	private Label m_label_brighter;
	
	/**
	 * the label to display the 'darker' image
	 */
	private Label m_label_darker;
	
	/**
	 * the shell that represents the panel
	 */
	private Shell m_shell;

	/**
	 * The BH1710 that is represented by this panel
	 */
	private BH1710 m_bh;
	
	/**
	 * Constructor that keeps a reference to the BH1710
	 * 
	 * @param bh the BH1710 that will be represented through this
	 * panel
	 * @param channel_0 the initial value of the scale
	 */
	public BH1710Panel(final BH1710 bh, int channel_0){
		// save reference
		this.m_bh = bh;
		
		// create shell on the display
		m_shell = new Shell(bh.getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_BACKGROUND);
		// FillLayout makes the composite fill the shell, but its children have no layout and are
		// placed by absolute setSize and setLocation within this 245x50 area.
		m_shell.setSize(WIDTH, HEIGHT);
		
		// fill the shell with its content
		m_shell.setLayout(new FillLayout());
		
		// create composite that will contain the content
		m_composite = new Composite(m_shell, SWT.BORDER);
		
		// get the icons (brighter and darker)
		final Image icon_brighter = imageLoader.getImage("icon_brighter.png");
		// Both icons are disposed by the composite's dispose listener, so they must not be used by
		// widgets that outlive this panel.
		final Image icon_darker = imageLoader.getImage("icon_darker.png");
		
		// create dispose listener for images
		m_composite.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent event) {
				
				// dispose icon_brighter
				if ( icon_brighter != null && !icon_brighter.isDisposed() )
					icon_brighter.dispose();
				
				// dispose icon_darker
				if ( icon_darker != null && !icon_darker.isDisposed() )
					icon_darker.dispose();
			}
		});
		
		// 4095 (0x0FFF, sent as {0x0F, 0xFF}) fits in the two-byte reply of the BH1710, which
		// keeps only 16 bits.
		int max = 4095;
		
		// create label channel_0 -------------------------------------------------------------
		m_label_channel_0 = new Label(m_composite, SWT.None);
		m_label_channel_0.setText("Lux * 1.2:");
		m_label_channel_0.setSize(65, 20);
		m_label_channel_0.setLocation(2, 2);
		
		// create label for darker icon
		m_label_darker = new Label(m_composite, SWT.None);
		m_label_darker.setSize(20, 20);
		m_label_darker.setImage(icon_darker);
		// The icons flank the scale, which spans x 60 to 220 (60 + 160): darker sits left of it
		// and brighter starts at its right edge.
		m_label_darker.setLocation(37, 18);
		
		// create label for brighter icon
		m_label_brighter = new Label(m_composite, SWT.None);
		m_label_brighter.setSize(20, 20);
		m_label_brighter.setImage(icon_brighter);
		m_label_brighter.setLocation(220, 18);
		
		// create slider channel_0
		m_channel_0 = new Scale(m_composite, SWT.None);
		m_channel_0.setSize(160, 40);
		m_channel_0.setLocation(60, 10);
		m_channel_0.setMinimum(0);
		m_channel_0.setMaximum(max);
		m_channel_0.setPageIncrement(1);
		
		// set initial values
		m_channel_0.setSelection(channel_0);
		
		// add selection listener to monitor changes on the slider
		m_channel_0.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				
				// get value of the slider
				int ch0 = m_channel_0.getSelection();
				// set value in BH1710
				m_bh.setChannelContinouslyMeasurementH(ch0);
				// One slider drives every measurement mode, so all six commands read back the same
				// value.
				m_bh.setChannelContinouslyMeasurementM(ch0);
				m_bh.setChannelContinouslyMeasurementL(ch0);
				m_bh.setChannelOneTimeH(ch0);
				m_bh.setChannelOneTimeM(ch0);
				m_bh.setChannelOneTimeL(ch0);
				
				// inform the user of the new set value
				m_channel_0.setToolTipText("Lux*1.2: " + Integer.toString(ch0));
			}
		});
		
		// add a mouse exit listener that will close the panel if the user leaves it
		MouseTrackAdapter mouseExit = new MouseTrackAdapter() {
			// Leaving only hides the shell, so open can show it again; only close disposes it.
			@Override
			public void mouseExit(MouseEvent event) {
				// check if we exit this panel
				if(!isOnShell(event.widget)) {
					// close the shell
					if( m_shell != null && !m_shell.isDisposed() )
						m_shell.setVisible(false);
				} // else the panel has just lost focus
			}
		};
		
		// register MouseTrackListener on composite
		m_composite.addMouseTrackListener(mouseExit);
		// we also need to add these to the labels since they capture the events otherwise
		m_label_brighter.addMouseTrackListener(mouseExit);
		// Child widgets get their own enter and exit events, so moving from the composite onto a
		// child also fires mouseExit; isOnShell decides whether the cursor really left the panel.
		m_label_darker.addMouseTrackListener(mouseExit);
		m_label_channel_0.addMouseTrackListener(mouseExit);
		m_channel_0.addMouseTrackListener(mouseExit);
	}
	
	/**
	 * closes the panel
	 */
	public void close(){
		// Disposing the shell also disposes the composite and frees the icons; open must not be
		// called afterwards.
		m_shell.dispose();
	}
	
	/**
	 * Check if an item is anywhere on the panel
	 * @param item The item to check (used to avoid confused activation
	 * when entering a child widget)
	 * @return true if the control is on the panel
	 */
	private boolean isOnShell(Widget item) {
		
		// Returns false when the cursor is still on the widget that reported the exit, or on any
		// control not listed below.
		boolean res = true;
		
		// Get the control that currently is under the mouse cursor
		Control c = Display.getDefault().getCursorControl();
		
		// The window is left, close it
		if(item == c)
			return false;
		
		// This list must name every child that has the mouseExit listener, or moving onto that
		// child hides the panel.
		if(c != m_composite && c != m_label_brighter && c != m_label_channel_0 &&
		   c != m_label_darker && c != m_channel_0) {
			
			res = false;
		}
		
		return res;
	}
	
	/**
	 * open the panel at this position
	 * @param x the x position to display the panel
	 * @param y the y position to display the panel
	 */
	public void open(int x, int y){
		// construct shell at constructed position
		this.m_shell.setLocation(x - 50, y - 20);
		
		// make the shell visible
		m_shell.open();
	}
}
