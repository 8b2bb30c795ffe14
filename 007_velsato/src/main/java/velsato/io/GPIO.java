package velsato.io;

import java.util.List;
import java.util.Vector;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.io.GPIOChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interface to the general purpose I/O capabilities.
 * <br />All GPIOChannels are held in a list and accessed by their channel number.
 */

public class GPIO
{
    /** The output logger */
    private static Log log = LogFactory.getLog(GPIO.class);

    /**
     * Set mode of GPIO pin to <code>FLOATING</code>.
     * @see #setMode(int, int)
     */
    public static final int FLOATING = 0x00;

    /**
     * Set the state of a GPIO pin to <code>HIGH</code>.
     * @see #setState(int, boolean)
     */
    public static final boolean HIGH = true;
    /**
     * Set the state of a GPIO pin to <code>LOW</code>.
     * @see #setState(int, boolean)
     */
    public static final boolean LOW = false;

    /**
     * Set mode of GPIO pin to <code>OPENDRAIN</code>.
     * @see #setMode(int, int)
     */
    public static final int OPENDRAIN = 0x02;

    /**
     * Set mode of GPIO pin to <code>OPENDRAIN_HIGH</code>.
     * @see #setMode(int, int)
     */
    public static final int OPENDRAIN_HIGH = 0x03;


    /**
     * Set mode of GPIO pin to <code>OPENDRAIN_LOW</code>.
     * @see #setMode(int, int)
     */
    public static final int OPENDRAIN_LOW = 0x02;


    /**
     * Set mode value of GPIO pin to <code>PULLUP</code>.
     * @see #setMode(int, int)
     */
    public static final byte PULLUP = 0x04;
    
    /**
     * Set mode of GPIO pin to <code>PUSHPULL</code>.
     * @see #setMode(int, int)
     */
    public static final byte PUSHPULL = 0x06;
    /**
     * Set mode of GPIO pin to <code>PUSHPULL_HIGH</code>.
     * @see #setMode(int, int)
     */
    public static final byte PUSHPULL_HIGH = 0x07;
    /**
     * Set mode value of GPIO pin to <code>PUSHPULL_LOW</code>.
     * @see #setMode(int, int)
     */
    public static final byte PUSHPULL_LOW = 0x06;

    /** List containing all GPIO channels. */
    private static List<GPIOChannel> m_channels;
    
    /** Builds the list of GPIO channels */
    static {
        // Channel models are looked up as "velsato.io.GPIO:0", ":1" and so on until the first
        // null. A missing number ends the list, and any numbers after it are never mapped.
        String classname = "velsato.io.GPIO:";
        int counter;
        GPIOChannel channel;
        
        // Create list
        m_channels = new Vector<GPIOChannel>();
    
        // Map channel models
        counter = 0;
        
        do {
            // Get channel
            channel = (GPIOChannel)APIMapper.getInstance().getModelEntity(classname+counter++);
    
            // Null inserted? -> end of the list!
            if (channel == null) {
                break;
            }
            // Add GPIO-channel to the list
            GPIO.addChannel(channel);    
        } while(true);
    }
    
        /**
         * Adds a given Channel to the GPIO list
         */
        private static void addChannel(GPIOChannel channel) {
                // No duplicates?
                if (!m_channels.contains(channel)) {
                        // Duplicates are detected with equals and skipped. A channel's number is
                        // therefore its position in this list, not the counter used to look it up.
                        m_channels.add(channel);
                }
        }

    /**
     * Read current mode setting of GPIO pin.
     *
     * @return Returns the current mode of the pin.
     */
    public static int getMode(int channel) {
        GPIOChannel gpiochannel;
        int mode = 0x00;
    
        // Only the upper bound is checked; a negative channel reaches Vector.get, which throws
        // ArrayIndexOutOfBoundsException. An unknown channel logs a warning and returns 0, the
        // FLOATING value.
        if (channel < m_channels.size()) {
            // get channel
            gpiochannel = m_channels.get(channel);
            
            // read mode
            mode = gpiochannel.getMode();
            
            log.debug("channel: " + channel + " > return: " + mode);
        } else {
            log.warn("Channel " + channel + " doesn't exist!");
        } 
        return mode;
    }

    /**
     * Read current state of GPIO pin.
     *
     * @return Returns the current state of the pin.
     */
    public static boolean getState(int channel) {
        GPIOChannel gpiochannel;
        boolean state = LOW;
    
        // Unknown channels read as LOW.
        if (channel < m_channels.size()) {
            // get channel
            gpiochannel = m_channels.get(channel);
            
            // read state
            state = gpiochannel.getState();

            log.debug("channel: " + channel + " > return: " + state);
        } else {
            log.warn("Channel " + channel + " doesn't exist!");
        } 

        return state;
    }

    /**
     * Sets a new mode for this GPIO pin.
     *
     * @param channel Number of the channel to set the mode for.
     * @param mode PULLUP, FLOATING, OPENDRAIN, OPENDRAIN_HIGH,
     *        OPENDRAIN_LOW, PUSHPULL, PUSHPULL_HIGH, PUSHPULL_LOW.
     */ 
    public static void setMode(int channel, int mode) {
        // OPENDRAIN equals OPENDRAIN_LOW and PUSHPULL equals PUSHPULL_LOW, and the HIGH variants
        // add bit 0, so getMode cannot tell a plain mode from its LOW variant. Out-of-range
        // channels are ignored with a warning.
        GPIOChannel gpiochannel;
   
        if (channel < m_channels.size()) {
            // get channel
            gpiochannel = m_channels.get(channel);
            
            // set new mode
            gpiochannel.setMode(mode);        
            
            log.debug("channel: " + channel + ", mode:" + mode);
        } else {
            log.warn("Channel " + channel + " doesn't exist!");
        } 
    }

    /**
     * Set a new state for this GPIO pin.
     *
     * @param channel Number of the channel to set the state for.
     * @param state Value to set the channel to (HIGH or LOW)
     */
    public static void setState(int channel, boolean state) {
        GPIOChannel gpiochannel;

        // Unknown channels are ignored with a warning, and the state is not stored anywhere.
        if (channel < m_channels.size()) {
            // get channel
            gpiochannel = m_channels.get(channel);
    
            // set new state
            gpiochannel.setState(state);
            
            log.debug("channel: " + channel + ", state: " + state);
        } else {
            log.warn("Channel " + channel + " doesn't exist!");
        } 
    
    }
}
