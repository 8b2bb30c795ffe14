package velsato.ise.framework.comm.hs485;

/**
 * Empfaenger der Nachrichten, die ein {@link HS485Node} vom Stack bekommt.
 */
public interface IHS485MessageListener {

    /**
     * Acknowledged message for the node.
     * @param data Nutzdaten der Nachricht
     * @return Nutzdaten der Antwort (im Ack) oder null
     */
    byte[] receiveMessage(byte[] data);

    /**
     * Unacknowledged broadcast message.
     * @param data Nutzdaten der Nachricht
     */
    void receiveBroadcastMessage(byte[] data);
}
