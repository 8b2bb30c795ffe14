/*
 * Item registry that delegates every call to one DeviceScanner created with fixed numeric
 * settings. Registering scans connected devices for a target through the given port request.
 * Listeners are forwarded to the scanner, and the registered list comes from the scanner's static
 * supported-type list.
 */
package velsato.ide;

import java.util.List;

public class Jcvm8IdentificationProtocol implements ItemRegistry {
    
   private DeviceScanner protocol = new DeviceScanner(19200, 8, 1, 0, 0);

   @Override
   public String toString() {
      return "JCVM8IdentificationProtocol";
   }

   public final void register(TargetDevice target, DeviceRequest currentPort) {
      protocol.scanConnectedDevices(target, currentPort);
   }

   public final List getRegistered() {
      return DeviceScanner.getSupportedTypes();
   }

   public final void add(DeviceFoundListener listener) {
      protocol.addListener(listener);
   }

   public final void remove(DeviceFoundListener listener) {
      protocol.removeListener(listener);
   }
}
