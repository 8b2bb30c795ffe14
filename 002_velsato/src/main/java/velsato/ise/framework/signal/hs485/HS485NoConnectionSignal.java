package velsato.ise.framework.signal.hs485;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;

/**
 * Void signal used when there is no HS485 connection.
 *
 */
public class HS485NoConnectionSignal extends AbstractCommunicationSignal
{
    public HS485NoConnectionSignal()
    {
    }

    public void processAttachments()
    {
    }

    public long duration()
    {
        return 0;
    }

    public float getVoltage()
    {
        return 0;
    }

    public float getVoltage(long timestamp)
    {
        return 0;
    }



    @Override
    public void fromSoap()
    {   
    }

    @Override
    public List getInfo()
    {
        List info = new ArrayList();
        // A new list is built on each call and holds a single error row. HS485Signal fills this
        // list with control, target, source and data rows instead.
        info.add(new SignalInfo("error", "No connection..."));
        return info;
    }

    /**
     * Returns the name of the signal
     *
     * @return the name of the signal
     */
    public String getName()
    {   
        return "HS485 NoConnection Signal";
    }

    @Override
    public void toSoap()
    {
    }

    @Override
    public SoapData createNewData() {
        // Returns a new empty instance of the same class, the same way HS485Signal and the I2C
        // signals implement this method.
        return new HS485NoConnectionSignal();
    }

    public String getTypeName() {
        // This type name is separate from the display name returned by getName, so code that
        // matches on either string must use the matching one.
        return "HS485 Control Signal";
    }
}
