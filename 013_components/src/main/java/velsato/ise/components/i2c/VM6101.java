/*
 * Simulates a four-channel light sensor as an I2C device: it draws a fixed image in the workspace,
 * keeps luminance, red, green and blue values stored in workspace properties, and answers I2C
 * reads from them. setProperty must supply the I2C_SLAVE name before init looks up that slave and
 * registers this object as its device. getContents loads the stored values and creates a
 * VM6101Panel whose sliders call back into the protected setters, which update both the field and
 * the property. respond turns a one-byte register command into either a status byte or the
 * matching channel's 32-bit value.
 */
package velsato.ise.components.i2c;

import velsato.ise.framework.comm.i2c.I2C_Slave;
import velsato.ise.framework.comm.i2c.II2C_Device;
import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.i2c.I2CRequestSignal;
import velsato.ise.framework.signal.i2c.I2CResponseSignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Model for a i2c luminance sensor
 */
public class VM6101 extends AbstractViewEntity implements II2C_Device
{
	/**
	 * Channel indices produced by the register arithmetic in respond.
	 */
	public static final int CHANNEL_Y					= 0x00;
	public static final int CHANNEL_R					= 0x01;
	public static final int CHANNEL_G					= 0x02;
	public static final int CHANNEL_B					= 0x03;

	public static final int REG_REVISION 				= 0;
	public static final int REG_N_PIXEL 				= 1;
	public static final int REG_SYS_CTRL 				= 2;
	
	/**
	 * Status registers are five apart (4, 9, 14, 19); respond expects each channel's four data
	 * registers to start one past its status register.
	 */
	public static final int REG_Y_STATUS 				= 0x04;
	public static final int REG_R_STATUS 				= 0x09;
	public static final int REG_G_STATUS 				= 0x0E;
	public static final int REG_B_STATUS 				= 0x13;
	
	public static final int REG_THRESHOLD_CTRL			= 24;
	
	private static final String IMAGEFILE 				= "vm6101.jpg";
	private static final ImageLoader imageLoader		= ImageLoaderFactory.getImageLoader("velsato.ise.components.i2c");
	
	private int m_channel_b;
	private int m_channel_g;
	private int m_channel_r;
	private int m_channel_y = 1;
	private Composite m_composite;
	
	private I2C_Slave m_i2c_slave;
	
	private String m_i2c_slave_name;
	
	private Image m_image;
	private ImageData m_imageData;
	
	private VM6101Panel m_panel;
	
	/**
	 * Assigned in getContents; the channel setters write through it, so they must not run before
	 * getContents.
	 */
	private Properties m_properties;
	
	public VM6101()
	{
	    super("VM6101");
	}

	public void dispose()
	{
		if (m_composite != null && !m_composite.isDisposed())
		{
			m_composite.dispose();
		}
	}

