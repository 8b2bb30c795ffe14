/*
 * Builds a borderless, always-on-top popup shell with two sliders, and each slider move is pushed
 * straight into the TSL2561 component through its channel setters. The constructor lays out
 * labels, icons and scales at fixed pixel positions inside a bordered composite. open() places and
 * shows the shell, and close() disposes it. A shared mouse-exit listener only hides the popup when
 * the cursor leaves its widgets, so the same instance can be opened again until close() is called.
 */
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
 * Popup panel for the TSL2561 component.
 */
public class TSL2561Panel {

	/**
	 * Shared by all panels; each constructor loads its own pair of icon images through it.
	 */
	private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.i2c");

	/** Size of the panel. */
	private static final int WIDTH = 245;
	/**
	 * Child positions below assume this fixed 245x100 area, e.g. the channel 1 scale starts at y
	 * 50 and is 40 high, so it ends at 90.
	 */
	private static final int HEIGHT = 100;
	
	/** Scales for the channel values. */
	private Scale m_channel_0;
	private Scale m_channel_1;	
	
	/** Composite. */
	private Composite m_composite;
	
	/** Labels of the panel. */
	private Label m_label_channel_0;
	private Label m_label_channel_1;
	private Label m_label_brighter;
	private Label m_label_darker;
	private Label m_separator;
	
	/** Panel for the component. */
	private Shell m_shell;
	
	/** Component. */
	private TSL2561 m_tsl;
	
	
	
