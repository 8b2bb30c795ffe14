/*
 * Builds one SoapDataRegistry holding a default-constructed instance of each of 22 data types,
 * most of them signals. The registry is stored in the static soapFactory when the class is first
 * initialised.
 */
package velsato.ise.framework.signal;

import velsato.editor.SoapDataRegistry;
import velsato.editor.StartControl;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.signal.continuous.SquareWaveSignal;
import velsato.ise.framework.signal.continuous.VoltageSignal;
import velsato.ise.framework.signal.eia709.Eia709NvSignal;
import velsato.ise.framework.signal.eia709.Eia709Signal;
import velsato.ise.framework.signal.ft1_2.FT1_2ACKSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2NullSignal;
import velsato.ise.framework.signal.hs485.HS485Signal;
import velsato.ise.framework.signal.i2c.I2CClockSignal;
import velsato.ise.framework.signal.i2c.I2CRequestSignal;
import velsato.ise.framework.signal.i2c.I2CResponseSignal;
import velsato.ise.framework.signal.internal.FlashMemorySignal;
import velsato.ise.framework.signal.internal.ImageSignal;
import velsato.ise.framework.signal.internal.KeyboardSignal;
import velsato.ise.framework.signal.internal.SoundSignal;
import velsato.ise.framework.signal.internal.TouchSignal;
import velsato.ise.framework.signal.obix.ObixSignal;
import velsato.ise.framework.signal.serial.SerialSignal;
import velsato.ise.framework.signal.serial.SerialSynchSignal;

public class SignalSoapRegistry {
	/**
	 * Created once when the class is initialised; every user of soapFactory shares this instance.
	 */
	public static final SoapDataRegistry soapFactory = createSoapFactory();
	
	/**
	 * Each call returns a new, independent registry, and a data type is known to it only once a
	 * register line for it exists here. The registered objects are blank: the shown signal types
	 * give default-constructed instances no field values, and each one offers createNewData and
	 * getTypeName.
	 */
	public static SoapDataRegistry createSoapFactory() {
		SoapDataRegistry registry = new SoapDataRegistry();
		registry.register(new NetErrorSignal());
		registry.register(new DigitalSignal());
		registry.register(new SquareWaveSignal());
		registry.register(new SoundSignal());
		registry.register(new VoltageSignal());
		registry.register(new FT1_2ACKSignal());
		registry.register(new FT1_2DataSignal());
		registry.register(new FT1_2NullSignal());
		registry.register(new I2CClockSignal());
		registry.register(new I2CRequestSignal());
		registry.register(new I2CResponseSignal());
		registry.register(new FlashMemorySignal());
		registry.register(new ImageSignal());
		registry.register(new KeyboardSignal());
		registry.register(new TouchSignal());
		registry.register(new SerialSynchSignal());
		registry.register(new SerialSignal());
		registry.register(new StartControl());
		registry.register(new Eia709NvSignal());
		registry.register(new Eia709Signal());
		registry.register(new HS485Signal());
		registry.register(new ObixSignal());
		return registry;
	}
}
