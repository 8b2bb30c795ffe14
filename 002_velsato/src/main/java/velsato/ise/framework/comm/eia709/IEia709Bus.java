package velsato.ise.framework.comm.eia709;

import java.util.Map;

/**
 * Interface for EIA-709 bus implementations.
 */
public interface IEia709Bus
{
    /**
     * Polls an incoming message.
     *
     * @return  The next message to process.
     */
    Map poll();
    
    /**
     * Sends a message.
     *
     * @param   message The message to send.
     */
    void sendMessage(Map message);
} // end IEia709Bus
