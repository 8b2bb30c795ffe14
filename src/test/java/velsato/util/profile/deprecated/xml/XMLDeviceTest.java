package velsato.util.profile.deprecated.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

public class XMLDeviceTest {

	private static final String PROFILE =
		"<VelsaTo><Profile name='Demo' revision='2' vm='jcvm'>"
		+ "<Properties>"
		+ "<Entry key='baud' name='Baud rate' type='Int' value='9600'/>"
		+ "<Group name='Network'>"
		+ "<Entry key='ip' name='IP' type='IPAdress' value='10.0.0.2'/>"
		+ "<Entry key='dhcp' name='DHCP' type='Bool' value='on'/>"
		+ "</Group></Properties>"
		+ "<Simulation name='board' filetype='jsim'><Components>"
		+ "<GraphicsDevice name='lcd'/><KeyboardDevice name='keys'/>"
		+ "</Components></Simulation>"
		+ "</Profile></VelsaTo>";

	@Test
	public void aProfileGivesItsPropertiesAndSimulationComponents() throws Exception {
		XMLNode root = XMLReader.parseFile(new ByteArrayInputStream(PROFILE.getBytes("UTF-8")),
				new StandardXMLDecoder(null, getClass().getClassLoader(), "velsato.util.profile.deprecated.xml", null));
		XMLDevice device = new XMLDevice((Profile) root.getChild(Profile.class), "demo.xml");
		assertEquals("Demo", device.getName());

		Vector entries = device.getProperties().getEntries();
		assertEquals("[Baud rate, IP, DHCP]", entries.toString());
		assertTrue(((Entry) entries.get(1)).getParent() instanceof Group);

		assertEquals("board", device.getSimulationName());
		Vector components = device.getSimulation().getComponents();
		assertEquals(2, components.size());
		assertTrue(components.get(0) instanceof GraphicsDevice);
		assertEquals("keys", ((SimulationComponent) components.get(1)).name);
	}
}
