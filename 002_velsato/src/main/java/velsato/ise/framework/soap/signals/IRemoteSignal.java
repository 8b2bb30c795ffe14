package velsato.ise.framework.soap.signals;

import java.util.Map;

import velsato.editor.SoapData;
import velsato.editor.TypedProperties;

public interface IRemoteSignal extends SoapData {
	
	public static final String SOAPDATA_TYPE = "Signal";
	
	String getSoapDataName();

	void setMapInternal(TypedProperties map);

	void processAttachments();

	void setAttachmentsInternal(Map attachments);

	/**
	 * Returns a map of the attachments
	 * that are linked to the signal.
	 */
	Map getAttachments();

	TypedProperties getMap();

}
