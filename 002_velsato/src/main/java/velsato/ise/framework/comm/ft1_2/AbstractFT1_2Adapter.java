package velsato.ise.framework.comm.ft1_2;

import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

/**
 * Die abstrakte Superklasse für alle Adapter des FT 1.2-
 * Protokolls
 */
public abstract class AbstractFT1_2Adapter extends AbstractViewEntity implements ISignalReceiver {
    public static Logger logger = LoggerFactory.createLogger("Components");
    public static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle(
        "velsato.ise.components.ft1_2");

    /**
     * Die Baudrate auf der Sendeleitung
     */
    public int m_baudrate = 125000;

    /**
     * Der Sender
     */
    public FT1_2Sender m_sender;

    /**
     * Der Name des Senders
     */
    private String senderName = "";

    /**
     * Erzeugt ein neues FT1_2Adapter-Objekt.
     * @param name Name der Entitaet
     */
    public AbstractFT1_2Adapter(String name) {
        super(name);
    }

    /**
     * Initialisiert den Adapter.
     */
    @Override
    public void init() {
        IEntity e;

        // The sender is found by the name from SENDER_NAME, so setProperty must run before init.
        // If no entity has that name, or it is not an FT1_2Sender, m_sender stays null and only an
        // error is logged.
        if (!((e = m_context.getEntity(senderName)) == null) && e instanceof FT1_2Sender) {
            m_sender = (FT1_2Sender) e;
            // The adapter's baud rate overrides the sender's own value at init.
            m_sender.setBaudrate(m_baudrate);
        } else {
            String msg = m_name + ": " + resourceBundle.getString("adapter.error.sender") + "!";
            logger.error(msg);
        }
    }

    /**
     * Setzt die Baudrate.
     * @param baudrate Die Baudrate
     */
    public void setBaudrate(int baudrate) {
        m_baudrate = baudrate;

        // Before init, or after a failed lookup, the value is only stored and is passed to the
        // sender later by init.
        if (m_sender != null) {
            m_sender.setBaudrate(m_baudrate);
        }
    }

    /**
     * Wird vom VelsaTo-Framework aufgerufen, um
     * Attribute aus der Xml-Datei zu setzen
     * @param key Der Schluessel
     * @param value Der Wert
     */
    @Override
    public void setProperty(String key, String value) {
        // Other keys are ignored. key must not be null.
        if (key.equals("SENDER_NAME")) senderName = value;
    }
}
