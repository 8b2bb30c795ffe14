package velsato.ise.components.eia709;

import static org.junit.Assert.assertEquals;

import velsato.ise.framework.comm.eia709.AbstractEia709Device;
import velsato.ise.framework.net.SimpleNet;
import velsato.ise.framework.widgets.LampWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The EIA-709 switch and lamp of "EVB with components" on one bus, with the properties of their
 * component descriptions: the switch's network variable (selector 1000), sent by its node through
 * the bus, is received with its value by the lamp's node and lights the lamp.
 */
public class LampTest {

	@Test
	public void switchOnTheBusLightsTheLamp() throws Exception {
		Shell shell = new Shell();
		SimpleNet bus = new SimpleNet("eia709");
		AbstractEia709Device[] devices = { new Lamp(), new Switch() };
		String[][] ids = { { "LAMP01", "2" }, { "SWTC01", "3" } };
		for (int i = 0; i < devices.length; i++) {
			devices[i].setLocation(0, 0);
			devices[i].getContents(shell);
			devices[i].setProperty("NEURONID", ids[i][0]);
			devices[i].setProperty("DOMAIN", "A");
			devices[i].setProperty("SUBNET", "1");
			devices[i].setProperty("NODE", ids[i][1]);
			bus.addNode(devices[i]);
			devices[i].init();
		}
		LampWidget lamp = (LampWidget) shell.getChildren()[0];
		// a click on the switch
		shell.getChildren()[1].notifyListeners(SWT.MouseDown, new Event());
		Display display = Display.getDefault();
		for (long end = System.currentTimeMillis() + 10000; lamp.getValue() != 255 && System.currentTimeMillis() < end;) {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(20);
		}
		assertEquals(255, lamp.getValue());
	}
}
