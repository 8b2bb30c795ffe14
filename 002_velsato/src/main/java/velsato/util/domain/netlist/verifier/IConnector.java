package velsato.util.domain.netlist.verifier;

import java.util.ArrayList;

import velsato.util.datatype.IDataType;

/**
 * interface for verifier connectors 
 */
public interface IConnector
{
	//mode values
	public static final int MODE_INPUT = 0;
	/**
	 * Pin set checks count only MODE_OUTPUT as an output; loop searches step only into pins whose
	 * mode is exactly MODE_INPUT.
	 */
	public static final int MODE_OUTPUT = 1;
	
	//time domain values
	public static final int TIMEDOMAIN_UNDEFINED = 0;
	public static final int TIMEDOMAIN_CONTINOUS = 1;
	/**
	 * Only TIMEDOMAIN_DISCRETE is tested: a discrete pin anywhere on a loop path keeps that path
	 * from being reported.
	 */
	public static final int TIMEDOMAIN_DISCRETE = 2;
	
	//warning level values
	public static final int WARNING_LEVEL_NONE = 0;
	public static final int WARNING_LEVEL_LOW = 1;
	/**
	 * ChartVerifier sets WARNING_LEVEL_HIGHT on every pin it reports.
	 */
	public static final int WARNING_LEVEL_HIGHT = 2;

	
	/**
	 * returns the connectors connection list 
	 */
	public ArrayList getConnList();
	
	/**
	 * returns the item the connector belongs to
	 */
	public IItem getItem();
	
	/**
	 * returns the connector mode
	 */
	public int getMode();
	
	/**
	 * return time domain of the connector
	 */
	public int getTimeDomain();
	
	/**
	 * add incomptibility message (that will 
	 * be later shown at the netlist view)
	 */
	public void addIncompatibilityMessage(String message);
	
	/**
	 * add given incompatibility messages to the connector
	 */
	public void addIncompatibilityMessages(ArrayList messages);

	
	/**
	 * set warning level for connector
	 */
	public void setWarningLevel(int level);
	
	
	/**
	 * return the datatype 
	 */
	public IDataType getDataType();
	
	
	/**
	 * set related netlist net
	 */
	public void setNetlistNet(NetlistNet net);
}
