package velsato.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.editor.PropertyTree;
import velsato.framework.view.editors.AbstractViewWindow;
import velsato.util.datatype.types.IP4AddressDataType;
import velsato.util.profile.Profile;
import velsato.util.profile.deprecated.xml.StandardXMLDecoder;
import velsato.util.profile.deprecated.xml.XMLDevice;
import velsato.util.profile.deprecated.xml.XMLNode;
import velsato.util.profile.deprecated.xml.XMLReader;

/**
 * The property tree the device browser shows for a device: the property groups of its profile
 * with their entries, and the values set on a device in a folder (FilePort); the profile names
 * the simulation of the device.
 */
public class DevicePropertyTreeTest {

	private static final String PROFILE =
		"<VelsaTo><Profile name='VelsaTo-BFT3' revision='20070312' vm='jcvm'>"
		+ "<Properties>"
		+ "<Entry key='baud' name='Baud rate' type='Int' value='9600'/>"
		+ "<Group name='Network' icon='network.gif'>"
		+ "<Entry key='ip' name='IP' type='IPAdress' value='10.0.0.2' access='r' icon='ip.gif'/>"
		+ "<Entry key='dhcp' name='DHCP' type='Bool' value='on'/>"
		+ "</Group></Properties>"
		+ "<Simulation name='board' filetype='jsim'><Components><GraphicsDevice name='lcd'/></Components></Simulation>"
		+ "</Profile></VelsaTo>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A device in a folder, with the profile above. */
	private BftDevice device() throws Exception {
		XMLNode root = XMLReader.parseFile(new ByteArrayInputStream(PROFILE.getBytes("UTF-8")),
				new StandardXMLDecoder(null, getClass().getClassLoader(), "velsato.util.profile.deprecated.xml", null));
		Profile profile = new Profile(new XMLDevice(
				(velsato.util.profile.deprecated.xml.Profile) root.getChild(velsato.util.profile.deprecated.xml.Profile.class), "demo.xml"));
		FilePort port = new FilePort(tmp.newFolder(), null, profile, new PropertyTree());
		BftDevice device = new BftDevice();
		device.setProfile(profile);
		device.setRequest(new DeviceRequest(profile.getProfileIdentifier(), null, port));
		return device;
	}

	@Test
	public void theBrowserListsTheProfilesPropertyGroupsAndSetsWritableValues() throws Exception {
		BftDevice device = device();
		assertEquals("board", device.getProfile().getSimulatorID());
		ProjectConfig properties = (ProjectConfig) device.getService(ProjectConfig.class);

		TreeContentProvider tree = new TreeContentProvider();
		Object[] groups = tree.getElements(properties);
		assertEquals(1, groups.length);
		ClassGroup network = (ClassGroup) groups[0];
		assertEquals("Network", network.name);
		assertEquals("network.gif", network.path);
		Object[] entries = tree.getElements(network);
		assertEquals(2, entries.length);
		DataTypeProperty ip = (DataTypeProperty) entries[0];
		assertEquals("IP", ip.name);
		assertEquals("ip.gif", ip.label);
		assertEquals("r", DataTypeProperty.accessFlagsToString(ip.flags));
		assertTrue(ip.dataType instanceof IP4AddressDataType);
		assertEquals(network, ip.valueEditor);
		assertEquals("rw", DataTypeProperty.accessFlagsToString(((DataTypeProperty) entries[1]).flags));

		// a writable entry keeps the value set on the device; a read-only one refuses it
		assertEquals("on", properties.getProperty("dhcp"));
		properties.setProperty("dhcp", "off");
		assertEquals("off", properties.getProperty("dhcp"));
		try {
			properties.setProperty("ip", "10.0.0.3");
			fail("read-only property was set");
		} catch (DeviceException e) {
			assertEquals("10.0.0.2", properties.getProperty("ip"));
		}
	}

	@Test
	public void aValueSentAfterTheBrowserLeftTheDeviceIsReadAgain() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			DeviceBrowserView view = new DeviceBrowserView(null, LinkerFactory.getInstance());
			view.setProperties(new DefaultProperties());
			new AbstractViewWindow(shell, new DefaultProperties()).setView(view);
			ServiceNavigator browser = new ServiceNavigator(shell, view.m_edit, null, LinkerFactory.getInstance());
			browser.setProperties(new DefaultProperties());
			BftDevice device = device();
			browser.showDevice(device);
			ProjectConfig properties = (ProjectConfig) device.getService(ProjectConfig.class);
			TreeContentProvider tree = new TreeContentProvider();
			DataTypeProperty dhcp = (DataTypeProperty) tree.getElements(tree.getElements(properties)[0])[1];
			PropertyLabelProvider labels = (PropertyLabelProvider) browser.getContent().getLabelProvider();

			final boolean[] read = { false };
			labels.addListener(new ILabelProviderListener() {
				public void labelProviderChanged(LabelProviderChangedEvent event) {
					read[0] = true;
				}
			});

			// an edit is sent after the browser showed another device and dropped its values
			labels.clearCache();
			labels.markValueKnown(dhcp.unit);
			assertEquals("Downloading", labels.getColumnText(dhcp, 1));
			while (!read[0])
				Display.getDefault().readAndDispatch();
			assertEquals(Boolean.TRUE, labels.sizeKnown.get(dhcp.unit));
		} finally {
			shell.dispose();
		}
	}
}
