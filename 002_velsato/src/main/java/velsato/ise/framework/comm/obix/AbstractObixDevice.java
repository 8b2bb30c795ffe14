/*
 * Base for oBIX devices that exchange ObixSignal messages on the signal network. receiveSignal
 * dispatches by signal type and by whether the target href names this device. Reads, writes and
 * invokes aimed at this device go to the abstract handlers, and their results go back to the
 * source as type-3 responses carrying the request's sequence. Requests for other devices reach
 * overridable observer hooks instead. Every outgoing message passes through sendSignal, which
 * records it as the last signal and forwards it to the inherited net.
 */
package velsato.ise.framework.comm.obix;

import velsato.editor.Url;
import velsato.editor.BaseType;
import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.obix.ObixSignal;

public abstract class AbstractObixDevice extends AbstractViewEntity
        implements ISignalReceiver, ISignalSender {

    public abstract void setPropertyInternal(String id, String value);

    public abstract BaseType receivedRead(final String href);

    public abstract BaseType receivedWrite(final String href, BaseType obj);

    public abstract BaseType receivedInvoke(final String href, BaseType obj);

    public abstract void receivedResponse(BaseType obj, int in_response_to);

    /**
     * These no-op hooks receive read, write and invoke requests whose href names another device,
     * along with the sender and sequence; subclasses override them to observe that traffic.
     */
    public void receivedWrite(final String href, String replyTo, BaseType obj, int in_response_to) {
    }

    public void receivedRead(final String href, String replyTo, int in_response_to) {
    }

    public void receivedInvoke(final String href, String replyTo, BaseType obj, int in_response_to) {
    }

    /**
     * Called for type 101 when the href is missing or names this device; a type 101 aimed at
     * another device is ignored.
     */
    public void reveicedDiscoverUri(String replyTo) {
    }

    public static final String BADURI_ERROR = "obix:BadUriErr";

    public static final String UNSUPPORTED_ERROR = "obix:UnsupportedError";

    public static final String PERMISSION_ERROR = "obix:PermissionError";

    /**
     * Compared case-insensitively with an href's first segment in matchTarget; setProperty strips
     * its leading and trailing slash, but the constructor stores the name as given.
     */
    public String m_deviceUri;

    /**
     * Set on every send, discover messages included; receiving never changes it.
     */
    private ISignal lastSignal;

    public AbstractObixDevice(String name) {
        super(name);
        m_deviceUri = name;
    }

    /**
     * @return the signal
     */
    public ISignal getCurrentSignal() {
        return lastSignal;
    }

    // Signal types: 0 read, 1 write, 2 invoke, 3 response, 100 discover, 101 discover URI
    public void receiveSignal(ISignal signal) {
        if (signal instanceof ObixSignal) {
            ObixSignal obixSignal = (ObixSignal) signal;
            if (signal != null) {

                int rw = obixSignal.getType();
                String href = obixSignal.getTarget();
                if (href != null) {
                    // Requests aimed at this device are answered; all others only reach the
                    // observer hooks.
                    if (matchTarget(href)) {
                        switch (rw) {
                            case 0:
                                // The handler's result, even null, is sent back to the source as a
                                // type-3 response tied to the request's sequence.
                                sendObj(obixSignal.getSource(), receivedRead(href),
                                        3,
                                        obixSignal.getSequence());
                                break;
                            case 1:
                                sendObj(obixSignal.getSource(), receivedWrite(href,
                                                obixSignal.getObj()),
                                        3,
                                        obixSignal.getSequence());
                                break;
                            case 2:
                                // Unlike read and write, an invoke whose handler returns null gets
                                // no response.
                                BaseType res = receivedInvoke(href, obixSignal.getObj());
                                if (res != null) {
                                    sendObj(obixSignal.getSource(), res,
                                            3,
                                            obixSignal.getSequence());
                                }
                                break;
                            case 3:
                                // A type-3 signal aimed at this device goes to the subclass
                                // together with the signal's sequence.
                                receivedResponse(obixSignal.getObj(), obixSignal.getSequence());
                                break;
                            case 101:
                                reveicedDiscoverUri(obixSignal.getSource());
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (rw) {
                            case 0:
                                receivedRead(href, obixSignal.getSource(), obixSignal.getSequence());
                                break;
                            case 1:
                                receivedWrite(href, obixSignal.getSource(),
                                        obixSignal.getObj(), obixSignal.getSequence());
                                break;
                            case 2:
                                receivedInvoke(href, obixSignal.getSource(),
                                        obixSignal.getObj(), obixSignal.getSequence());
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // Without an href only discovery is handled: type 100 is answered with this
                    // device's discover response, and type 101 is passed to reveicedDiscoverUri.
                    if (rw == 100) {
                        sendDiscoverResponse(obixSignal.getSource(), obixSignal.getSequence());
                    } else if (rw == 101) {
                        reveicedDiscoverUri(obixSignal.getSource());
                    }
                }
            }
        }
    }

    public boolean matchTarget(String target) {
        // Only hostless URLs can match; the URL's first segment and the device URI are lowercased
        // before comparison.
        Url href = new Url(target);
        if (href.isHostless()) {
            if (href.firstSegment.toLowerCase().equals(m_deviceUri.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public void sendDiscoverRequest() {
        // The discover request is built from nothing but this device's URI.
        ObixSignal os = new ObixSignal(m_deviceUri);
        sendSignal(os);
    }

    public void sendDiscoverResponse(String replyTo, int in_response_to) {
        ObixSignal os = new ObixSignal(m_deviceUri, replyTo, in_response_to);
        sendSignal(os);
    }

    public void sendSignal(ISignal signal) {
        lastSignal = signal;
        // Requires an attached net, because m_net is used here without a null check.
        m_net.sendSignal(signal, this);
    }

    public int sendObj(String replyTo, BaseType obj, int rw,
                       int in_response_to) {
        ObixSignal obixSignal =
            new ObixSignal(obj, rw, m_deviceUri, replyTo, in_response_to);
        sendSignal(obixSignal);
        // Returns the sequence number of the new signal to the caller.
        return obixSignal.getSequence();
    }

    public int read(String replyTo) {
        // The read, write and invoke helpers send types 0, 1 and 2 with 0 as in_response_to and
        // return the new sequence; read sends no object.
        return sendObj(replyTo, null, 0, 0);
    }

    public int write(String replyTo, BaseType obj) {
        return sendObj(replyTo, obj, 1, 0);
    }

    public int invoke(String replyTo, BaseType obj) {
        return sendObj(replyTo, obj, 2, 0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.entity.view.AbstractViewEntity#setProperty(
     * java.lang.String, java.lang.String)
     */
    public void setProperty(String id, String value) {
        if (id.equals("DEVICEURI")) {
            m_deviceUri = value;
            // Strips one leading and one trailing slash, so "/lamp/" becomes "lamp" and "/"
            // becomes empty.
            if (m_deviceUri.startsWith("/")) {
                m_deviceUri = m_deviceUri.substring(1);
            }
            if (m_deviceUri.endsWith("/")) {
                m_deviceUri = m_deviceUri.substring(0, m_deviceUri.length() - 1);
            }
        } else {
            // Every other property id is left to the subclass.
            setPropertyInternal(id, value);
        }
        
    }

    public void receiveError(NetStateMessage ae) {
    }

}
