package velsato.ise.framework.soap.signals;

import velsato.util.xml.XMLException;

/**
 * This exception is used to signal that an XML signal
 * could not be mapped onto any registered signal.
 */
public class UnknownSignalException extends XMLException {

	private static final long serialVersionUID = 1L;
	
	private String signalName;

	
	public UnknownSignalException(String signalName) {
		super();
		this.signalName = signalName;
	}

	public UnknownSignalException(String signalName, String message, Throwable cause) {
		super(message, cause);
		this.signalName = signalName;
	}

	public UnknownSignalException(String signalName, String message) {
		super(message);
		this.signalName = signalName;
	}

	public UnknownSignalException(String signalName, Throwable cause) {
		super(cause);
		this.signalName = signalName;
	}
	
	
	public String getSignalName() {
		return signalName;
	}

}
