package velsato.ise.components.i2c;

import static org.junit.Assert.assertArrayEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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

	private final I2C_SDA sda = new I2C_SDA();

	@After
	public void closeShell() {
		shell.dispose();
	}

	/** An LM75 at address 72 with the stored temperature 21.5 on the shell, read through sda */
	private LM75 lm75() {
		final I2C_Slave slave = new I2C_Slave();
		slave.setProperty("ADDRESS", "72");
		final Properties properties = new Properties(new PropertyTree());
		properties.put("temperature", "21.5");
		LM75 lm75 = new LM75();
		lm75.setProperty("I2C_SLAVE", "slave");
		lm75.setSimulationContext(new SimulationContext(null) {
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

		sda.setSCL(new I2C_SCL());
		InternalNet net = new InternalNet("i2c");
		net.addNode(sda);
		net.addNode(slave);
		return lm75;
	}

	@Test
	public void readAnswersTheTemperatureInHalfDegrees() {
		LM75 lm75 = lm75();

		assertArrayEquals(new byte[] { 21, (byte) 0x80 }, sda.requestReading(72, 2).getResponseData());
		assertArrayEquals(new byte[] { 21 }, sda.requestReading(72, 1).getResponseData());
		lm75.setTemperature(-21.5f);
		assertArrayEquals(new byte[] { (byte) 0xea, (byte) 0x80 }, sda.requestReading(72, 2).getResponseData());
		lm75.setTemperature(21.8f);
		assertArrayEquals(new byte[] { 22, 0 }, sda.requestReading(72, 2).getResponseData());
		// another address: no answer
		assertArrayEquals(null, sda.requestReading(73, 2).getResponseData());
	}

	@Test
	public void aTemperatureJustBelowZeroRoundsToMinusOneDegree() {
		LM75 lm75 = lm75();

		lm75.setTemperature(-0.8f);
		assertArrayEquals(new byte[] { (byte) 0xff, 0 }, sda.requestReading(72, 2).getResponseData());
	}

	@Test
	public void draggingThePanelsColumnSetsTheTemperatureReadAt72() throws Exception {
		lm75();
		shell.open();
		Control lm75 = shell.getChildren()[0];
		lm75.notifyListeners(SWT.MouseHover, new Event());
		// the panel opens at the LM75 less (4, 2); its column at x 28..30, y 100 is 15 degrees, y 40 is 45
		Point panel = shell.getDisplay().map(lm75, null, -4, -2);
		mouse(SWT.MouseMove, panel.x + 29, panel.y + 100);
		mouse(SWT.MouseDown, 0, 0);
		mouse(SWT.MouseMove, panel.x + 29, panel.y + 70);
		mouse(SWT.MouseMove, panel.x + 29, panel.y + 40);
		mouse(SWT.MouseUp, 0, 0);

		assertArrayEquals(new byte[] { 45, 0 }, sda.requestReading(72, 2).getResponseData());
	}

	/** Posts a mouse event on the screen as a user's mouse makes it, and lets the display handle it */
	private void mouse(int type, int x, int y) throws InterruptedException {
		Display display = shell.getDisplay();
		Event event = new Event();
		event.type = type;
		event.x = x;
		event.y = y;
		event.button = 1;
		display.post(event);
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch())
				Thread.sleep(10);
		}
	}
}
