package velsato.ise.components.i2c;

import java.text.DecimalFormat;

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
 * Simulated LM75: every read answers with the current temperature as a whole-degree byte, followed
 * by 0x80 for a half degree or 0x00 otherwise.
 */
public class LM75 extends AbstractViewEntity implements II2C_Device {

	private static final String IMAGEFILE = "lm75.png";
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.i2c");
	
	/**
	 * the composite drawn in this view component
	 */
	private Composite m_composite;
	
	/**
	 * the link to the i2c slave object
	 */
	private I2C_Slave m_i2c_slave;
	
	/**
	 * the name of the i2c slave
	 */
	private String m_i2c_slave_name;

	/**
	 * the image displayed in this view component
	 */
	private Image m_image;

	/**
	 * the image data used to obtain the image size
	 */
	private ImageData m_imageData;
	
	/**
	 * the panel to control temperature
	 */
	private LM75Panel m_panel;
	
	/**
	 * the properties of the component
	 */
	private Properties m_properties;

	/**
	 * the current temperature
	 */
	private float m_temperature;
	
	/**
	 * Default constructor.
	 */
	public LM75() {
		super("LM75");
	}
	
	public void dispose() {
		if ( m_composite != null && !m_composite.isDisposed() )
			m_composite.dispose();
	}
	
	/**
	 * The composite must exist before the panel is created, since the panel's shell is parented on
	 * getShell(). The stored temperature is the float string written by setTemperature; 10 is used
	 * when none is stored.
	 */
	public Control getContents(Composite parent) {
		// create composite
		m_composite = new Composite(parent, SWT.NO_BACKGROUND);
		
		// load image
		m_image = imageLoader.getImage(IMAGEFILE);
		m_imageData = m_image.getImageData();

		// set size of the composite
		m_composite.setSize(m_imageData.width, m_imageData.height);
		m_composite.setLocation(m_location);
		
		// get properties
		m_properties = m_context.getWorkspaceProperties();
		// get default value from properties 
		String temp = m_properties.get("temperature", "10");
		// convert to float
		m_temperature = Float.parseFloat(temp);
		
		// create panel
		m_panel = new LM75Panel(this, m_temperature);

		// create a paint listener for the composite
		m_composite.addPaintListener(new PaintListener() {
			
			public void paintControl(PaintEvent event) {
				event.gc.drawImage(m_image, 0, 0);
			}
		});
				
		// create a mouse hover listener to open the panel
		m_composite.addListener(SWT.MouseHover, new Listener() {
			
			public void handleEvent(Event event) {
				// open the panel at the composites position
				if(m_panel != null){
					Point location = Display.getDefault().map(m_composite, null, 0, 0);
					m_panel.open(location.x, location.y);
				}
			}
		});
		
		// add a listener for the dispose event to free up resources
		m_composite.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent event) {
				
				// dispose image
				if ( m_image != null && !m_image.isDisposed() )
					m_image.dispose();
				
				// Closing disposes the panel shell, which also frees its icons.
				if(m_panel!=null)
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
	
	public void init() {
		// get i2c slave and register as i2c device
		m_i2c_slave = (I2C_Slave)m_context.getEntity(m_i2c_slave_name);
		m_i2c_slave.setI2CDevice(this);		
	}

	/**
	 * Writes are ignored, so a read never depends on anything written before.
	 */
	public void process(I2CRequestSignal request) {
		// not implemented
	}

	@Override
	public void receiveError(NetStateMessage error) {
		// not implemented
	}

	/**
	 * Requests for other than 1 or 2 bytes get null. temp1 is cast to a byte, so only -128..127
	 * survive unchanged.
	 */
	public I2CResponseSignal respond(I2CRequestSignal request) {
		
		// Null signal that will be returned if no response can be sent
		I2CResponseSignal response = null;
		
		// respond current temperature
		float temp = m_temperature;
		
		// split temperature
		
		// create decimal format for splitting
		DecimalFormat df = new DecimalFormat("0.0");
		df.setNegativePrefix("-");
		// create string which will comprise two strings
		String tempStr = df.format(temp);
		// split at decimal separator
		int temp1 = Integer.parseInt(tempStr.substring(0, tempStr.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator())));
		// temp1 is the integer part and temp2 the first decimal digit of the value rounded to one
		// place. The default locale's separator is used both to format and to split, so the two
		// agree. Example: 21.7 formats to "21.7", giving temp1 21 and temp2 7, which becomes 128.
		int temp2 = Integer.parseInt(tempStr.substring(tempStr.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator()) + 1));
		
		// check temp2
		if(temp2 < 3)
			// round down to .0
			temp2 = 0;
		else if(temp2 < 8)
			// round to .5
			temp2 = 128;
		else{
			// round to the next full degree
			temp2 = 0;
			// Digits 8 and 9 round away from zero: 21.8 becomes 22 and -3.8 becomes -4.
			if(temp < 0)
				temp1--;		
			else
				temp1++;	
		}
		
		// A negative half degree is sent as the lower whole degree plus 0.5: -3.5 gives temp1 -4
		// and the bytes {0xFC, 0x80}.
		if ( temp < 0 && (temp2 == 128))
			temp1--;
		
		// check number of requested bytes
		if(request.getRequestedBytes() == 1){
			// create temperature byte array
			byte[] data = new byte[] { (byte)temp1 };
			
			// create response with temperature value
			response = request.createResponseSignal(data);
		
		}else if(request.getRequestedBytes() == 2){
			// create temperature byte array
			byte[] data = new byte[] { (byte)(temp1 & 0xFF), (byte)(temp2 & 0xFF) };
			
			// create response with temperature value
			response = request.createResponseSignal(data);
		}
		// return the response
		return response;
	}
	
	
	/**
	 * Only I2C_SLAVE is recognised, and it must be set before init.
	 */
	public void setProperty(String key, String value) {
		if(key.equals("I2C_SLAVE"))
			m_i2c_slave_name = value;
	}
	
	/**
	 * Set the temperature of this sensor
	 * @param temperature The temperature to set
	 */
	protected void setTemperature(float temperature) {
		// set new temperature
		this.m_temperature = temperature;
		// set default value in properties
		this.m_properties.put("temperature", ""+this.m_temperature);
	}
}
