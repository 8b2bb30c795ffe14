package velsato.ise.components.i2c;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.comm.i2c.I2C_Slave;
import velsato.ise.framework.comm.i2c.II2C_Device;
import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.i2c.I2CRequestSignal;
import velsato.ise.framework.signal.i2c.I2CResponseSignal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 *   This class represents a gui-representation and behaviour of a PCA9555 component.
 *
 */
public class PCA9555 extends AbstractViewEntity implements II2C_Device
{           
    // Commands and their corresponding masks of the I2C_Slave
    private static final int INPUT_PORT_0 = 0x00;
    /**
     * Command bytes of the device registers. Any other command byte is ignored by process and
     * answered with 0 by respond.
     */
    private static final int INPUT_PORT_1 = 0x01;
    private static final int OUTPUT_PORT_0 = 0x02;
    private static final int OUTPUT_PORT_1 = 0x03;
    private static final int CONFIG_PORT_0 = 0x06;
    private static final int CONFIG_PORT_1 = 0x07;
    
    /**
     * CLR_MASK[i] is the complement of SET_MASK[i], and index i is the pin number, e.g.
     * CLR_MASK[3] = 0xF7 clears bit 3 and SET_MASK[3] = 0x08 sets it.
     */
    private static final byte[] CLR_MASK = new byte[] {
        (byte) 0xFE, (byte) 0xFD, (byte) 0xFB, (byte) 0xF7,
        (byte) 0xEF, (byte) 0xDF, (byte) 0xBF, 0x7F
    };
    
    private static final byte[] SET_MASK = new byte[] {
        0x01, 0x02, 0x04, 0x08,
        0x10, 0x20, 0x40, (byte) 0x80
    };
    
    /**
     * The list of channels representing port 0.<br> 
     */
    private List<PCA9555Channel> m_channels_0;

    /**
     * The list of channels representing port 1.<br> 
     */
    private List<PCA9555Channel> m_channels_1;
    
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
    public PCA9555()
    {
        super("PCA9555");
    }
    
    /** 
     * This method overrides the inherited AbstractViewEntity.dispose
     * method.<br>
     */
    @Override
    public void dispose()
    {
        // do nothing
    }
    
    /** 
     * This method overrides the inherited AbstractViewEntity.getContents
     * method.<br>
     * 
     * @return org.eclipse.swt.widgets.Control    
     * 
     * @param composite org.eclipse.swt.widgets.Composite
     */
    @Override
    public Control getContents(Composite composite)
    {
        return null;
    }     
    
    /** 
     * This method initializes the PCA9555.<br>
     */
    @Override
    public void init()
    {
        // connect to the corresponding i2c slave
        m_i2c_slave = (I2C_Slave) m_context.getEntity(m_i2c_slave_name);
        // m_i2c_slave_name comes from the I2C_SLAVE property, so setProperty must have run before
        // init, and the named entity must be an I2C_Slave.
        m_i2c_slave.setI2CDevice(this);
        
        // connect to the 16 pcs of pca9555channel components
        m_channels_0 = new ArrayList<PCA9555Channel>(8);
        m_channels_1 = new ArrayList<PCA9555Channel>(8);
        
        for(int i = 0; i < 8; i++)
        {
            // Expects the entities "PCA9555.P00" to "PCA9555.P07" and "PCA9555.P10" to
            // "PCA9555.P17" to exist as PCA9555Channel. The list index equals the pin number, and
            // the helpers below read exactly 8 entries.
            String id = "PCA9555.P0" + i;
            
            m_channels_0.add((PCA9555Channel) m_context.getEntity(id));
        }
        
        for(int i = 0; i < 8; i++)
        {
            String id = "PCA9555.P1" + i;
            
            m_channels_1.add((PCA9555Channel) m_context.getEntity(id));
        }        
    }
    
    /** 
     * This method overrides the inherited
     * II2C_Device.process method.<br>
     * 
     * @param command velsato.ise.framework.signal.i2c.I2CRequestSignal
     */
    @Override
    public void process(I2CRequestSignal command)
    {
        // A write is the command byte followed by one or two data bytes; writes of any other
        // length are ignored. Data bytes are masked with 0xff so the bit tests see 0..255.
        byte[] cmd = command.getData();        
        
        if(cmd.length == 2)
        {
            // process the command
            switch(cmd[0])
            {
                case OUTPUT_PORT_0:                    
                    // process the output-command of the port 0
                    processOutput(m_channels_0, cmd[1] & 0xff);    

                    break;
                case OUTPUT_PORT_1:                    
                    // process the output-command of the port 1
                    processOutput(m_channels_1, cmd[1] & 0xff);    

                    break;
                case CONFIG_PORT_0:
                    // process the configuration-command of the port 0
                    processConfig(m_channels_0, cmd[1] & 0xff);    

                    break;
                case CONFIG_PORT_1:
                    // process the configuration-command of the port 1
                    processConfig(m_channels_1, cmd[1] & 0xff);    

                    break;
            }            
        }
        else if(cmd.length == 3)
        {
            // With two data bytes the second one goes to the other register of the pair, so a
            // write starting at port 1 sets port 1 first and port 0 second.
            switch(cmd[0])
            {
                case OUTPUT_PORT_0:
                    // process the output-command of the port 0
                    processOutput(m_channels_0, cmd[1] & 0xff);                    
                    // process the output-command of the port 1
                    processOutput(m_channels_1, cmd[2] & 0xff);    

                    break;
                case OUTPUT_PORT_1:
                    // process the output-command of the port 0
                    processOutput(m_channels_0, cmd[2] & 0xff);                    
                    // process the output-command of the port 1
                    processOutput(m_channels_1, cmd[1] & 0xff);    

                    break;
                case CONFIG_PORT_0:
                    // process the configuration-command of the port 0
                    processConfig(m_channels_0, cmd[1] & 0xff);                    
                    // process the configuration-command of the port 1
                    processConfig(m_channels_1, cmd[2] & 0xff);                    
                    
                    break;
                case CONFIG_PORT_1:
                    // process the configuration-command of the port 0
                    processConfig(m_channels_0, cmd[2] & 0xff);                    
                    // process the configuration-command of the port 1
                    processConfig(m_channels_1, cmd[1] & 0xff);                    
                    
                    break;
            }
        }
    }
    
