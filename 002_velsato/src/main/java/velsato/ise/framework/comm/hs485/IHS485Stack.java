package velsato.ise.framework.comm.hs485;

/**
 * HS485 link layer: the nodes of a device register under their 4-byte address, send acknowledged
 * messages and receive the datagrams that come in from the bus.
 */
public interface IHS485Stack {

    void registerNode(byte[] address, HS485Node node);

    void unregisterNode(byte[] address);

    /**
     * Sends data from src to dst. A unicast waits for the ack of dst.
     * @return the ack datagram of dst (start byte 0xfd, as written by getDatagramBytes), or null
     * for a broadcast or when no ack came in time
     */
    byte[] send(byte[] src, byte[] dst, byte[] data);

    /**
     * Hands a datagram received from the bus to the stack.
     */
    void receiveData(HS485Data data);
}
