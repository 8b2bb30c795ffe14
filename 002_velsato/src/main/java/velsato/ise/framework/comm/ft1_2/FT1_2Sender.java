package velsato.ise.framework.comm.ft1_2;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.ft1_2.FT1_2ACKSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2NullSignal;
import velsato.ise.framework.time.StopWatch;

/**
 * Ein einfacher Sender
 * für den FT 1.2 Standard.
 */
public class FT1_2Sender extends AbstractModelEntity implements ISignalSender {
    /**
     * Die Baudrate auf der Leitung
     */
    private int baudrate = 125000;

    /**
     * Die Character-Guard-Time auf der Leitung
     */
    private int characterGuardTime = 0;

    /**
     * Timeout der gesendeten Signale
     */
    private int timeOut = 500 + 10;

    /**
     * Das aktuelle Signal dieses Senders
     */
    private ISignal currentSignal;

    /**
     * Erzeugt ein neues FT1_2Sender-Objekt
     */
    public FT1_2Sender() {
        super("FT 1.2 Sender");
    }

    @Override
    public void dispose() {
    }

    /**
     * Initialisiert den Sender
     */
    @Override
    public void init() {
    }

    /**
     * {@inheritDoc}
     * @param msg {@inheritDoc}
     */
    @Override
    public void receiveError(NetStateMessage msg) {
    }

    /**
     * Gibt das aktuelle Signal des Senders zurueck.
     * @return Das aktuelle Signal
     */
    public  ISignal getCurrentSignal () {
        return currentSignal;
    }

    /**
     * Sendet ein ACK-Telegramm
     * @param ack Das ACK-Telegramm
     */
    public void sendACK(FT1_2ACKSignal ack) {
        // The ACK signal is sent as the caller built it. This sender's baud rate, guard time and
        // timeout are not applied to it.
        sendSignal(ack);
    }

    /**
     * Sendet ein Daten-Telegramm
     * @param dest Die Adresse des Empfaengers
     * @param userdata Die Nutzdaten
     */
    public void sendDataTelegram(int dest, byte[] userdata) {
        // Time stamp, baud rate, guard time and timeout are read when the telegram is built. Later
        // setter calls do not change telegrams already sent.
        sendSignal(new FT1_2DataSignal(StopWatch.getElapsedTime(),
                baudrate, 5.0f, 0.0f, dest, characterGuardTime, timeOut, userdata, 0));
    }

    /**
     * Sendet ein Null-Telegramm
     * @param targetAddress Adresse des Empfaengers
     */
    public void sendNullTelegram(int targetAddress) {
        sendSignal(new FT1_2NullSignal(StopWatch.getElapsedTime(),
                baudrate, 5.0f, 0.0f, targetAddress, characterGuardTime, timeOut, 0));
    }

    /**
     * Sendet das Signal <code>signal</code> auf die Leitung
     * @param signal Das Signal
     */
    public void sendSignal(ISignal signal) {
        // Without a net the signal is dropped silently, and currentSignal keeps the previous
        // signal.
        if (m_net != null) {
            // This is set before handing the signal to the net, so getCurrentSignal already
            // returns it while m_net.sendSignal runs.
            currentSignal = signal;
            m_net.sendSignal(signal, this);
        }
    }

    /**
     * Setzt die Baudrate auf der Leitung
     * @param baudrate Die Baudrate
     */
    public void setBaudrate(int baudrate) {
        // Affects only data and null telegrams built after this call.
        this.baudrate = baudrate;
    }

    /**
     * Legt die Character-Guard-Time fest
     * @param cgt Die Zeit
     */
    public void setCharacterGuardTime(int cgt) {
        this.characterGuardTime = cgt;
    }

    /**
     * wird vom VelsaTo-Framework aufgerufen, um
     * Attribute aus der Xml-Datei zu setzen
     * @param key Der Schluessel
     * @param value Der Wert
     */
    @Override
    public void setProperty(String key, String value) {
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
