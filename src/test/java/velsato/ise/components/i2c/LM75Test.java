/*
 * Builds an LM75 whose I2C slave is found by id through a stubbed context, then reads it through
 * an I2C_SDA that shares a net with the slave. Each answer is in half degrees: the first byte
 * holds whole degrees and the top bit of the second byte adds 0.5.
 */
package velsato.ise.components.i2c;

import static org.junit.Assert.assertArrayEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import velsato.editor.PropertyTree;
import velsato.ise.arch.jcvm.component.comm.I2C_SCL;
import velsato.ise.arch.jcvm.component.comm.I2C_SDA;
import velsato.ise.framework.comm.i2c.I2C_Slave;
import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.properties.Properties;

public class LM75Test {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void readAnswersTheTemperatureInHalfDegrees() {
		final I2C_Slave slave = new I2C_Slave();
		// Address 72 is where the reads below are sent; 73 gets no answer.
		slave.setProperty("ADDRESS", "72");
		final Properties properties = new Properties(new PropertyTree());
		// The first read answers 21.5, the value put here.
		properties.put("temperature", "21.5");
		LM75 lm75 = new LM75();
		lm75.setProperty("I2C_SLAVE", "slave");
		lm75.setSimulationContext(new SimulationContext(null) {
			// The LM75 names its slave "slave" in its I2C_SLAVE property and gets it through
			// getEntity.
			public IEntity getEntity(String id) {
				return "slave".equals(id) ? slave : null;
			}

			public Properties getWorkspaceProperties() {
				return properties;
			}
		});
		lm75.setLocation(0, 0);
		lm75.getContents(shell);
		lm75.init();

		I2C_SDA sda = new I2C_SDA();
		sda.setSCL(new I2C_SCL());
		InternalNet net = new InternalNet("i2c");
		net.addNode(sda);
		net.addNode(slave);

		assertArrayEquals(new byte[] { 21, (byte) 0x80 }, sda.requestReading(72, 2).getResponseData());
		// A one-byte read returns only the whole-degree byte.
		assertArrayEquals(new byte[] { 21 }, sda.requestReading(72, 1).getResponseData());
		lm75.setTemperature(-21.5f);
		// -21.5 is -22 plus a half: 0xEA is -22 in two's complement, and 0x80 adds 0.5.
		assertArrayEquals(new byte[] { (byte) 0xea, (byte) 0x80 }, sda.requestReading(72, 2).getResponseData());
		lm75.setTemperature(21.8f);
		// 21.8 is answered as 22.0, so the value goes to the nearest half degree.
		assertArrayEquals(new byte[] { 22, 0 }, sda.requestReading(72, 2).getResponseData());
		// another address: no answer
		assertArrayEquals(null, sda.requestReading(73, 2).getResponseData());
	}
}
