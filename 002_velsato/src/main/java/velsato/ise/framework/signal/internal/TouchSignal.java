package velsato.ise.framework.signal.internal;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.signal.AbstractInternalSignal;
import velsato.ise.framework.signal.SignalInfo;
import velsato.editor.SoapData;

/**
 * Internal signal carrying a touch position and pressure.
 */

public class TouchSignal extends AbstractInternalSignal {

	private float x;
	private float y;
	/**
	 * z is an int while x and y are floats. fromSoap uses getInt and getFloat to match, so
	 * changing a type means changing both sides.
	 */
	private int z;	
    
    public TouchSignal() {
        // empty constructor needed for unmarshalling
    }

    /**
	 * Constructor
	 * 
	 * @param entityId
	 * @param x
	 * @param y
	 * @param z
	 */
	public TouchSignal(long entityId, float x, float y, int z) {
        super(entityId);
        this.x = x;
	    this.y = y;
	    this.z = z;
	}  

	public SoapData createNewData() {
		return new TouchSignal();
	}
	
    /**
     * Key names and types must match those written in toSoap.
     */
    public void fromSoap() {
        x = m_map.getFloat("x");
        y = m_map.getFloat("y");
        z = m_map.getInt("z");
    }
	/**
	 * Returns the additional information for this signal. 
	 * 
	 * @return Additional information for this signal as <code>SignalInfo</code> entries.
	 */
    public List getInfo() {
        List info = new ArrayList();
        info.add(new SignalInfo("x", ""+x));
        info.add(new SignalInfo("y", ""+y));
        // x and y print in float form, for example a touch at 12 shows "12.0".
        info.add(new SignalInfo("z", ""+z));
        return info;
    }
    
    public String getName() {
        return "Touch Signal";
    }
    
    public String getTypeName() {
        return "TouchSignal";
    }
    
    /**
     * @return Returns the x.
     */
    public float getX() {
        return x;
    }
    /**
     * @return Returns the y.
     */
    public float getY() {
        return y;
    }
    /**
     * @return Returns the z.
     */
    public int getZ() {
        return z;
    }
    
    /**
     * No attachments; all three values travel in the map.
     */
    @Override
    public void processAttachments() {
    }
    
    public void toSoap() {
        m_map.put("x", x);
        m_map.put("y", y);
        m_map.put("z", z);
    }

	/**
	 * Returns the String representation of this signal.
	 * 
	 * @return String representation
	 */
	@Override
	public String toString() {
		return getName() + " - x: " + x + ", y: " + y+ ", z: "+z;
	}
}