	public Control getContents(Composite parent)
	{
		m_composite = new Composite(parent, SWT.NO_BACKGROUND);
		m_image = imageLoader.getImage(IMAGEFILE);
		m_imageData = m_image.getImageData();
		// Sizes the composite to the image so the paint listener's drawImage at (0, 0) fills it
		// exactly.
		m_composite.setSize(m_imageData.width, m_imageData.height);
		m_composite.setLocation(m_location);
		
		m_properties = m_context.getWorkspaceProperties();
		
		// Stored values default to 1 and are handed to the panel, which turns each into a slider
		// position as ILLUMINANCE divided by the value.
		m_channel_y = m_properties.getInt("luminance", 1);
		m_channel_r = m_properties.getInt("red", 1);
		m_channel_g = m_properties.getInt("green", 1);
		m_channel_b = m_properties.getInt("blue", 1);
		
		// Created after m_composite is assigned, because the panel's constructor parents its shell
		// on getShell(), which returns null while m_composite is null.
		m_panel = new VM6101Panel(this, m_channel_y, m_channel_r, m_channel_g, m_channel_b);
		
		m_composite.addPaintListener( new PaintListener()
		{
			public void paintControl(PaintEvent event)
			{
				event.gc.drawImage(m_image, 0, 0);
			}
		});
		
		m_composite.addListener(SWT.MouseHover, new Listener()
		{
			
			public void handleEvent(Event event)
			{
				if (m_panel != null)
				{
					// Converts the composite's top-left corner to display coordinates so the panel
					// opens over the sensor image.
					Point location = Display.getDefault().map(m_composite, null, 0, 0);
					m_panel.open(location.x, location.y);
				}
			}
		});
		
		m_composite.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent event)
			{
				// Releases the image and the panel's shell along with the composite, so dispose()
				// also cleans these up.
				if (m_image != null && !m_image.isDisposed())
					m_image.dispose();
				
				if (m_panel != null)
					m_panel.close();
			}
		});
		
		return m_composite;
	}
	
	protected Shell getShell()
	{
		if (m_composite != null)
			return m_composite.getShell();
		
		return null;
	}
	
	public void init()
	{
		// Needs setProperty("I2C_SLAVE", ...) to have run first; the entity found under that name
		// is cast to I2C_Slave.
		m_i2c_slave = (I2C_Slave) m_context.getEntity(m_i2c_slave_name);
		m_i2c_slave.setI2CDevice(this);
	}
	
	public void process(I2CRequestSignal request)
	{
	}
	
	public void receiveError(NetStateMessage error)
	{
		
	}

	/**
	 * Only a single-byte command with 1 or 4 requested bytes, or any other command shape with 1
	 * requested byte, gets a response; every other combination yields null.
	 */
	public I2CResponseSignal respond(I2CRequestSignal request)
	{
		byte[] cmd = request.getData();
		
		if (cmd != null && cmd.length == 1)
		{
			if (request.getRequestedBytes() == 1)
			{
				// A one-byte read returns REG_Y_STATUS (0x04) as the status value whatever
				// register was addressed.
				return request.createResponseSignal(new byte[] {REG_Y_STATUS});
			}
			else if (request.getRequestedBytes() == 4)
			{
				byte[] data = null;
				
				// the 4 data registers follow each channel's status register
				int channel = (cmd[0] - REG_Y_STATUS - 1) / 5;
				
				// Worked example: command 0x0A gives (10 - 4 - 1) / 5 = 1, the red channel; 0x05,
				// 0x0F and 0x14 give Y, G and B. Integer division truncates toward zero, so 0x04
				// also maps to Y, and any result outside 0 to 3 leaves data null.
				switch (channel)
				{
				case CHANNEL_Y:
					// Values go out big-endian, most significant byte first: 2100 becomes {0x00,
					// 0x00, 0x08, 0x34}.
					data = new byte[] {(byte) (m_channel_y >> 24), (byte) (m_channel_y >> 16), (byte) (m_channel_y >> 8), (byte) (m_channel_y)};
					break;
				case CHANNEL_R:
					data = new byte[] {(byte) (m_channel_r >> 24), (byte) (m_channel_r >> 16), (byte) (m_channel_r >> 8), (byte) (m_channel_r)};
					break;
				case CHANNEL_G:
					data = new byte[] {(byte) (m_channel_g >> 24), (byte) (m_channel_g >> 16), (byte) (m_channel_g >> 8), (byte) (m_channel_g)};
					break;
				case CHANNEL_B:
					data = new byte[] {(byte) (m_channel_b >> 24), (byte) (m_channel_b >> 16), (byte) (m_channel_b >> 8), (byte) (m_channel_b)};
					break;
				}
				
				return request.createResponseSignal(data);
				
			}
			else
				return null;
		}
		else if (request.getRequestedBytes() == 1)
		{
			// Without exactly one command byte, a one-byte read returns REG_REVISION (0).
			return request.createResponseSignal(new byte[] {REG_REVISION});
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Called from the panel's slider listeners; the property key matches the one read in
	 * getContents so the value is reloaded next time.
	 */
	protected void setChannelB(int value)
	{
		m_channel_b = value;
		m_properties.putInt("blue", value);
	}

	protected void setChannelG(int value)
	{
		m_channel_g = value;
		m_properties.putInt("green", value);
	}

	protected void setChannelR(int value)
	{
		m_channel_r = value;
		m_properties.putInt("red", value);
	}

	protected void setChannelY(int value)
	{
		m_channel_y = value;
		m_properties.putInt("luminance", value);
	}

	public void setProperty(String key, String value)
	{
		// Other keys are ignored.
		if (key.equals("I2C_SLAVE"))
		{
			m_i2c_slave_name = value;
		}
	}
}
