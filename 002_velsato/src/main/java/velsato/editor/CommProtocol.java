package velsato.editor;

import velsato.util.resource.ResourceBundleFactory;

/** Description of serial communication settings
 */
public class CommProtocol {

    static {
        // This runs once on class load and looks up the comm library and the protocol resource
        // bundle.
        LibraryFactory.getInstance("velsato.framework.comm");
        ResourceBundleFactory.getResourceBundle("velsato.framework.comm.protocol");
    }

    /** Create protocol object on specified port settings
     *  @param port defining all serial communication parameters
     */
    public CommProtocol(SerialSettings port) {
        // The settings argument is not stored.
        super();
    }

    /** Create protocol object with specified settings
     *  @param baudRate
     *  @param dataBits
     *  @param stopBits
     *  @param parity
     *  @param flowControl
     */
    public CommProtocol(int baudRate, int dataBits, int stopBits, int parity, int flowControl) {
        // The five values are wrapped in a SerialSettings and passed to the other constructor.
        this(new SerialSettings(baudRate, dataBits, stopBits, parity, flowControl));
    }

}
