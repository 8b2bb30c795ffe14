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
 * BH1710: Ambient Light Sensor IC, velsato.ise implementation
 */
public class BH1710 extends AbstractViewEntity implements II2C_Device {

	// IMAGE constants
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.i2c");
	private static final String IMAGEFILE = "bh1710.png";

	// measurement mode commands
	private static final int CHANNEL_CONTINUOUSLY_MEASUREMENT_H = 0x10;
	private static final int CHANNEL_CONTINUOUSLY_MEASUREMENT_M = 0x13;
	private static final int CHANNEL_CONTINUOUSLY_MEASUREMENT_L = 0x16;
	private static final int CHANNEL_ONE_TIME_H = 0x20;
	private static final int CHANNEL_ONE_TIME_M = 0x23;
	private static final int CHANNEL_ONE_TIME_L = 0x26;
	
	// commands
	private static final int CMD_POWER_DOWN = 0x00;
	private static final int CMD_POWER_UP = 0x01;
	private static final int CMD_RESET = 0x07;
	
	/**
	 * Simulated reading returned for each measurement command; the panel writes the same value to
	 * all six.
	 */
	private int m_channel_coninuously_measurement_h;
	
	private int m_channel_coninuously_measurement_m;
	
	private int m_channel_coninuously_measurement_l;
	
	private int m_channel_one_time_h;
	
	private int m_channel_one_time_m;
	
	private int m_channel_one_time_l;
	
	/**
	 * panel to display properties
	 */
	private BH1710Panel m_panel;
	
	/**
	 * the composite drawn in this view component
	 */
	private Composite m_composite;

	/**
	 * the image displayed in this view component
	 */
	private Image m_image;

	/**
	 * the image data used to obtain the image size
	 */
	private ImageData m_imageData;
	
	/**
	 * link to i2c slave
	 */
	private I2C_Slave m_i2c_slave;
	
	/**
	 * the name of the i2c slave
	 */
	private String m_i2c_slave_name;
	
	/**
	 * the properties of the component
	 */
	private Properties m_properties;
	
	/**
	 * Reply prepared by the last one-byte write and sent on a two-byte read. It stays null until a
	 * measurement command arrives, and power, reset and unknown commands set it back to null.
	 */
	private byte [] m_data;
	
	/**
	 * Default constructor.
	 */
	public BH1710() {
		super("BH1710");
	}

	/**
	 * Disposing the composite runs its dispose listener, which frees the image and closes the
	 * panel. The check allows a call before getContents or a second call.
	 */
	@Override
	public void dispose() {
		if ( m_composite != null && !m_composite.isDisposed() )
			m_composite.dispose();
	}

