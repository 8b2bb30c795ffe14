package velsato.io;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.io.PWMChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  <p>The PWM (Pulse-Width Modulation) class has methods to control the 
 *  higher-level PWM capabilities of the target device.</p>
 *
 */
public class PWM {

    /**
     *  This method returns the current duty cycle of a PWM channel.
     *  The range is from zero for 0% up to and incooperate 255 for 
     *  100%.
     *
     *  @param  channel     javacall index of the channel
     *  @return             current duty cycle [0..255]; zero if the 
     *                      requested channel doesn't exist
     */
    public static int getDuty(int channel) {
        // Stays 0 for an unknown channel, so callers cannot tell a missing channel from a 0% duty
        // cycle.
        int duty = 0;

        // Channel numbers are positions in m_channels, in the order they were found by the static
        // initializer.
        if(channel < m_channels.size()) {
            PWMChannel pwmchannel = m_channels.get(channel);
            // The channel stores the duty as a fraction 0.0..1.0. It is scaled back to 0..255 and
            // truncated, e.g. 0.5 gives 127.
            duty = (int) (pwmchannel.getDutyCycle() * 255.0F);
            log.debug("channel: " + channel + " > return: " + duty);
        } else {
            log.warn("Channel " + channel + " doesn't exist!");
        }
        return duty;
    }

    /**
     *  This method returns the currently set frequency of a PWM channel.
     *
     *  @param  channel     javacall index of the channel
     *  @return             frequency in Hz; zero if the requested channel 
     *                      doesn't exist
     */
    public static int getFrequency(int channel) {
        int freq = 0;

        if(channel < m_channels.size()) {
            PWMChannel pwmchannel = m_channels.get(channel);
            freq = pwmchannel.getFrequency();
            log.debug("channel: " + channel + " > return: " + freq);
        } else {
            log.warn("Channel " + channel + " doesn't exist!");
        }
        return freq;
    }

    /**
     *  This method will set a PWM channel as a resource to be in use or to 
     *  be free.
     *
     *  @param  channel     javacall index of the channel
     *  @param  active      <i>true</i> sets the channel in use; <i>false</i> 
     *                      releases the channel
     */
    public static void setActive(int channel, boolean active) {
        // An unknown channel is silently ignored here, but the debug line is still logged.
        if(channel < m_channels.size()) {
            PWMChannel pwmchannel = m_channels.get(channel);
            pwmchannel.setActive(active);
            pwmchannel.sendSignal();
        }
        log.debug("channel: " + channel +
                  ", active: " + active);
    }

    /**
     *  This method sets the duty cycle for a PWM channel.
     *  The range is from zero for 0% up to and incooperate 
     *  255 for 100%.
     *
     *  @param  channel     javacall index of the channel
     *  @param  cycle       new duty cycle [0..255]
     */
    public static void setDuty(int channel, int cycle) {
        if(channel < m_channels.size()) {
            PWMChannel pwmchannel = m_channels.get(channel);
            // Converts 0..255 to a fraction, e.g. 255 gives 1.0 and 0 gives 0.0.
            pwmchannel.setDutyCycle(cycle / 255.0F);
            pwmchannel.sendSignal();
            log.debug("channel: " + channel +
                      ", cycle: " + cycle);
        } else {
            log.warn("Channel " + channel + " doesn't exist!");
        }
    }

    /**
     *  This method sets all PWM channels to a certain frequency.
     *  The frequency is clamped to [244..32767].
     *
     *  @param  freq        frequency in Hz
     */
    public static void setFrequency(int freq) {
        // Clamp, e.g. 100 becomes 244 and 40000 becomes 32767. There is only one frequency for all
        // channels.
        if(freq < 244)
            freq = 244;
        else if(freq > 32767)
            freq = 32767;

        for(Iterator<PWMChannel> i = m_channels.iterator();i.hasNext();) {
            PWMChannel channel = i.next();
            channel.setFrequency(freq);
            channel.sendSignal();
        }
        log.debug("freq: " + freq);
    }

    /** Logger */
    private static Log log = LogFactory.getLog(PWM.class);

    /** Vector of all PWM channels */
    private static List<PWMChannel> m_channels = new Vector<PWMChannel>();

    static {
        // log and m_channels are declared above this block, so they are initialised before it
        // runs. Moving the block above them would leave m_channels null inside addChannel.
        String classname = "velsato.io.PWM:";
        int counter = 0;
        PWMChannel channel;

        // Looks up "velsato.io.PWM:0", ":1", and so on, and stops at the first null. A gap in the
        // numbering hides every later channel.
        while((channel = ((PWMChannel) APIMapper.getInstance().getModelEntity(classname + counter))) != null) {
            counter++;
            addChannel(channel);
        }
    }

    /**
     *  This method adds a certain PWM channel to the inner list for 
     *  further usage.
     *
     *  @param  channel new PWM channel
     */
    private static void addChannel(PWMChannel channel) {
        // An entity returned twice is kept once, which shifts the numbers of all channels found
        // after it.
        if(!m_channels.contains(channel)) {
            m_channels.add(channel);
        }
    }

    /**
     *  There is nothing to do for the protected contructor.
     */
    protected PWM() {
    }
}
