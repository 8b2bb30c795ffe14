package velsato.ide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.editor.PropertyTree;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileIdentifier;

/**
 * A BFT device (BftDevice) and the services it sets up for its port: in memory without
 * a port, the partition files of its folder on a FilePort (the virtual device Pack'n'Go writes).
 */
public class FolderDeviceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Profile profile() throws Exception {
		Profile profile = new Profile() {
			@Override
			public String getBinarySuffix() {
				return "bin";
			}
		};
		profile.identifier = new ProfileIdentifier("VelsaTo-BFT3|20070312|1.2");
		return profile;
	}

	private static ProjectSession applicationPartition(Device device) {
		List partitions = device.getService(FileSystem.class).getPartitions(ProjectSession.supportedTypes);
		assertEquals(1, partitions.size());
		ProjectSession partition = (ProjectSession) partitions.get(0);
		assertEquals(PartitionType.APPLICATION, partition.getNode());
		return partition;
	}

	@Test
	public void aDeviceWithoutPortKeepsItsFlashInMemory() throws Exception {
		BftDevice device = new BftDevice();
		device.setProfile(profile());
		device.setRequest(null);

		assertTrue(device.getService(DeviceConnection.class) instanceof BlockBuffer);
		assertTrue(device.getService(ProjectConfig.class) instanceof ProfileSettings);
		assertEquals(device, applicationPartition(device).getModel());
	}

	@Test
	public void aDeviceOnAFolderWritesItsApplicationPartitionIntoAFile() throws Exception {
		File folder = tmp.newFolder();
		Profile profile = profile();
		FilePort port = new FilePort(folder, null, profile, new PropertyTree());
		BftDevice device = new BftDevice();
		device.setProfile(profile);
		device.setRequest(new DeviceRequest(profile.getProfileIdentifier(), null, port));

		assertTrue(device.getService(DeviceConnection.class) instanceof FlashMemoryAccess);
		byte[] image = { 1, 2, 3, 4, 5 };
		applicationPartition(device).load(image);

		assertArrayEquals(image, Files.readAllBytes(new File(folder, "application.bin").toPath()));
	}

	@Test
	public void theSavedImageKeepsTheLastByteOfAnArchiveEndingJustPastABlock() throws Exception {
		Jcvm8Device device = new Jcvm8Device();
		device.setProfile(profile());
		device.setRequest(null);
		ApplicationPartition partition = (ApplicationPartition) device.getService(FileSystem.class).getPartitions().get(0);
		int blockSize = partition.getBlockSize();
		// header with one archive from byte 256 whose last byte is the first byte of a block
		int start = 256, size = blockSize + 1;
		byte[] image = new byte[start + size];
		int[] header = new int[128];
		Arrays.fill(header, 7, 128, 65535);
		header[0] = ('J' << 8) | 'C';
		header[1] = ('S' << 8) | 'L';
		header[7] = start;
		header[8] = size;
		header[9] = 0;
		header[10] = 0;
		for (int i = 0; i < 128; i++) {
			image[2 * i] = (byte) (header[i] >> 8);
			image[2 * i + 1] = (byte) header[i];
		}
		image[start + size - 1] = 42;
		partition.load(image);

		byte[] saved = partition.readData(false);

		assertTrue(saved.length >= image.length);
		assertEquals(42, saved[start + size - 1]);
	}
}
