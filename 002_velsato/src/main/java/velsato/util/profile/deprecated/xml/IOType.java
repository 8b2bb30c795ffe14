/*
 * Base for channel-based peripherals; getChannel returns the channel text as an int, or -1 when it
 * is missing or cannot be parsed.
 */
package velsato.util.profile.deprecated.xml;

public abstract class IOType extends SimulationPeripheral {

    public String channel;

    public int getChannel() {
        if (channel != null)
            try {
                return Integer.parseInt(channel);
            } catch (NumberFormatException e) {
                return -1;
            }
        return -1;
    }

}
