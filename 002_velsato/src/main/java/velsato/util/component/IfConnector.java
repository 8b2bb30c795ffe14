package velsato.util.component;

import java.util.Hashtable;

import velsato.util.datatype.DataTypeDescriptor;
import velsato.util.datatype.IDataType;

/**
 * An interface connector.
 * 
 */
public class IfConnector {

	/** align on the top */
	public final static int ALIGN_TOP = 0;
	
	/** align on the right */
	public final static int ALIGN_RIGHT = 1;
	
	/** align on the bottom */
	public final static int ALIGN_BOTTOM = 2;
	
	/** align on the left */
	public final static int ALIGN_LEFT = 3;
	
	/**
	 * None access
	 */
	public static final int ACCESS_NONE = 0x0;
	
	/**
	 * Input access.
	 */
	public static final int ACCESS_INPUT = 0x1;
	
	/**
	 * Output access.
	 */
	public static final int ACCESS_OUTPUT = 0x2;
	
	/**
	 * Input/Output access.
	 */
	public static final int ACCESS_INPUTOUTPUT = 0x3;
	
	/**
	 * No specified time domain
	 */
	public static final int TIMEDOMAIN_UNDEFINED = 0;
	
	/**
	 * Continuous time domain
	 */
	public static final int TIMEDOMAIN_CONTINOUS = 1;
	
	/**
	 * Discrete time domain
	 */
	public static final int TIMEDOMAIN_DISCRETE = 2;
	
	// the id of the connector
	private String m_id; 

	// the name of the connector
	private String m_name;
	
	// the mapping string (if connector is mapped)
	private String m_map;
	
	// the position on the align-side
	private int m_pos;
	
	// the align of the connector
	private int m_align;

	// the length (if the connector is a bus)
	private int m_length; 
	
	// shape of the connector icon
	private String m_shape;
	
	// the time domain of the data 
	private int m_timeDomain = TIMEDOMAIN_UNDEFINED;
	
	// the access (input, output, inputoutput)
	private int m_access = ACCESS_INPUTOUTPUT;

	/**
	 * When no descriptor is set, every data type getter returns null.
	 */
	private DataTypeDescriptor m_dataTypeDescriptor;	

	/**
	 * Gets the mapstring.
	 * @return the mapstring.
	 */
	public String getMap() {
		return(m_map);
	}
	
	/**
	 * Sets the mapstring.
	 * @param map the mapstring to be set.
	 */
	public void setMap(String map) {
		m_map = map;
	}
	
	/**
	 * Sets the position on the alignside.
	 * @param pos the position to be set.
	 */
	public void setPos(int pos)
	{
		m_pos = pos;
	}
	
	/**
	 * Gets the current position on the alignside.
	 * @return the current position.
	 */
	public int getPos()
	{
		return m_pos;
	}
	
	/**
	 * Sets the align.
	 * @param align the align to be set.
	 */
	public void setAlign(int align)
	{
		m_align = align;
	}
		
	/**
	 * Gets the align.
	 * @return the current align.
	 */
	public int getAlign()
	{
		return m_align;
	}

	/**
	 * Sets the length.
	 * @param length the length to be set.
	 */
	public void setLength(int length)
	{
		m_length = length;
	}
	
	/**
	 * Gets the current length.
	 * @return the current length.
	 */
	public int getLength()
	{
		return m_length;
	}
	
	/**
	 * Sets the id.
	 * @param id the id to be set.
	 */
	public void setId(String id)
	{
		m_id = id;
	}
	
	/**
	 * Gets the id.
	 * @return the id.
	 */
	public String getId()
	{
		return m_id;
	}
	
	/**
	 * Sets the name.
	 * @param name the name to be set.
	 */
	public void setName(String name)
	{
		m_name = name;
	}
	
	/**
	 * Gets the name.
	 * @return the name.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Sets the shape.
	 * @param shape the shape to be set.
	 */
	public void setShape(String shape)
	{
		m_shape = shape;
	}
	
	/**
	 * Gets the current shape.
	 * @return the current shape.
	 */
	public String getShape()
	{
		return m_shape;
	}
	
	/**
	 * @return the time domain
	 */
	public int getTimeDomain() {
		return m_timeDomain;
	}

	/**
	 * @param timeDomain the time domain to set
	 */
	public void setTimeDomain(int timeDomain) {
		this.m_timeDomain = timeDomain;
	}
	
	/**
	 * @return true, if the connector is discrete.
	 */
	public boolean isDiscrete() {
		// With the default undefined time domain, both isDiscrete and isContinous return false.
		if (m_timeDomain == TIMEDOMAIN_DISCRETE)
			return true;
		return false;
	}

	/**
	 * @return true, if the connector is continous.
	 */
	public boolean isContinous() {
		if (m_timeDomain == TIMEDOMAIN_CONTINOUS)
			return true;
		return false;
	}
	
	/**
	 * @return the access value for the connector
	 */
	public int getAccess() {
		// A connector whose access was never set reports ACCESS_INPUTOUTPUT, so it counts as both
		// input and output.
		return m_access;
	}

	/**
	 * @param access the access value to set
	 */
	public void setAccess(int access) {
		this.m_access = access;
	}

	/**
	 * @return true, if the connector is an output.
	 */
	public boolean isOutput()
	{
		// True for ACCESS_OUTPUT and for ACCESS_INPUTOUTPUT, since it tests only the output bit.
		if ((m_access & ACCESS_OUTPUT) == ACCESS_OUTPUT)
			return true;
		return false;
	}

	/**
	 * @return true, if the connector is an input.
	 */
	public boolean isInput()
	{
		if ((m_access & ACCESS_INPUT) == ACCESS_INPUT)
			return true;
		return false;
	}

	/**
	 * @return true, if the connector is an inputoutput.
	 */
	public boolean isInOut()
	{
		// Unlike isInput and isOutput, this requires the exact value 3, not just one bit.
		if (m_access == ACCESS_INPUTOUTPUT)
			return true;
		return false;
	}
	
	public void setDataTypeDescriptor(DataTypeDescriptor dataTypeDescriptor)
	{
		m_dataTypeDescriptor = dataTypeDescriptor;
	}	

	public IDataType getDataType()
	{
		if (m_dataTypeDescriptor == null)
			return null;
		// Delegates with null parameters; use the overload to pass parameters.
		return m_dataTypeDescriptor.getDataType(null);
	}
	
	public IDataType getDataType(Hashtable parameters)
	{
		if (m_dataTypeDescriptor == null)
			return null;
		return m_dataTypeDescriptor.getDataType(parameters);
	}
	
	public String getDataTypeSource()
	{
		if (m_dataTypeDescriptor == null)
			return null;
		return m_dataTypeDescriptor.getDataTypeSource();
	}	
}
