/*
 * Sets up a ToolSetupBuilder with a profile whose binary suffix is "bin". It does this once
 * without a request and once with a request on a FilePort over a temporary folder, then checks
 * which service classes the device provides. Both tests reach the single application partition
 * through the FileSystem service. On the folder device, loading bytes into that partition writes
 * them to application.bin.
 */
package velsato.ide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.editor.PropertyTree;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileIdentifier;

/**
 * A BFT device (ToolSetupBuilder) and the services it sets up for its port: in memory without
 * a port, the partition files of its folder on a FilePort (the virtual device Pack'n'Go writes).
 */
public class FolderDeviceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Profile profile() throws Exception {
		// The overridden suffix is why the partition file below is expected as application.bin.
		Profile profile = new Profile() {
			@Override
			public String getBinarySuffix() {
				return "bin";
			}
		};
		profile.identifier = new ProfileIdentifier("VelsaTo-BFT3|20070312|1.2");
		return profile;
	}

	private static ProjectSession applicationPartition(Device2 device) {
		// Asks for the partitions of the types ProjectSession supports and expects exactly one, of
		// type APPLICATION.
		List partitions = device.getService(FileSystem.class).getPartitions(ProjectSession.supportedTypes);
		assertEquals(1, partitions.size());
		ProjectSession partition = (ProjectSession) partitions.get(0);
		assertEquals(PartitionType.APPLICATION, partition.getNode());
		return partition;
	}

	@Test
	public void aDeviceWithoutPortKeepsItsFlashInMemory() throws Exception {
		ToolSetupBuilder device = new ToolSetupBuilder();
		device.setProfile(profile());
		// A null request means no port, so the device is expected to use in-memory services.
		device.setRequest(null);

		assertTrue(device.getService(DeviceConnection.class) instanceof BlockBuffer);
		assertTrue(device.getService(ProjectConfig.class) instanceof ProfileSettings);
		// Without a port, the partition's model is the device itself.
		assertEquals(device, applicationPartition(device).getModel());
	}

	@Test
	public void aDeviceOnAFolderWritesItsApplicationPartitionIntoAFile() throws Exception {
		File folder = tmp.newFolder();
		Profile profile = profile();
		FilePort port = new FilePort(folder, null, profile, new PropertyTree());
		ToolSetupBuilder device = new ToolSetupBuilder();
		device.setProfile(profile);
		device.setRequest(new DeviceRequest(profile.getProfileIdentifier(), null, port));

		assertTrue(device.getService(DeviceConnection.class) instanceof FlashMemoryAccess);
		byte[] image = { 1, 2, 3, 4, 5 };
		// The five bytes go through the FlashMemoryAccess connection and must appear unchanged in
		// the partition file.
		applicationPartition(device).load(image);

		assertArrayEquals(image, Files.readAllBytes(new File(folder, "application.bin").toPath()));
	}
}
