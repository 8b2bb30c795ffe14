package velsato.ide;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides methods to write a jcar file or to scan an directory and to generate a jcar file.
 * 
 * 
 */
public class JcarWriter
{
	private static final Log log = LogFactory.getLog("velsato.framework.archive.jcar.JCAR");

	/**
	 * JCAR magic value.
	 */
	public static int magic = 0x4A434152;

	/**
	 * JCAR version number.
	 */
	public static int version = 0x03;

	/**
	 * JCAR header size without TLVs: 4 (magic) + 2 (version) + 4 (size) + 4 (inverted size) + 4 (checksum).
	 */
	public static int headerSize = 18;

	/**
	 * JCAR tag name.
	 */
	public static int tagName = 32;

	/**
	 * This variable represents the root entry written after the header.
	 */
	public Jcar3Entry rootEntry;

	/**
	 * This variable represents the name written to the header.
	 */
	private String name;

	/**
	 * This constructor is called to create a writer with a name.
	 * 
	 * @param name
	 *            This parameter represents the name of the object.
	 */
	public JcarWriter(String name)
	{
		this.name = name;
	}

	/**
	 * This constructor is called to create an empty object of <code>JcarWriter</code>.
	 */
	public JcarWriter()
	{
	}

	/**
	 * This method sets the name written to the header.
	 * 
	 * @param name
	 *            The method sets the specific name.
	 */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * This method sets the root entry.
	 * 
	 * @param rootEntry
	 *            This parameter is the specific root entry.
	 * @throws ArchiveException
	 *             Exception will be called when the entry has the wrong version.
	 */
	public final void setEntry(Jcar3Entry rootEntry) throws ArchiveException
	{
		if (!(rootEntry instanceof Jcar3Entry))
		{
			throw new ArchiveException("Wrong entry version");
		}
		else
		{
			this.rootEntry = rootEntry;
			return;
		}
	}

	/**
	 * This method writes the contents of an jcar file to the <code>OutputStream</code>.
	 * 
	 * @param outputStream
	 *            This specifies the specific output stream.
	 * @throws IOException
	 *             Exception will be called when there are problem during the write process.
	 */
	public final void write(OutputStream outputStream) throws IOException
	{
		// rootEntry must be set first, because the header needs its size and checksum.
		writeHeader(outputStream);
		rootEntry.writeTo(outputStream);
	}

	/**
	 * This method writes the header of a jcar file.
	 * 
	 * @param outputStream
	 *            This parameter specifies the <code>OutputStream</code>.
	 * @throws IOException
	 *             Exception will be called when there are any problem during the write process.
	 */
	public final void writeHeader(OutputStream outputStream) throws IOException
	{
		// The wrapper is neither flushed nor closed, so the root entry can go on writing to the
		// same stream.
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
		TlvWriter tlvWriter = new TlvWriter();
		if (name != null)
		{
			tlvWriter.addString(tagName, name);
		}
		byte[] tlvs = tlvWriter.toBytes();
		// Total size counts the header, the TLVs and the root entry; with no name and a 100-byte
		// root that is 18 + 0 + 100 = 118.
		int size = headerSize + tlvs.length + rootEntry.getTotalSize();
		// The checksum starts with all bits set, covers the TLV bytes and then the root entry, and
		// is inverted at the end. The fixed header fields are not part of it.
		int cksum4empty = 0xFFFFFFFF;
		for (int j = 0; j < tlvs.length; j++)
		{
			cksum4empty = Checksum.update(cksum4empty, tlvs[j] & 0xFF);
		}
		int cksum4 = ~rootEntry.computeChecksum(cksum4empty);
		// The field order must match headerSize. DataOutputStream writes big-endian, and the TLVs
		// follow right after the 18 bytes.
		dataOutputStream.writeInt(magic);
		dataOutputStream.writeShort(version);
		dataOutputStream.writeInt(size);
		// The size is written again inverted, so 118 also appears as 0xFFFFFF89.
		dataOutputStream.writeInt(~size);
		dataOutputStream.writeInt(cksum4);
		dataOutputStream.write(tlvs);
	}

	/**
	 * This method scans a path and stores the data in the specific jcar entry.
	 * 
	 * @param parentEntry
	 *            The parent entry will be scanned and the data will be stored in the parent entry.
	 * @param file
	 *            The path which will be scanned.
	 */
	public final void scan(Jcar3Entry parentEntry, File file)
	{
		// Recurses into subdirectories, and a child is added only after its own subtree is
		// scanned. Entries whose constructor throws ArchiveException are skipped, and a path that
		// is not a directory adds nothing.
		log.debug("-- Scanning " + file.getAbsolutePath());
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files == null)
			{
				return;
			}
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					try
					{
						Jcar3Entry child = new Jcar3Entry(files[i].getName(), files[i], false);
						scan(child, files[i]);
						parentEntry.addChild(child);
					}
					catch (ArchiveException e)
					{
						continue;
					}
				}
				else
				{
					try
					{
						parentEntry.addChild(new Jcar3Entry(files[i].getName(), files[i], true));
					}
					catch (ArchiveException e)
					{
						continue;
					}
				}
			}
		}
	}

	public final int getVersion()
	{
		return version;
	}
}
