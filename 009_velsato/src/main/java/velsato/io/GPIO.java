package velsato.io;

import java.util.List;
import java.util.Vector;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.io.GPIOChannel;

/**
 * The GPIO class is used to control digital input/output (= General Purpose 
 * Input/Output) channels. The channels are looked up from the model when
 * the class is initialized; requests for unknown channels are ignored.
 */

public class GPIO {

    /**
     * The RS422 reset control channel.
     */
    public static final int CHANNEL_RS422_RESETCTL = 0;
    
    
    /**
     * The RS422 bootloader control channel.
     */
    public static final int CHANNEL_RS422_BOOTCTL = 1;
    
    
    
	/**
	 * Logic high for synchronous set output and for returned values of
	 * synchronous get input
	 */
	public static final boolean HIGH = true;

	/**
	 * Logic low for synchronous set output and for returned values of synchronous
	 * get input
	 */
	public static final boolean LOW = false;

    	
	/**
	 * Floating - No pull-up and no pull-down. High Impedance. Input floating.
	 */
	public static final int FLOATING = 0;

	/**
	 * Output Open Drain Driver Pull-Up selected. Open Drain Output. Output low
	 * with integrated pull-up.
	 */
	public static final int OPENDRAIN_LOW = 2;

	/**
	 * Output Open Drain Driver Pull-Up not selected. Open Drain Output. Output
	 * high floating.
	 */
	public static final int OPENDRAIN_HIGH = 3;

	/**
	 * Open Drain Output, same as OPENDRAIN_LOW.
	 */
	public static final int OPENDRAIN = OPENDRAIN_LOW;

	/**
	 * Pull-Up On. High with strong pullup. Input with Pullup.
	 */
	public static final int PULLUP = 4;
	
	/**
	 * Output Push Pull Driver. Output low.
	 */
	public static final int PUSHPULL_LOW = 6;
	
	/**
	 * Output Push Pull Driver. Output high.
	 */
	public static final int PUSHPULL_HIGH = 7;
	
	/**
	 * Output Push Pull Driver. Output low.
	 */
	public static final int PUSHPULL = PUSHPULL_LOW;
	
	
    /**
     *  Private constructor disallows instantiation.
     */  
	  private GPIO() {
	  }
	
	/**
	 * Sets state of selected channel
	 * 
	 * @param channel
	 *            number of the channel
	 * @param state
	 *            state of selected channel (high/low)
	 */
	public static void setState(int channel, boolean state) {
	    // Indices at or past the channel count are ignored. A negative channel is not caught here,
	    // and Vector.get throws ArrayIndexOutOfBoundsException.
	    if (channel < m_channels.size() ) {
            GPIOChannel gpiochannel = m_channels.get( channel );
            gpiochannel.setState( state );
        }
	}

	/**
	 * Gets the state of selected channel.
	 * 
	 * @param channel
	 *            number of the channel
	 * @return state of selected channel, false for unknown channels
	 */
	public static boolean getState(int channel){
		boolean state = false;
        // Unknown channels read as false, the same value as a real LOW input.
        if (channel < m_channels.size() ) {
            GPIOChannel gpiochannel = m_channels.get( channel );
            state = gpiochannel.getState();
        }
        return state;
	}

	/**
	 * Sets the mode of a selected channel.<br>
	 * Must be one of:<br>
	 * <li>GPIO.FLOATING,
	 * <li>GPIO.OPENDRAIN (A value of 0 will drive the output to GND as long as
	 * the bit keeps its value.),
	 * <li>GPIO. OPENDRAIN_HIGH (A value of 0 will disconnect the output
	 * (floating) as long as the bit keeps its value.),
	 * <li>GPIO.PULLUP,
	 * <li>GPIO.PUSHPULL_LOW (Forces output and input to GND.),
	 * <li>GPIO.PUSHPULL_HIGH (Forces output and input to VCC (You still can set
	 * the output level).).
	 * 
	 * @param channel
	 *            number of the channel
	 * @param mode
	 *            type of mode
	 */
	public static void setMode(int channel, int mode){
		// The mode value is passed through without any range check here.
		if (channel < m_channels.size() ) {
			GPIOChannel gpiochannel = m_channels.get(channel);
			gpiochannel.setMode(mode);
		}
	}

	/**
	 * Gets the mode of a channel. 
	 * 
	 * @param channel
	 *            number of the channel
	 * @return type of mode, 0 for unknown channels.
	 *         Can be one of:
	 *         <li>GPIO.FLOATING,
	 *         <li>GPIO.OPENDRAIN,
	 *         <li>GPIO. OPENDRAIN_HIGH,
	 *         <li>GPIO.PULLUP,
	 *         <li>GPIO.PUSHPULL_LOW,
	 *         <li>GPIO.PUSHPULL_HIGH.
	 */
	public static int getMode(int channel) {
	    // 0 is FLOATING, so an unknown channel reports the same mode as a floating one.
	    int mode = 0;
		if (channel < m_channels.size() ) {
            GPIOChannel gpiochannel = m_channels.get(channel);
            mode = gpiochannel.getMode();
		}
		return mode;
	}

	/**
	 * This field sits above the static block below, so it is initialized first; static
	 * initializers run in source order, and the block adds to this list.
	 */
	private static List<GPIOChannel> m_channels = new Vector<>();
	
		//init of the GPIO channels
		static {
		    String classname = "velsato.io.GPIO:";
		
		    int counter = 0;
		
		    GPIOChannel channel = null;
		
		    // Channels are looked up as "velsato.io.GPIO:0", "velsato.io.GPIO:1" and so on, up
		    // to the first missing index. Numbering must be contiguous from 0, because entities
		    // after a gap are never found.
		    while (true) {
		        channel = (GPIOChannel)APIMapper.getInstance().getModelEntity(classname
		                + counter++);
		        if (channel == null) {
		            break;
		        }
		        else {
		            addChannel( channel );
		        }
		    }
		}
	
		private static void addChannel( GPIOChannel channel ) {
		    // A repeated entity is skipped, so it takes no second index, and the channels after it
		    // shift down by one.
		    if ( !m_channels.contains( channel ) ) {
		        m_channels.add( channel );
		    }
		}
}
