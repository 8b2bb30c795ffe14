package velsato.ise.framework.signal.obix;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.ObixEncoder;
import velsato.editor.BaseType;
import velsato.editor.ObixDecoder;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;
import velsato.editor.SoapData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines the base type for a obix signal exchanged
 * between plants, connectors and  operator stations.
 */
public class ObixSignal extends AbstractCommunicationSignal {

	private static final Log log =
        LogFactory.getLog("velsato.ise.framework.signal.obix.AbstractCommunicationSignal");
	
    //    PROPERTIES
    
    public static final String OBIX_TYPE = "obixtype";
    /**
     * These keys are shared by toSoap and fromSoap; renaming one stops signals written under the
     * old name from being read.
     */
    public static final String OBIX_SOURCE = "obixsource";
    public static final String OBIX_TARGET = "obixtarget";
    public static final String OBIX_MESSAGE = "obixmessage";

    /**
     * constants for the message type
     */
    public static final int TYPE_READ_REQUEST = 0;
    public static final int TYPE_WRITE_REQUEST = 1;
    public static final int TYPE_INVOKE_REQUEST = 2;
    public static final int TYPE_RESPONSE = 3;
    public static final int TYPE_DISCOVER_REQUEST = 100;
    public static final int TYPE_DISCOVER_RESPONSE = 101;
    
	/**
     * The base object of the Obix message.
     */
	private BaseType obj;

	/**
	 * The message type.
	 */
	private int type;

	/**
	 * The message sender ID
	 */
	private String source;

	/**
	 * The message target ID (only for a direct request-response messages)
	 */
	private String target;
	
    public ObixSignal() {
    	// empty constructor needed for unmarshalling
    }

	/**
	 * Creates a new discover request signal. [TYPE_DISCOVER_REQUEST]
	 * 
	 * @param source The request source ID. 
	 */
	public ObixSignal(String source) {
		// A discover request has no payload and no target. The sequence 0 passed here is ignored,
		// because request types always get a new sequence id.
		this(null, TYPE_DISCOVER_REQUEST, source, null, 0);
	}

	/**
	 * Creates a new discover response signal. [TYPE_DISCOVER_RESPONSE]
	 * 
	 * @param source The request source ID. 
	 * @param target The response target ID.
	 * @param sequence The request sequence ID.
	 */
	public ObixSignal(String source, String target, int sequence){
		// A discover response has no payload and passes the request's sequence through unchanged.
		this(null, TYPE_DISCOVER_RESPONSE, source, target, sequence);
	}

	/**
	 * Creates a new obix signal.
	 * 
	 * @param obj The base object payload of the Obix message.
	 * @param type The message type.
	 * @param source The request source ID.
	 * @param target The response target ID.
	 * @param sequence The request sequence ID.
	 */
	public ObixSignal(BaseType obj, int type, String source, String target, int sequence){
	    this.obj = obj;
	    this.type = type;
	    this.source = source;
	    this.target = target;
	    
	    // assign new sequence id, if the message is a request message;
	    // otherwise reuse request message sequence ID. 
	    if((this.type == TYPE_RESPONSE) || (this.type == TYPE_DISCOVER_RESPONSE)){ 
	    	m_sequence = sequence;
	    }else{
	    	assignNewSequenceID();
	    }
	}

	/**
	 * @return the obj
	 */
	public BaseType getObj() {
		return obj;
	}

	public SoapData createNewData() {
		return new ObixSignal();
	}
	
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}

    @Override
    public void processAttachments() {
    }

    /**
     * This signal carries no electrical values; duration and both voltage methods always return 0.
     */
    @Override
    public long duration() {
        return 0;
    }

    @Override
    public float getVoltage() {
        return 0;
    }

    @Override
    public float getVoltage(long time) {
        return 0;
    }
    
    /**
     * m_sequence is not read here.
     */
    public void fromSoap() {
        type = m_map.getInt(OBIX_TYPE);
        source = m_map.getString(OBIX_SOURCE);
        target = m_map.getString(OBIX_TARGET);
        String s;
        // The payload is decoded only when a message string is present; otherwise obj keeps its
        // current value (null on a fresh instance).
        if ((s = m_map.getString(OBIX_MESSAGE)) != null)
            obj = ObixDecoder.decode(s);
    }
    
    public List getInfo() {
        log.debug("getInfo()");
        List info = new ArrayList();
        // Without a payload the list is empty, so discover signals show no info.
        if (obj != null) {
            info.add(new SignalInfo("sequence", "" + m_sequence));
            info.add(new SignalInfo("xml", ObixEncoder.encode(obj)));
        }
        return info;
    }

    public String getName() {
        return "Obix Signal";
    }

    public void toSoap() {
        m_map.put(OBIX_TYPE, type);
        // Null source, target and payload are left out of the map rather than written; type is
        // always written.
        if (source != null)
            m_map.put(OBIX_SOURCE, source);
        if (target != null)
            m_map.put(OBIX_TARGET, target);
        // The payload travels as XML text from ObixEncoder and is rebuilt by ObixDecoder in
        // fromSoap.
        if (obj != null)
            m_map.put(OBIX_MESSAGE, ObixEncoder.encode(obj));
    }

    public String getTypeName() {
        return "ObixSignal";
    }
}
