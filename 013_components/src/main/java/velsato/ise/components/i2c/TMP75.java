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
 *   This class represents the VelsaTo gui-representation and behaviour of the TMP75 temperature sensor.
 *
 */
public class TMP75 extends AbstractViewEntity implements II2C_Device
{
    
    // the image file
    private final static String IMAGEFILE = "tmp75.jpg";  
    
    // the image loader
    private final static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.i2c");
    
    // the gui components
    private Composite m_composite;
    
    // the associated TMP75Panel
    private TMP75Panel m_panel;
    
    // the image
    private Image m_image;
    private ImageData m_imageData;  
        
    // the registry of the TMP75
    private Properties m_properties;

    // The temperature associated with the TMP75
    private float m_temperature;     

    /** 
     * The i2c-slave being associated to this device.<br> 
     */    
    private I2C_Slave m_i2c_slave;
    
    /** 
     * The name of the associated i2c-slave of this device.<br> 
     */    
    private String m_i2c_slave_name;
    
    /** 
     * The default constructor of the class.<br> 
     */    
    public TMP75()
    {
        super("TMP75");
    }

    /** 
     * This method overrides the inherited AbstractViewEntity.dispose
     * method.<br>
     */
    @Override
    public void dispose()
    {
        if(m_composite != null && ! m_composite.isDisposed())
            m_composite.dispose();
    }
    
 
    /** 
     * This method overrides AbstractViewEntity.getContents method.<br> 
     * 
     * @return org.eclipse.swt.widgets.Control   
     * 
     * @param parent org.eclipse.swt.widgets.Composite
     */
    @Override
    public Control getContents(Composite parent)
    {        
        // create the main panel
        m_composite = new Composite(parent, SWT.NO_BACKGROUND);
        
        // load the image
        m_image = imageLoader.getImage(IMAGEFILE);
        m_imageData = m_image.getImageData();
        
        // set the bounds of the swt composite
        m_composite.setSize(m_imageData.width, m_imageData.height);
        m_composite.setLocation(m_location);
        
        // fetch the temperature from the registry
        m_properties = m_context.getWorkspaceProperties();
        // Falls back to 10 degrees when no temperature is stored. A stored value that is not a
        // number makes parseFloat throw.
        String temp = m_properties.get("temperature", "10");
        m_temperature = Float.parseFloat(temp);
        
        // build the TMP75Panel
        m_panel = new TMP75Panel(this, m_temperature);
        
        // add a paint listener to the main composite
        m_composite.addPaintListener(new PaintListener()
        {
            @Override
            public void paintControl(PaintEvent event)
            {
                // draw the image
                event.gc.drawImage(m_image, 0, 0);
            }
        });
        
        // add a mouse hover listener to open the TMP75Panel
        m_composite.addListener(SWT.MouseHover, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                // open the TMP75_Panel
                if(m_panel != null)
                {
                    // get the location of the composite
                    Point location = Display.getDefault().map(m_composite, null, 0, 0);
                        
                    m_panel.open(location.x, location.y);
                }
            }
        });
        
        // add a dispose listener to the main composite
        m_composite.addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent event)
            {
                // dispose the image
                if(m_image != null && ! m_image.isDisposed())
                    m_image.dispose();  
                
                // dispose the TMP75Panel
                if(m_panel != null)
                    m_panel.close();
            }
        });
        
        return m_composite;
    }
    
   /** 
    * This method returns the shell associated with the
    * TMP75's composite.<br>
    * 
    * @return org.eclipse.swt.widgets.Shell
    */
    protected Shell getShell()
    {
        // return the shell associated with the composite
        if(m_composite != null)
            return m_composite.getShell();
        
        // Before getContents has run there is no composite and therefore no shell.
        return null;
    }  
    
    /** 
     * This method initializes the TMP75.<br>
     */
    @Override
    public void init()
    {
        // connect to the corresponding i2c slave and set the TMP75 as its i2c-device
        m_i2c_slave = (I2C_Slave) m_context.getEntity(m_i2c_slave_name);
        // setProperty("I2C_SLAVE") must have run before init, and the named entity must be an
        // I2C_Slave.
        m_i2c_slave.setI2CDevice(this);
    }

    /** 
     * This method overrides the inherited
     * II2C_Device.process method.<br>
     * 
     * @param request velsato.ise.framework.signal.i2c.I2CRequestSignal
     */
    @Override
    public void process(I2CRequestSignal request)
    {
        // do nothing
    }
   
    /** 
     * This method overrides the inherited
     * II2C_Device.receiveError method.<br>
     * 
     * @param message velsato.ise.framework.net.NetStateMessage
     */
    @Override
    public void receiveError(NetStateMessage message)
    {
        // do nothing
    }
    
    /** 
     * This method overrides the inherited
     * II2C_Device.respond method.<br>
     * 
     * @param request velsato.ise.framework.signal.i2c.I2CRequestSignal
     * @return velsato.ise.framework.signal.i2c.I2CResponseSignal
     */
    @Override
    public I2CResponseSignal respond(I2CRequestSignal request)
    {                        
        // the integer and fraction parts of the temperature
        int temp1;
        int temp2;        
        
        // generate the current temperature                        
        float temp = m_temperature;
        
        
        // The temperature is rounded to one decimal and split at the locale's decimal separator,
        // so a comma separator works too, e.g. "21.4" gives temp1 = 21 and temp2 = 4.
        DecimalFormat df = new DecimalFormat("0.0");
        df.setNegativePrefix("-");
        String tempStr = df.format(temp);
        char separator = df.getDecimalFormatSymbols().getDecimalSeparator();

        temp1 = Integer.parseInt(tempStr.substring(0, tempStr.indexOf(separator)));
        temp2 = Integer.parseInt(tempStr.substring(tempStr.indexOf(separator) + 1));
        
        // round to half degrees, 0x80 in the second byte stands for 0.5
        if(temp2 < 3)
            temp2 = 0;
        else if(temp2 < 8)
            temp2 = 0x80;
        else
        {
            // Tenths 0 to 2 become .0 and tenths 3 to 7 become .5. Tenths 8 and 9 move to the next
            // whole degree away from zero, e.g. 21.8 gives 22 and 0x00.
            temp2 = 0;
            
            if(temp < 0)
                temp1 -= 1;
            else
                temp1 += 1;
        }
        
        // For negative values the half-degree bit is added to a two's complement integer part, so
        // that part is lowered by one. For example, -3.5 gives temp1 = -4 and the bytes 0xFC 0x80,
        // and -0.4 gives 0xFF 0x80.
        if(temp < 0 && temp2 == 0x80)
            temp1 -= 1;
            

        // generate the response signal 
        if(request.getRequestedBytes() == 1)
        {
            // A one-byte read gets only the whole degrees. Values outside -128..127 wrap when
            // masked to a byte.
            byte[] data = new byte[] {(byte) (temp1 & 0xFF)};

            return request.createResponseSignal(data);            
        }
        else if(request.getRequestedBytes() == 2)
        {
            byte[] data = new byte[] {(byte) (temp1 & 0xFF), (byte) (temp2 & 0xFF)};

            return request.createResponseSignal(data);            
        }
        
        // Reads of any other length return null.
        return null;
    }
  
    /** 
     * This method overrides the inherited AbstractViewEntity.setProperty
     * method.<br>
     * 
     * @param key java.lang.String
     * @param value java.lang.String
     */
    @Override
    public void setProperty(String key, String value)
    {
        if(key.equals("I2C_SLAVE"))
            m_i2c_slave_name = value;
    }        
    
    /** 
     * This method sets the temperature of the TMP75.<br>
     * 
     * @param temperature float, the temperature to be set
     */  
    protected void setTemperature(float temperature)
    {
        // getContents must have run first, since m_properties is set there. The value is stored as
        // text and parsed back by getContents.
        m_temperature = temperature;
        
        m_properties.put("temperature", "" + temperature);
    }   
}
