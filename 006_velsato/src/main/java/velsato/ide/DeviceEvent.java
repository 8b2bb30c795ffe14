/*
 * Serializable event whose source is the first constructor argument only.
 */
package velsato.ide;

import java.util.EventObject;

public final class DeviceEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public DeviceEvent( Object o, Object d, int type ) {
        super(o);
    }

}
