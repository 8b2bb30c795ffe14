/*
 * Holds one link between two connectors. Creating it also records the link in both connectors'
 * lists and in the builder's link list that the verifier receives.
 */
package velsato.util.domain.netlist.verifier.alternativestructure;

import velsato.util.domain.netlist.verifier.IConn;

public class Conn implements IConn {
	private int m_pathNumber=-1;
	
	private Connector m_pin1=null;
	private Connector m_pin2=null;

	public Conn(StructureBuilder structureBuilder, Connector pin1, Connector pin2) {
		m_pin1=pin1;
		m_pin2=pin2;
		pin1.getConnList().add(this);
		pin2.getConnList().add(this);
		structureBuilder.getConns().add(this);
	}
	
	public void setLoopPath(boolean b) {
	}
	
	public void setPathNumber(int i) {
		m_pathNumber=i;
	}	
	
	public int getPathNumber() {
		return m_pathNumber;
	}
	/**
	 * Any index other than 1, including 0, returns the second pin.
	 */
	public Connector getPin(int i) {
		if (i==1) return m_pin1;
		else return m_pin2;
	}
	
	public boolean containsPin(Connector pin) {
		if (m_pin1 == pin || m_pin2 == pin) return true;
		else return false;
	}

}
