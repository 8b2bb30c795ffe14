/*
 * a CommProtocol whose constructor only forwards its polling and watermark settings, plus one
 * class-wide list of connection types: an empty entry, then USB.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class UsbSettings extends CommProtocol
{
    public static final List connectionTypes = new ArrayList();

    static
    {
        connectionTypes.add("");
        connectionTypes.add("USB");
    }

    public UsbSettings(int pollingMillis, int lowWaterMark, int highWaterMark, int threshold, int maxOutBytes)
    {
        super(pollingMillis, lowWaterMark, highWaterMark, threshold, maxOutBytes);
        new Vector();
    }

    public static List getConnectionTypes()
    {
        return connectionTypes;
    }
}
