/*
 * Gives the position of a netlist load problem as a numeric location type and an ID string.
 */
package velsato.util.domain.netlist;

import velsato.util.plugin.compiler.IProblemPosition;

public class NetlistLoadProblemLocation implements IProblemPosition {
	private int m_locationType;
	private String m_locationID;
	
    public NetlistLoadProblemLocation(int locationType, String locationID)
    {
    	m_locationType = locationType;
    	m_locationID = locationID;
    }
    
    public void setLocationType(int locationType)
    {
    	m_locationType = locationType;
    }
    
    public int getLocationType()
    {
    	return m_locationType;
    }

    public void setLocationID(String locationID)
    {
    	m_locationID = locationID;
    }
    
    public String getLocationID()
    {
    	return m_locationID;
    }
    
    /**
     * Only the ID is returned, so the location type never appears in the string form.
     */
    public String getString() {
        return m_locationID;
    }

}
