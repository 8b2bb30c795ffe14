/*
 * A pin of an item in the verifier structure, with its id, name, direction mode, time domain and
 * data type, plus the links it takes part in. connectToPin checks the existing links first, so it
 * creates at most one link per pin pair. The new link then appears in both pins' lists.
 */
package velsato.util.domain.netlist.verifier.alternativestructure;

import java.util.ArrayList;

import velsato.util.datatype.IDataType;
import velsato.util.domain.netlist.verifier.IConnector;
import velsato.util.domain.netlist.verifier.IItem;
import velsato.util.domain.netlist.verifier.NetlistNet;

public class Connector implements IConnector {
	
	private StructureBuilder m_structureBuilder;
	public Item m_item;
	
	public String m_id;
	public String m_name;
	
	/**
	 * Item sets this to 1 for output connectors and 0 for the others. An interface pin gets the
	 * value opposite to its item's direction.
	 */
	public int m_mode=0;
	/**
	 * Item sets this to 1 for continuous, 2 for discrete and 0 for neither.
	 */
	public int m_timeDomain=0;
	public IDataType m_dataType;
	
	private ArrayList m_connList = new ArrayList();
	
	public Connector(StructureBuilder structureBuilder, String id, String name) {
		m_structureBuilder=structureBuilder;
		m_id=id;
		m_name=name;		
	}
	
	public boolean isConnectedToPin(Connector pin){
		if (getConnFromPin(pin)==null) {
			return false;
		} else {
			return true;			
		}
	}
	
	public void connectToPin(Connector pin) {
		if (!isConnectedToPin(pin)) {
			// the new connection registers itself with both pins and the builder
			new Conn(m_structureBuilder, this, pin);
		}
	}

	/**
	 * Scans only this pin's own links and returns the first one whose ends include pin, or null.
	 * Passing this pin itself matches any link it has.
	 */
	public Conn getConnFromPin(Connector pin) {
		int size = m_connList.size();
		Conn conn;
		for (int i=0; i<size; i++) {
			conn = (Conn) m_connList.get(i);
			if (conn.containsPin(pin)) {
				return conn;
			}
		}	
		return null;
	}
	
	//getter & setter		
	public ArrayList getConnList() {
		return m_connList;
	}
	
	public IItem getItem() {
		return m_item;
	}
	
	public int getMode() {
		return m_mode;
	}
	
	public int getTimeDomain() {
		return m_timeDomain;
	}
	
	public void addIncompatibilityMessage(String message) {
		//not implemented
	}
	
	public void addIncompatibilityMessages(ArrayList messages) {
		//not implemented
	}
	
	public IDataType getDataType() {
		return m_dataType;
	}
	
	public void setWarningLevel(int level) {
		//not implemented
	}
	
	/**
	 * @see velsato.util.domain.netlist.verifier.IConnector#setNetlistNet(NetlistNet)
	 */
	public void setNetlistNet(NetlistNet net) {
		//not implemented
	}		
}
