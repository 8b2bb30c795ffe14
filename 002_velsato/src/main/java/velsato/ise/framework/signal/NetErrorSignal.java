/*
 * Internal signal that wraps a NetStateMessage and takes its timestamp from that message. fromSoap
 * rebuilds the message from the level, source, message and reason map keys plus the decoded
 * timestamp. toSoap writes the same four keys back, so the key names in both methods must stay in
 * step.
 */
package velsato.ise.framework.signal;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.net.NetStateMessage;

/**
 * internal signal representing net states
 */
public class NetErrorSignal extends AbstractInternalSignal {
	private NetStateMessage netError;
	
	public NetErrorSignal() {
		super();
	}
	
	public NetErrorSignal(NetStateMessage netError) {
		super(netError.getTimestamp());
		this.netError = netError;
	}
	
	
	/**
	 * Returns a blank instance whose netError stays null until fromSoap fills it.
	 */
	public SoapData createNewData() {
		return new NetErrorSignal();
	}
	
	public void fromSoap() {
		int state = m_map.getInt("level");
		String socketId = m_map.getString("source");			
		String desc = m_map.getString("message");
		String error = m_map.getString("reason");

		netError = new NetStateMessage(m_timestamp, state, socketId, desc, error);
	}

	public List getInfo() {
		List list = new ArrayList();
		// String concatenation turns a null netError into the text null instead of throwing.
		list.add(new SignalInfo("net error", netError + ""));
		return list;
	}

	/* (non-Javadoc)
	 * @see velsato.ise.framework.signal.ISignal#getName()
	 */
	public String getName() {
		return "NetError Signal";
	}
	
	public NetStateMessage getNetError() {
		return netError;
	}

	public String getTypeName() {
		return "NetErrorSignal";
	}

	/* (non-Javadoc)
	 * @see velsato.ise.framework.signal.AbstractSignal#processAttachments()
	 */
	@Override
	public void processAttachments() {
	}

	/* (non-Javadoc)
	 * @see velsato.ise.framework.signal.ISignal#toSoap()
	 */
	public void toSoap() {
	    m_map.putInt("level", netError.getState());
	    m_map.put("source", netError.getSource());
	    m_map.put("message", netError.getMessage());
	    m_map.put("reason", netError.getReason());
	}

}
