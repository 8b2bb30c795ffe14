package velsato.ise.framework.comm.hs485;

/**
 * Puts the datagrams of a {@link IHS485Stack} on the bus.
 */
public interface IHS485DataSender {

    void sendData(HS485Data data);
}
