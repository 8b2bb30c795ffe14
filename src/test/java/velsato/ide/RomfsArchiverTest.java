package velsato.ide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

import velsato.util.description.Description;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.project.ProjectInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ROM file system of a BFT project (Pack'n'Go): its files packed into a jcar archive whose
 * header holds the size and the CRC-32 of all that follows the header.
 */
public class RomfsArchiverTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void filesArePackedIntoAJcarWithSizeAndChecksum() throws Exception {
		File file = folder.newFile("logo.txt");
		Files.write(file.toPath(), "a picture for the device".getBytes());
		ParameterList parameters = new ParameterList();
		parameters.put("architecture", "bft3");

		ProjectSource[] archives = RomfsArchiver.createRomfs(null, Arrays.asList(file), parameters, new ProjectInfo("demo"));

		byte[] archive = ((ByteResource) archives[0]).getData();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(archive));
		assertEquals(0x4A434152, in.readInt());
		assertEquals(3, in.readShort());
		assertEquals(archive.length, in.readInt());
		assertEquals(~archive.length, in.readInt());
		CRC32 crc = new CRC32();
		crc.update(archive, 18, archive.length - 18);
		assertEquals((int) crc.getValue(), in.readInt());
	}

	@Test
	public void theHeaderLengthOfAnEntryCountsTheBytesOfANonAsciiName() throws Exception {
		Jcar3Entry entry = new Jcar3Entry("gr\u00f6\u00dfe.txt", "data".getBytes(), false);
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		entry.writeHeader(header);
		assertEquals(header.size(), header.toByteArray()[0] & 0xFF);
	}

	@Test(expected = IOException.class)
	public void aFolderWhoseHeaderOutgrowsTheLengthByteIsRefused() throws Exception {
		Jcar3Entry entry = new Jcar3Entry("/", folder.getRoot(), false);
		for (int i = 0; i < 60; i++)
			entry.addChild(new Jcar3Entry("file" + i + ".txt", "data".getBytes(), false));
		entry.writeHeader(new ByteArrayOutputStream());
	}

	@Test
	public void aJcarOfAProjectWithoutDescriptionIsTakenAsItIs() throws Exception {
		File file = folder.newFile("app.jcar");
		byte[] jcar = { 0x4a, 0x43, 0x41, 0x52, 0, 3, 1, 2, 3 };
		Files.write(file.toPath(), jcar);
		ParameterList parameters = new ParameterList();
		parameters.put("architecture", "bft3");
		ProjectInfo info = new ProjectInfo("demo");
		info.setDescriptionMap((Description) null);

		ProjectSource[] archives = RomfsArchiver.createRomfs(null, Arrays.asList(file), parameters, info);

		assertEquals(1, archives.length);
		assertArrayEquals(jcar, ((ByteResource) archives[0]).getData());
	}
}
