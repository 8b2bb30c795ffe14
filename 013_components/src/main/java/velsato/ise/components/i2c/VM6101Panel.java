/*
 * Provides a borderless, always-on-top popup with four sliders that set the Y, red, green and blue
 * values on the owning VM6101. Each slider works on an inverse scale: position p sends the channel
 * value ILLUMINANCE / p, and the starting position is ILLUMINANCE divided by the stored value.
 * VM6101 opens the popup on mouse hover and closes it when its own composite is disposed. A shared
 * mouse-exit listener hides the shell once the pointer leaves all of the panel's controls.
 */
package velsato.ise.components.i2c;

import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Widget;

public class VM6101Panel
{
	private static final int WIDTH = 245;
	private static final int HEIGHT = 100;

	private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.components.i2c");
	
	private Slider m_channel_y;
	private Slider m_channel_r;
	private Slider m_channel_g;
	private Slider m_channel_b;
	private Composite m_composite;
	private Label m_label_channel_y;
	private Label m_label_channel_r;
	private Label m_label_channel_g;
	private Label m_label_channel_b;
	
	private Shell m_shell;
	private VM6101 m_vm6101;
	
	/**
	 * Numerator of the inverse mapping between slider position and channel value; position 1000
	 * gives 2100, position 21000 gives 100.
	 */
	public final static int ILLUMINANCE = 2100000;
	
	public VM6101Panel(VM6101 vm6101, int monochromatic, int red, int green, int blue)
	{
		m_vm6101 = vm6101;
		// Parented on the sensor's shell, so the VM6101 composite must exist before this
		// constructor runs.
		m_shell = new Shell(vm6101.getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_BACKGROUND);
		m_shell.setSize(WIDTH, HEIGHT);
		m_shell.setLayout(new FillLayout());
		
		m_composite = new Composite(m_shell, SWT.NULL);
		m_composite.setLayout(new GridLayout(2, false));
		
		// Upper slider bound; near the top of the range the channel value sent is about 2100000 /
		// 100000 = 21.
		int max = 100000;
		GridData channelData = new GridData(GridData.FILL_HORIZONTAL);
		
		m_label_channel_y = new Label(m_composite, SWT.NULL);
		m_label_channel_y.setText("Y:");
		m_channel_y = new Slider(m_composite, SWT.NULL);
		m_channel_y.setLayoutData(channelData);
		// A minimum of 1 keeps the division ILLUMINANCE / value in the listener away from zero.
		m_channel_y.setMinimum(1);
		m_channel_y.setMaximum(max);
		m_channel_y.setPageIncrement(1);
		// Converts the stored channel value back to a slider position with the same inverse
		// formula.
		m_channel_y.setSelection(ILLUMINANCE / monochromatic);
		m_channel_y.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				int value = m_channel_y.getSelection();
				m_vm6101.setChannelY(ILLUMINANCE / value);
				// The tooltip shows the slider position in hex, not the channel value sent to the
				// sensor.
				m_channel_y.setToolTipText("Monochromatic: 0x" + Integer.toHexString(value));
	        }
		});
		
		m_label_channel_r = new Label(m_composite, SWT.NULL);
		m_label_channel_r.setText(resourceBundle.getString("red") + ":");
		m_channel_r = new Slider(m_composite, SWT.NULL);
		m_channel_r.setLayoutData(channelData);
		m_channel_r.setMinimum(1);
		m_channel_r.setMaximum(max);
		m_channel_r.setPageIncrement(1);
		m_channel_r.setSelection(ILLUMINANCE / red);
		m_channel_r.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				int value = m_channel_r.getSelection();
				m_vm6101.setChannelR(ILLUMINANCE / value);
				m_channel_r.setToolTipText(resourceBundle.getString("red") + ": 0x" + Integer.toHexString(value));
	        }
		});
		
		m_label_channel_g = new Label(m_composite, SWT.NULL);
		m_label_channel_g.setText(resourceBundle.getString("green") + ":");
		m_channel_g = new Slider(m_composite, SWT.NULL);
		m_channel_g.setLayoutData(channelData);
		m_channel_g.setMinimum(1);
		m_channel_g.setMaximum(max);
		m_channel_g.setPageIncrement(1);
		m_channel_g.setSelection(ILLUMINANCE / green);
		m_channel_g.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				int value = m_channel_g.getSelection();
				m_vm6101.setChannelG(ILLUMINANCE / value);
				m_channel_g.setToolTipText(resourceBundle.getString("green") + ": 0x" + Integer.toHexString(value));
	        }
		});
		
		m_label_channel_b = new Label(m_composite, SWT.NULL);
		m_label_channel_b.setText(resourceBundle.getString("blue") + ":");
		m_channel_b = new Slider(m_composite, SWT.NULL);
		m_channel_b.setLayoutData(channelData);
		m_channel_b.setMinimum(1);
		m_channel_b.setMaximum(max);
		m_channel_b.setPageIncrement(1);
		m_channel_b.setSelection(ILLUMINANCE / blue);
		m_channel_b.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				int value = m_channel_b.getSelection();
				m_vm6101.setChannelB(ILLUMINANCE / value);
				m_channel_b.setToolTipText(resourceBundle.getString("blue") + ": 0x" + Integer.toHexString(value));
	        }
		});

		// One listener is shared by the composite and every label and slider; moving between them
		// keeps the panel open because isOnShell then reports the pointer still on it.
		MouseTrackAdapter mouseExit = new MouseTrackAdapter()
        {
            public void mouseExit(MouseEvent e)
            {
				if (!isOnShell(e.widget) && m_shell != null && !m_shell.isDisposed())
				{
					m_shell.setVisible(false);
				}
            }
        };
        
        m_composite.addMouseTrackListener(mouseExit);
        m_label_channel_y.addMouseTrackListener(mouseExit);
        m_label_channel_r.addMouseTrackListener(mouseExit);
        m_label_channel_g.addMouseTrackListener(mouseExit);
        m_label_channel_b.addMouseTrackListener(mouseExit);
        m_channel_y.addMouseTrackListener(mouseExit);
        m_channel_r.addMouseTrackListener(mouseExit);
        m_channel_g.addMouseTrackListener(mouseExit);
        m_channel_b.addMouseTrackListener(mouseExit);
	}
	
	public void close()
	{
		// Disposing the shell also disposes every child widget created in the constructor.
		m_shell.dispose();
	}
	
	/**
	 * Checks the control under the cursor against the composite and its eight labels and sliders.
	 */
	private boolean isOnShell(Widget item)
	{
		boolean onShell = true;

		Control control = Display.getDefault().getCursorControl();
		// If the cursor control is still the widget that fired the exit, the pointer counts as off
		// the panel.
		if(item == control)
			return false;
		
		onShell = (control == m_composite) 
				|| (control == m_label_channel_y)
				|| (control == m_label_channel_r) 
				|| (control == m_label_channel_g)
				|| (control == m_label_channel_b)
	            || (control == m_channel_y) 
	            || (control == m_channel_r)
				|| (control == m_channel_g)
				|| (control == m_channel_b);
		return onShell;
	}
	
	public void open(int x, int y)
	{
		// Offsets by (-50, -20) so the popup sits up and to the left of the display point VM6101
		// passes in, the sensor composite's top-left corner.
		m_shell.setLocation(x - 50, y - 20);
		// The same shell is reused on every hover; open shows it again after mouseExit hid it with
		// setVisible(false).
		m_shell.open();
	}
}