    /** 
     * This method sets the mode of all pca9555channels.<br>
     * 
     * @param channels java.util.List, the channels of a port
     * @param cmd int, the command to be executed
     */
    private void processConfig(List<PCA9555Channel> channels, int cmd)
    {
        // A 1 bit makes the pin an input and a 0 bit an output, e.g. 0xF0 makes pins 0 to 3
        // outputs and pins 4 to 7 inputs.
        for(int i = 0; i < 8; i++)
        {            
            PCA9555Channel channel = channels.get(i);

            // request the bit of the configuration from the command
            int bit = cmd & SET_MASK[i];

            // if the returned value is high the channel is configured as an input
            if(bit != 0)
                channel.setMode(PCA9555Channel.INPUT);           
            else       
                channel.setMode(PCA9555Channel.OUTPUT);           
        }        
    }
    
    /** 
     * This method sets the state of all pca9555channels.<br>
     * 
     * @param channels java.util.List, the channels of a port
     * @param cmd int, the command to be executed
     */
    private void processOutput(List<PCA9555Channel> channels, int cmd)
    {
        // On a pin in input mode, setState only stores the level without sending it. respondInput
        // then reports that stored level until an incoming signal replaces it.
        for(int i = 0; i < 8; i++)
        {            
            PCA9555Channel channel = channels.get(i);
            
            // request the bit of the output-command
            int bit = cmd & SET_MASK[i];
            
            // output
            // if the returned value is high the channel is activated
            if(bit != 0)
                channel.setState(true);            
            else
                channel.setState(false); 
        }        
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
        // Only reads of exactly one byte are answered; every other request returns null.
        byte[] cmd = request.getData();
        
        // a 1 byte request without a command byte is answered with 0
        if(cmd.length == 0 && request.getRequestedBytes() == 1)
            return request.createResponseSignal(new byte[] {(byte) 0});  
        
        if(cmd.length == 1 && request.getRequestedBytes() == 1)
        {
            // Stays 0 for command bytes other than the input and configuration registers.
            byte data = 0;
            
            // process the command
            switch(cmd[0])
            {
                case INPUT_PORT_0:
                    // process the input-command of the port 0
                    data = respondInput(m_channels_0);
                    
                    break;
                case INPUT_PORT_1:
                    // process the input-command of the port 1
                    data = respondInput(m_channels_1);
                    
                    break;
                case CONFIG_PORT_0:
                    data = respondConfig(m_channels_0);
                    
                    break;
                case CONFIG_PORT_1:
                    // process the configuration-command of the port 1
                    data = respondConfig(m_channels_1);
                    
                    break;                    
            }
            
            return request.createResponseSignal(new byte[] {data});  
        }
        
        return null;
    }
    
    /** 
     * This method returns the byte representing the configuration of all
     * channels of one port.<br>
     * 
     * @param channels java.util.List, the channels of a port
     * @return byte
     */
    private byte respondConfig(List<PCA9555Channel> channels)
    {
        byte config = 0;
        
        for(int i = 0; i < 8; i++)
        {
            PCA9555Channel channel = channels.get(i);
            
            // Mirrors processConfig: output gives 0 and every other mode gives 1, including a
            // channel whose mode was never set.
            if(channel.getMode() == PCA9555Channel.OUTPUT)
                // the bit is cleared, if the channel is configured as an output
                config &= CLR_MASK[i];
            else
                config |= SET_MASK[i];
        }        
        
        return config;
    }
    
    /** 
     * This method returns the byte respresenting the state of all
     * channels of one port.<br>
     * 
     * @param channels java.util.List, the channels of a port
     * @return byte
     */
    private byte respondInput(List<PCA9555Channel> channels)
    {
        // Bits are inverted against the channel states: a high channel reads 0 and a low channel
        // reads 1, e.g. only pin 0 high gives 0xFE. Every bit is either set or cleared, so the
        // start value does not matter.
        byte input = 0;
        
        for(int i = 0; i < 8; i++)
        {
            PCA9555Channel channel = channels.get(i);
            
            // clear the bit, if the channel is high 
            if(channel.getState())
                input &= CLR_MASK[i];
            else 
                input |= SET_MASK[i];
        }
        
        return input;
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
        // Other keys are ignored.
        if(key.equals("I2C_SLAVE"))
            m_i2c_slave_name = value;
    }   
}
