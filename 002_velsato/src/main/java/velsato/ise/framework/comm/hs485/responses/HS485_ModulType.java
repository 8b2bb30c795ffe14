/*
 * Reads a module type code and version from an HS485 reply, then maps the code to a name through a
 * static table, with fallback text for codes the table lacks.
 */
package velsato.ise.framework.comm.hs485.responses;

import java.util.Hashtable;
import java.util.Map;

import velsato.ise.framework.comm.hs485.HS485ControlByte;

public class HS485_ModulType {

    /**
     * Built once when the class loads; keys are autoboxed Integers, and the int type field is
     * boxed the same way on lookup.
     */
    private static final Map typeNames = buildTypeNames();
    
    public int type;
    public int version;

    private static Map buildTypeNames() {
        Map m = new Hashtable();
        m.put(0, "HS485D");
        m.put(1, "HS485S");
        m.put(2, "HS485RS");
        m.put(4, "JCU10TFS");
        m.put(5, "HS485IO4UP");
        return m;
    }    
    
    public HS485_ModulType(byte[] buffer) {
        HS485ControlByte controlByte = new HS485ControlByte(buffer[5]);

        int offset = (controlByte.hasSenderAddress) ? 11 : 7;

        type = buffer[offset];
        version = buffer[offset + 1];
    }
    
    public String getTypeName() {
        String name = (String) typeNames.get(type);
        // Code 3 has no entry, so it yields "Hardware-Type: 3"; a byte of 0x80 or more reads back
        // negative and also falls back.
        return (name != null) ? name : "Hardware-Type: " + type;
    }
}
