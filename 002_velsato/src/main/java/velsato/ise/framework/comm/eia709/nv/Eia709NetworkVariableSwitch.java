package velsato.ise.framework.comm.eia709.nv;

import java.io.IOException;

import velsato.ise.framework.comm.eia709.Eia709NetworkVariable;
import velsato.ise.framework.comm.eia709.Eia709Node;

/**
 * Network variable of type SNVT_switch: two bytes, the intensity in half percent steps (0 to 200
 * for 0.0 to 100.0 %, unsigned) followed by the state (0 off, 1 on, -1 invalid).
 */
public class Eia709NetworkVariableSwitch extends Eia709NetworkVariable
{
    public Eia709NetworkVariableSwitch(Eia709Node node, String identifier, int modifier)
    {
        this(node, identifier, modifier, null);
    } // end Eia709NetworkVariableSwitch

    public Eia709NetworkVariableSwitch(Eia709Node node, String identifier, int modifier, String selfDescription)
    {
        super(node, identifier, TYPE_SNVT_SWITCH, 2, modifier, selfDescription);
    } // end Eia709NetworkVariableSwitch

    /**
     * Intensity in percent, e.g. value byte 0xC8 (200) gives 100.0.
     */
    public float getIntensity()
    {
        return (getValue()[0] & 0xFF) / 2.0F;
    } // end getIntensity

    public int getState()
    {
        return getValue()[1];
    } // end getState

    /**
     * Sets the state and keeps the intensity.
     */
    public void setState(int state)
        throws IOException
    {
        setState(state, getIntensity());
    } // end setState

    /**
     * Sets state and intensity (0.0 to 100.0 %, rounded to half percent steps).
     */
    public void setState(int state, float intensity)
        throws IOException
    {
        setValue(new byte[] { (byte) Math.round(intensity * 2.0F), (byte) state });
    } // end setState
} // end Eia709NetworkVariableSwitch
