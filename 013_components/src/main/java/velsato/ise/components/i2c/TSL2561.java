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
 * Ambient light sensor.
 */
public class TSL2561 extends AbstractViewEntity implements II2C_Device {
	
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.i2c");

	/** Image file path of the component. */
	private static final String IMAGEFILE = "tsl2561.png";
	
	/** Commands and channel identifier. */
	private static final int CHANNEL_0 = 0x0c;
	/**
	 * These are the channel register values. Combined with CMDnWORD they form the read commands
	 * 0xac (0xa0 | 0x0c) and 0xae (0xa0 | 0x0e) handled in processCommand.
	 */
	private static final int CHANNEL_1 = 0x0e;
	
	private static final int CMD_POWER_DOWN = 0x00;
	private static final int CMD_POWER_UP = 0x03;
	
	private static final int CMD_TIMING_SLOW = 0x10;
	private static final int CMD_TIMING_FAST = 0x00;
	
	/** Two-byte command. If a byte has this prefix, a two-byte command is present. */
	private static final int CMDnWORD = 0xa0;	
	
	/** Value of the channel to return to the master. */
	private int m_channel_0;
	/** Value of the channel to return to the master. */
	private int m_channel_1;
	
	/** 
	 * Composite.
	 */
	private Composite m_composite;
	
	/** Data that is returned to the bus master. */
	private byte[] m_data;
	
	/** 
	 * Slave for the connection to the bus.
	 */
	private I2C_Slave m_i2c_slave;

	/** 
	 * Name of the I2C slave to connect to in the net.
	 */
	private String m_i2c_slave_name;
	
	/** 
	 * Image.
	 */
	private Image m_image;

	/** 
	 * Image data.
	 */
	private ImageData m_imageData;
	
	/** Customizing panel. */
	private TSL2561Panel m_panel;
	
	/** Properties. */
	private Properties m_properties;
	
	
	/**
	 * Constructor. <br>
	 */
	public TSL2561() {
		
		super("TSL2561");
	}

	/**
	 * Dispose.
	 */
	public void dispose() {
		
		// dispose the composite
		if( m_composite != null && !m_composite.isDisposed() ) {
			m_composite.dispose();
		}
	}
	
	/**
	 * @param 	parent 	- parent Composite
	 */
	public Control getContents(Composite parent) {
				
		m_composite = new Composite(parent, SWT.NO_BACKGROUND);
		
		// create the image
		m_image = imageLoader.getImage(IMAGEFILE);
		m_imageData = m_image.getImageData();
		
		// Properties
		m_properties = m_context.getWorkspaceProperties();
		// Stored channel values, written back under the same keys by setChannel_0 and
		// setChannel_1. They are 0 when never set.
		m_channel_0 = m_properties.getInt("channel0", 0);
		m_channel_1 = m_properties.getInt("channel1", 0);
		
		// customize panel
		m_panel = new TSL2561Panel(this, m_channel_0, m_channel_1);
		
		// set the size of the composite
		m_composite.setSize(m_imageData.width, m_imageData.height);
		
		m_composite.setLocation(m_location);
		
		// add the Paint-Listener
		m_composite.addPaintListener(new PaintListener() {
			
			public void paintControl(PaintEvent event) {
				event.gc.drawImage(m_image, 0, 0);
			}
		});
		
		// add the MouseHover-Listener
		m_composite.addListener(SWT.MouseHover, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if( m_panel != null ) {
					// The panel is a separate top-level shell, so the composite's origin is mapped
					// to display coordinates.
					Point location = Display.getDefault().map(m_composite, null, 0, 0);
					m_panel.open(location.x, location.y);					
				}
			}
		});
		
		// add the Dispose-Listener
		m_composite.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent event) {
				if( m_image != null && !m_image.isDisposed() ) {
					m_image.dispose();
				}
				if( m_panel != null ) {
					m_panel.close();
				}
			}
		});			
		
		return m_composite;
	}
	
	/**
	 * Returns null until getContents has created the composite.
	 */
	protected Shell getShell() {
		if( m_composite != null ) {
			return m_composite.getShell();
		}
		else {
			return null;			
		}
	}
	
	/**
	 * @see II2C_Device#init()
	 */
	public void init() {
		
		// Needs setProperty with key I2C_SLAVE first. Registering here routes the slave's requests
		// to process and respond.
		m_i2c_slave = (I2C_Slave)m_context.getEntity(m_i2c_slave_name);
		m_i2c_slave.setI2CDevice(this);
	}
	
	/**
	 * I2CRequestSignal ...
	 */
	public void process(I2CRequestSignal request) {
		
		if( request.getData() != null ) {
			
			byte[] cmd = request.getData();
						
			// one byte
			if( cmd.length == 1 ) {
				// A one-byte write selects what the next two-byte read returns. Two-byte writes
				// leave m_data unchanged.
				m_data = processCommand(cmd[0]);
			}
			// two bytes
			else if ( cmd.length == 2 ) {
				processCommand(cmd[0], cmd[1]);
			}
		}
	}
	
	/**
	 * One byte command.
	 * @param cmd
	 */
	private byte[] processCommand(byte cmd) {
		
		// -84
		if( cmd == (byte)0xac ) {
			// Low byte first, so a channel value of 0x123 is sent as 0x23, 0x01.
			return new byte[]{(byte)m_channel_0, (byte)(m_channel_0 >> 8)};
		}
		// -82
		else if( cmd == (byte)0xae ) {
			return new byte[]{(byte)m_channel_1, (byte)(m_channel_1 >> 8)};			
		}
		
		// Any other one-byte command makes the next data read return zeros.
		return new byte[]{0, 0};
	}
	
	/**
	 * Two byte command. The commands are not evaluated yet.
	 * @param cmd_0
	 * @param cmd_1
	 */
	private void processCommand(byte cmd_0, byte cmd_1) {
				
		if( cmd_0 == CMD_POWER_DOWN ) {
			switch (cmd_1) {
			}
		}
		else if( cmd_1 == 1 ) {
			switch (cmd_1) {
			}	
		}
	}


	@Override
	public void receiveError(NetStateMessage error) {
		
	}

	@Override
	public I2CResponseSignal respond(I2CRequestSignal request) {
		
		// Power up
		if( request.getRequestedBytes() == 1 ) {
			// A one-byte read always answers 0x03, the power-up value, whatever was written
			// before.
			byte[] data = {(byte)CMD_POWER_UP};
			return request.createResponseSignal( data );
		}
		// data (Channel 0 and Channel 1)
		else if( request.getRequestedBytes() == 2 ) {
			// m_data is null until the first one-byte write.
			return request.createResponseSignal(m_data);			
		}
		
		// Requests for any other byte count get no response signal.
		return null;
	}
	
	/**
	 * Sets the value of channel 0 and stores it in the properties.
	 */
	protected void setChannel_0(int value) {
		m_channel_0 = value;
		// Persisted so getContents restores the value on the next load.
		m_properties.putInt("channel0", value);
	}
	
	/**
	 * Sets the value of channel 1 and stores it in the properties.
	 */
	protected void setChannel_1(int value) {
		m_channel_1 = value;
		m_properties.putInt("channel1", value);
	}
	
	/**
	 * @see AbstractViewEntity#setProperty(String key, String value)
	 */
	public void setProperty(String key, String value) {
		
		 if( key.equals("I2C_SLAVE") ) {
			 m_i2c_slave_name = value;
		 }
	}	
}
