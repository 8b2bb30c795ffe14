/*
 * Contract for the device behind I2C_Slave: process handles requests that ask for no bytes, and
 * respond builds the reply signal for requests that do.
 */
package velsato.ise.framework.comm.i2c;

import velsato.ise.framework.signal.i2c.I2CRequestSignal;
import velsato.ise.framework.signal.i2c.I2CResponseSignal;

public interface II2C_Device {

    public void process(I2CRequestSignal signal);

    public I2CResponseSignal respond(I2CRequestSignal signal);
}