	/**
	 * The composite must exist before the panel is built, because the panel uses getShell() as the
	 * parent of its own shell.
	 */
	public Control getContents(Composite parent) {
		// create composite
		m_composite = new Composite(parent, SWT.NO_BACKGROUND);
		
		// load image
		m_image = imageLoader.getImage(IMAGEFILE);
		m_imageData = m_image.getImageData();
		
		// get stored properties
		m_properties = m_context.getWorkspaceProperties();
		// These keys must match the spelling used by the setters, or stored values are never
		// found. Missing keys read as 0.
		m_channel_coninuously_measurement_h = m_properties.getInt("channel_coninuously_measurement_h", 0);
		m_channel_coninuously_measurement_m = m_properties.getInt("channel_coninuously_measurement_m", 0);
		m_channel_coninuously_measurement_l = m_properties.getInt("channel_coninuously_measurement_l", 0);
		m_channel_one_time_h = m_properties.getInt("channel_one_time_h", 0);
		m_channel_one_time_m = m_properties.getInt("channel_one_time_m", 0);
		m_channel_one_time_l = m_properties.getInt("channel_one_time_l", 0);
		
		// create panel to display properties
		m_panel = new BH1710Panel(this, m_channel_coninuously_measurement_h); // just display first channel
		
		// set size of the composite
		m_composite.setSize(m_imageData.width, m_imageData.height);
		m_composite.setLocation(m_location);

		// create a paint listener for the composite
		m_composite.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent event) {
				event.gc.drawImage(m_image, 0, 0);
			}
		});
				
		// create a mouse hover listener to open the panel
		m_composite.addListener(SWT.MouseHover, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				
				// open the panel at position
				if(m_panel != null){
					// The panel is a separate shell, so the composite origin is mapped to display
					// coordinates.
					Point location = Display.getDefault().map(m_composite, null, 0, 0);
					m_panel.open(location.x, location.y);
				}
			}
		});
		
		// add a listener for the dispose event to free up resources
		m_composite.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent event) {
				
				// dispose image
				if ( m_image != null && !m_image.isDisposed() )
					m_image.dispose();
				
				// close panel
				if(m_panel != null)
					m_panel.close();
			}
		});
		
		// return the composite
		return m_composite;
	}
	
	/**
	 * Returns the shell this view component has been instantiated.
	 * 
	 * @return the shell of this component
	 */
	protected Shell getShell() {
		if ( m_composite != null )
			return m_composite.getShell();
		else
			return null;
	}

	@Override
	public void init() {
		// get i2c slave and register as i2c device
		m_i2c_slave = (I2C_Slave)m_context.getEntity(m_i2c_slave_name);
		// setProperty must have supplied the I2C_SLAVE name before init, and that entity must be
		// an I2C_Slave for the cast to succeed.
		m_i2c_slave.setI2CDevice(this);
	}

	@Override
	public void process(I2CRequestSignal request) {
		if (request.getData() != null) {
			byte[] cmd = request.getData();
			// Only a single-byte write is taken as a command; empty or longer writes leave the
			// previous reply in place.
			if (cmd.length == 1) {
				m_data = processCommand(cmd[0]);
			}
		}
	}

	/**
	 * Returns the value as two bytes, high byte first: 1000 (0x03E8) gives {0x03, 0xE8}. Only the
	 * low 16 bits survive. cmd is a signed byte, so every case value must stay below 0x80 or it
	 * will never match.
	 */
	private byte[] processCommand(byte cmd) {
		int value;
		switch (cmd) {
		// reset chip
		case CMD_RESET:
			// These commands produce no reply data, so a following two-byte read is answered with
			// null data.
			return null;
		// power down chip
		case CMD_POWER_DOWN:
			return null;
		// power up chip
		case CMD_POWER_UP:
			return null;
		// get current value for continuously high resolution (from stored properties)
		case CHANNEL_CONTINUOUSLY_MEASUREMENT_H:
			value = m_channel_coninuously_measurement_h;
			break;
		// get current value for continuously medium resolution (from stored properties)
		case CHANNEL_CONTINUOUSLY_MEASUREMENT_M:
			value = m_channel_coninuously_measurement_m;
			break;
		// get current value for continuously low resolution (from stored properties)
		case CHANNEL_CONTINUOUSLY_MEASUREMENT_L:
			value = m_channel_coninuously_measurement_l;
			break;
		// get current value for measurement on one time (from stored properties)
		case CHANNEL_ONE_TIME_H:
			value = m_channel_one_time_h;
			break;
		// get current value for measurement on one time (from stored properties)
		case CHANNEL_ONE_TIME_M:
			value = m_channel_one_time_m;
			break;
		// get current value for measurement on one time (from stored properties)
		case CHANNEL_ONE_TIME_L:
			value = m_channel_one_time_l;
			break;
		default:
			return null;
		}
		
		// return the value as byte-array
		return new byte[] { (byte) (value >> 8), (byte) value };
	}
	
	@Override
	public void receiveError(NetStateMessage error) {
		// NO-OP
	}

	@Override
	public I2CResponseSignal respond(I2CRequestSignal request) {
		// A one-byte read always answers a single zero byte, independent of m_data. Lengths other
		// than 1 or 2 get no response.
		if(request.getRequestedBytes() == 1){ 
			// HIGH BYTE
			byte[] empty = {0};
			return request.createResponseSignal(empty);
		}else if(request.getRequestedBytes() == 2){ // HIGH && LOW byte
			// return response
			return request.createResponseSignal(m_data);
		}else
			// can't handle request
			return null;
	}
	
	/**
	 * set value for continuous measurement (high mode)
	 * @param value
	 * the new value
	 */
	protected void setChannelContinouslyMeasurementH(int value){
		// set field
		this.m_channel_coninuously_measurement_h = value;
		// write to properties
		m_properties.putInt("channel_coninuously_measurement_h", value);
	}
	
	/**
	 * set value for continuous measurement (medium mode)
	 * @param value
	 * the new value
	 */
	protected void setChannelContinouslyMeasurementM(int value){
		// set field
		this.m_channel_coninuously_measurement_m = value;
		// write to properties
		m_properties.putInt("channel_coninuously_measurement_m", value);
	}
	
	/**
	 * set value for continuous measurement (low mode)
	 * @param value
	 * the new value
	 */
	protected void setChannelContinouslyMeasurementL(int value){
		// set field
		this.m_channel_coninuously_measurement_l = value;
		// write to properties
		m_properties.putInt("channel_coninuously_measurement_l", value);
	}
	
	/**
	 * set value for one time measurement (high mode)
	 * @param value
	 * the new value
	 */
	protected void setChannelOneTimeH(int value){
		// set field
		this.m_channel_one_time_h = value;
		// write to properties
		m_properties.putInt("channel_one_time_h", value);
	}
	
	/**
	 * set value for one time measurement (medium mode)
	 * @param value
	 * the new value
	 */
	protected void setChannelOneTimeM(int value){
		// set field
		this.m_channel_one_time_m = value;
		// write to properties
		m_properties.putInt("channel_one_time_m", value);
	}
	
	/**
	 * set value for one time measurement (low mode)
	 * @param value
	 * the new value
	 */
	protected void setChannelOneTimeL(int value){
		// set field
		this.m_channel_one_time_l = value;
		// write to properties
		m_properties.putInt("channel_one_time_l", value);
	}
	
	/**
	 * Only I2C_SLAVE is recognised; other keys are ignored. key must not be null.
	 */
	public void setProperty(String key, String value) {
		if(key.equals("I2C_SLAVE")) {
			m_i2c_slave_name = value;
		}
		
	}

}