	/**
	 * channel_0 and channel_1 are the initial slider positions; the popup is a child of the
	 * component's shell and stays hidden until open() is called.
	 */
	public TSL2561Panel(TSL2561 tsl, final int channel_0, final int channel_1) {
		
		m_tsl = tsl;
		
		// create the panel
		m_shell = new Shell(tsl.getShell(), SWT.ON_TOP | SWT.NO_TRIM | SWT.NO_BACKGROUND);
		m_shell.setSize(WIDTH, HEIGHT);
		// FillLayout stretches the composite over the whole shell; the composite itself has no
		// layout, so its children depend on their setSize and setLocation calls.
		m_shell.setLayout(new FillLayout());
		
		m_composite = new Composite(m_shell, SWT.BORDER);

		// images
		final Image icon_brighter = imageLoader.getImage("icon_brighter.png");
		final Image icon_darker = imageLoader.getImage("icon_darker.png");
		
		// Dispose-Listener
		m_composite.addDisposeListener(new DisposeListener() {
			
			// Runs when the composite is disposed, which happens when close() disposes the shell.
			public void widgetDisposed(DisposeEvent event) {
				
				// images
				if(  icon_brighter != null && !icon_brighter.isDisposed() ) {
					icon_brighter.dispose();
				}
				if(  icon_darker != null && !icon_darker.isDisposed() ) {
					icon_darker.dispose();
				}				
			}
		});			

		// 0xFFF is 4095, so each scale covers the range 0 to 4095.
		final int max = 0xFFF; // 12 Bit
		
		// channel 0
		m_label_channel_0 = new Label(m_composite, SWT.NONE);
		m_label_channel_0.setText("Ch 0:");
		m_label_channel_0.setSize(35, 20);
		m_label_channel_0.setLocation(2, 2);
		m_label_darker = new Label(m_composite, SWT.NONE);
		m_label_darker.setSize(20, 20);
		m_label_darker.setImage(icon_darker);
		m_label_darker.setLocation(37, 10);
		m_label_brighter = new Label(m_composite, SWT.NONE);
		m_label_brighter.setSize(20, 20);
		m_label_brighter.setImage(icon_brighter);		
		m_label_brighter.setLocation(220, 10);		
		m_channel_0 = new Scale(m_composite, SWT.NONE);
		m_channel_0.setSize(160,40);
		m_channel_0.setLocation(60, 2);
		m_channel_0.setMinimum(0);
		m_channel_0.setMaximum(max);
		// A page increment of 1 makes a click on the track move the slider by one step.
		m_channel_0.setPageIncrement(1);
		m_channel_0.setSelection(channel_0);
		
		// add scale listener
		m_channel_0.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {
				
				// Forwards the new position to the component, and the tooltip shows it in
				// lowercase hex, e.g. 255 gives "Channel 0: 0xff".
				int ch0 = m_channel_0.getSelection();
				m_tsl.setChannel_0(ch0);
				m_channel_0.setToolTipText("Channel 0: 0x" + Integer.toHexString(ch0));
			}
		});
		
		// separator
		m_separator = new Label(m_composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		m_separator.setSize(225, 5);
		m_separator.setLocation(10, 45);
		
		// channel 1
		m_label_channel_1 = new Label(m_composite, SWT.NONE);
		m_label_channel_1.setText("Ch 1:");
		m_label_channel_1.setSize(32, 20);
		m_label_channel_1.setLocation(2, 50);
		m_channel_1 = new Scale(m_composite, SWT.NONE);
		m_channel_1.setSize(160,40);
		m_channel_1.setLocation(60, 50);
		m_channel_1.setMinimum(0);
		m_channel_1.setMaximum(max);
		m_channel_1.setPageIncrement(1);
		m_channel_1.setSelection(channel_1);
		
		// add scale listener
		m_channel_1.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {

				int ch1 = m_channel_1.getSelection();
				m_tsl.setChannel_1(ch1);
				m_channel_1.setToolTipText("Channel 1: 0x" + Integer.toHexString(ch1));
			}
		});		

		// --- Mouse Track Adapter
		
		MouseTrackAdapter mouseExit = new MouseTrackAdapter() {
			
			public void mouseExit(MouseEvent event) {
				
				// An exit event also fires when the pointer merely moves from one child widget to
				// another, so the pointer's new position decides whether to hide.
				if( !isOnShell(event.widget) ) {
					// Guards against an exit event arriving after close() has disposed the shell.
					if( m_shell != null && !m_shell.isDisposed() ) {
						m_shell.setVisible(false);
					}
				}
			}	
		};
		m_composite.addMouseTrackListener(mouseExit);

		// --- Mouse Track Adapters
		m_label_brighter.addMouseTrackListener(mouseExit);
		m_label_darker.addMouseTrackListener(mouseExit);
		m_label_channel_0.addMouseTrackListener(mouseExit);
		m_label_channel_1.addMouseTrackListener(mouseExit);
		m_channel_1.addMouseTrackListener(mouseExit);
		m_channel_0.addMouseTrackListener(mouseExit);
	}
	
	public void close() {
		
		m_shell.dispose();
	}
	
	/**
	 * Test if the cursor is on the panel or if the panel should be hidden.
	 * 
	 * @param 		item
	 * @return		true 	- the cursor is on the panel
	 * 				false 	- the panel should be hidden
	 */
	private boolean isOnShell(Widget item) {
		
		boolean onShell = true;
		// The control under the pointer, or null when the pointer is over no control of this
		// application.
		Control control = Display.getDefault().getCursorControl();
		
		/*
		 * If the item is on the Control, the shell will be closed.
		 */
		if( item == control ) {
			// The pointer is still over the widget that reported the exit, so the panel is hidden.
			return false;
		}

		// onShell is true here when the pointer is over none of the panel's widgets, and the
		// return value inverts it; e.g. moving from the composite onto m_channel_0 returns true
		// and keeps the panel, while a null control returns false and hides it.
		onShell = control != m_composite && control != m_label_brighter &&
				control != m_label_channel_0 && control != m_label_channel_1 && 
				control != m_label_darker && control != m_separator &&
				control != m_channel_0 && control != m_channel_1;

		return !onShell;		
	}	
	
	/**
	 * Open Dialog.
	 */
	public void open(int x, int y) {
		
		// Offsets the shell so the given point falls inside it, e.g. open(300, 200) puts the
		// top-left corner at (250, 180).
		m_shell.setLocation(x - 50, y - 20);
		
		m_shell.open();
	}	
}
