/*
 * Turns a received type byte and payload into a typed message by asking each message class's parse
 * method in turn. It returns the first non-null result, or null when none accepts the input. Each
 * parse rejects on type, exact length and fixed bytes, so the order only matters if two classes
 * ever accept the same bytes.
 */
package velsato.ise.framework.comm.fhz1000;

import velsato.ise.framework.comm.fhz1000.data.AbstractFHZ1000Data;
import velsato.ise.framework.comm.fhz1000.data.DeviceReset;
import velsato.ise.framework.comm.fhz1000.data.GetActor;
import velsato.ise.framework.comm.fhz1000.data.HelloWorldRequest;
import velsato.ise.framework.comm.fhz1000.data.HelloWorldResponse;
import velsato.ise.framework.comm.fhz1000.data.SetActor;

public class FHZ1000DataFactory {

  public static AbstractFHZ1000Data createData(byte p_type, byte[] p_data) {
    // try all data classes
    DeviceReset l_data;
    if ((l_data = DeviceReset.parse(p_type, p_data)) != null) {
      return l_data;
    }

    GetActor l_get_actor;
    if ((l_get_actor = GetActor.parse(p_type, p_data)) != null) {
      return l_get_actor;
    }

    HelloWorldRequest l_request;
    if ((l_request = HelloWorldRequest.parse(p_type, p_data)) != null) {
      return l_request;
    }

    HelloWorldResponse l_response;
    if ((l_response = HelloWorldResponse.parse(p_type, p_data)) != null) {
      return l_response;
    }

    SetActor l_set_actor;
    if ((l_set_actor = SetActor.parse(p_type, p_data)) != null) {
      return l_set_actor;
    }
    
    return null;
  }
}
