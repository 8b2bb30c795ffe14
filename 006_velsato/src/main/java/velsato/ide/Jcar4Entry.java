/*
 * Builds one node of an archive tree: either a file holding raw bytes, optionally compressed in
 * 512-byte segments, or a directory holding uniquely named children. writeTo serializes
 * depth-first, each entry as a header followed by its payload or its children. getEntrySize
 * computes the same byte count recursively, so a directory can write each child's position before
 * the children themselves. updateChecksum sorts directory children by name bytes and folds every
 * header and payload through Checksum; writeTo does not sort, so calling updateChecksum first
 * keeps the written child order equal to the checksummed one.
 */
package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Jcar4Entry implements Comparable, SizedElement
{
	private static final Log LOG = LogFactory.getLog( "velsato.util.archive.jcar.JCAREntry");
	
	private int kind;
	/**
	 * Date-only stamp in DOS layout: years since 1980 in bits 9 to 15, month 1 to 12 in bits 5 to
	 * 8, day in bits 0 to 4; no time of day is kept.
	 */
	private int dosTime;

	private String name;

	/**
	 * Raw file bytes; null for a directory.
	 */
	private byte[] data;
	/**
	 * Segmented compressed form, built at most once by compress; null until then.
	 */
	private byte[] compressedData;

	/**
	 * Set by the parent's writeChildHeaders to the negated position of this entry measured from
	 * the parent header's start; stays 0 for an entry never written as a child.
	 */
	private int headerOffset = 0;
	private int childIndex = 0;

	/**
	 * True only when the compressed form is strictly smaller than data; it chooses which array is
	 * sized, checksummed and written.
	 */
	private boolean compressed = false;

	/**
	 * Children of a directory; null for a file.
	 */
	private List children;

	/**
	 * Returns false for a file entry or when a child with an equal name exists, found by a linear
	 * scan; otherwise appends the child and returns true.
	 */
	public final boolean addChild( Jcar4Entry child)
	{
		if ( kind == DIRECTORY)
		{
			Iterator i = children.iterator();
			while (i.hasNext())
			{
				Jcar4Entry e = (Jcar4Entry) i.next();
				if ( child.name.equals( e.name)) return false;
			}
			children.add( child);
			return true;
		}
		return false;
	}

	/**
	 * Linear search by exact name; returns null for a file entry or when nothing matches.
	 */
	public final Jcar4Entry findChild( String name)
	{
		if ( null == children) return null;

		Iterator i = children.iterator();
		while (i.hasNext())
		{
			Jcar4Entry e = (Jcar4Entry) i.next();
			if ( e.name.equals( name)) return e;
		}
		return null;
	}

	/**
	 * Sums the header (15 fixed bytes, the name bytes and their 2-byte length prefix) with the
	 * stored payload for a file, or for a directory a 4-byte count, one 4-byte position per child
	 * and every child's own size. For example a file named "a" with 10 uncompressed bytes gives
	 * 15+1+2+10 = 28.
	 */
	public final int getEntrySize()
	{
		int size = 0;
		try
		{
			size = 15 + name.getBytes( "UTF-8").length + 2;
		}
		catch ( UnsupportedEncodingException e)
		{
			size = 15 + name.getBytes().length + 2;
		}
		if ( isFile()) size += (compressed ? compressedData.length : data.length);
		else
		{
			Iterator i = children.iterator();
			while (i.hasNext()) size += ((Jcar4Entry) i.next()).getEntrySize();
			size += (children.size() + 1) * 4;
		}
		return size;
	}

	private static final int DIRECTORY = 0;
	private static final int FILE      = 1;

	private boolean isFile()
	{
		if ( kind == FILE) return true;
		return false;
	}

	private boolean isDirectory()
	{
		if ( kind == DIRECTORY) return true;
		return false;
	}

	public final int compareTo( Object obj)
	{
		return this.compareName( (Jcar4Entry) obj);
	}

	/**
	 * Compares name bytes as signed Java bytes, returning candidate minus partner at the first
	 * difference, else the length difference, so a prefix sorts first. For example "ab" against
	 * "ac" gives 'b'-'c' = -1, and "a" against "ab" gives 1-2 = -1.
	 */
	private int compareName( Jcar4Entry other)
	{
		if (other instanceof Jcar4Entry)
		{

			Jcar4Entry o = (Jcar4Entry) other;

			byte[] partner, candidate;
			partner = o.getNameBytes();
			candidate = getNameBytes();

			int min = Math.min( partner.length, candidate.length );
			for ( int i = 0; i < min; i++)
			{
				if ( partner[i] != candidate[i]) return candidate[i] - partner[i];
			}
			return (candidate.length - partner.length);
		}
		return -1;
	}

	/**
	 * UTF-8 name bytes, used for sizes, the header length byte and ordering; without UTF-8 support
	 * the platform encoding is used after a warning on stderr.
	 */
	private byte[] getNameBytes()
	{
		try
		{
			return name.getBytes( "UTF-8");
		}
		catch ( UnsupportedEncodingException e)
		{
			System.err.println( "WARNING: UTF-8 encoding is not supported, using default.");
			return name.getBytes();

		}
	}

	/**
	 * Positions are measured from the start of this directory's header: the first child starts
	 * right after it, each later one after the previous child's full size. For example a directory
	 * named "d" with children of 28 and 30 bytes writes count 2, then 15+1+2+12 = 30 and 30+28 =
	 * 58. Each child's headerOffset and childIndex are set here, before that child's own header is
	 * written.
	 */
	private void writeChildHeaders( DataOutputStream dos) throws IOException
	{
		int position = 15 + getNameBytes().length + 2 + (children.size() + 1) * 4;

		dos.writeInt( children.size());

		for ( int i = 0; i < children.size(); i++)
		{
			Jcar4Entry entry = (Jcar4Entry) children.get( i);
			entry.headerOffset = position * -1;
			entry.childIndex = i;
			dos.writeInt( position);
			position += entry.getEntrySize();
		}
	}

	private void writeHeader( OutputStream os) throws IOException
	{
		DataOutputStream dos = new DataOutputStream( os);

		// Bit 0 marks a file and bit 2 a compressed payload; a directory leaves bit 0 clear.
		short flags = 0;
		switch ( kind)
		{
			case DIRECTORY: flags = 0;                                                                    break;
			case FILE:      flags = 1;                                                                    break;
		}
		if ( compressed) flags |= 4;

		// 15 counts the length byte, two ints and three shorts. The 2 is the writeUTF length
		// prefix. The length is one byte; a longer header can't be told by it.
		if ( 15 + getNameBytes().length + 2 + (isDirectory() ? (children.size() + 1) * 4 : 0) > 255)
			throw new IOException( "Header of " + name + " is longer than 255 bytes");
		if ( isDirectory()) dos.writeByte( 15 + getNameBytes().length + 2 + (children.size() + 1) * 4);
		else                dos.writeByte( 15 + getNameBytes().length + 2);

		dos.writeInt( getEntrySize());
		dos.writeInt( headerOffset);
		dos.writeShort( childIndex);

		dos.writeShort( flags);
		dos.writeShort( dosTime);

		dos.writeUTF( name);

		if ( isDirectory())
		{
			writeChildHeaders( dos);
		}
	}

	/**
	 * Sorts a directory's children in place before its header is written, so the child table and
	 * the recursion follow compareTo order. The running value passed in is updated with each
	 * header byte, then with each child in turn or with the payload bytes, and returned.
	 */
	public final int updateChecksum( int checksum) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if ( isDirectory()) Collections.sort( children);

		try
		{
			writeHeader( baos);
			byte[] header = baos.toByteArray();

			for ( int i = 0; i < header.length; i++) checksum = Checksum.update( checksum, header[i]);

			if ( isDirectory())
			{
				Iterator i = children.iterator();
				while (i.hasNext()) checksum = ((Jcar4Entry) i.next()).updateChecksum( checksum);
			}
			else if ( compressed)
			{
				for ( int i = 0; i < compressedData.length; i++) checksum = Checksum.update( checksum, compressedData[i]);
			}
			else
			{
				for ( int i = 0; i < data.length; i++) checksum = Checksum.update( checksum, data[i]);
			}
		}
		finally
		{
			baos.close();
		}
		return checksum;
	}

	/**
	 * Writes the children in their current list order; nothing is re-sorted here.
	 */
	public final void writeTo( OutputStream os) throws IOException
	{
		writeHeader( os);
		if ( isDirectory())
		{
			Iterator i = children.iterator();
			while (i.hasNext()) ((Jcar4Entry) i.next()).writeTo( os);
		}
		else if ( compressed) os.write( compressedData);
		else                  os.write( data);
	}

	/**
	 * A path that is not a regular file, including one that does not exist, becomes an empty
	 * directory entry. A file is read fully in 100-byte chunks, and any failure while reading or
	 * compressing is wrapped in ArchiveException.
	 */
	public Jcar4Entry( String name, File f, boolean compress) throws ArchiveException
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( new Date() );
		dosTime  = (((cal.get( Calendar.YEAR ) - 1980) << 9 ) & 0xfe00);
		dosTime |= (((cal.get( Calendar.MONTH ) + 1) << 5 ) & 0x01e0);
		dosTime |= (cal.get( Calendar.DAY_OF_MONTH ) & 0x001f);
		if ( f.isFile())
		{
			try
			{
				ByteArrayOutputStream baos;
				byte[] rb = new byte [ 100];
				InputStream i = new FileInputStream( f);
				baos = new ByteArrayOutputStream();

				int read;
				try
				{
					while ((read = i.read( rb)) > 0) baos.write( rb, 0, read);
				}
				finally
				{
					i.close();
				}
				baos.close();

				this.name = name;
				this.kind = FILE;
				this.data = baos.toByteArray();
				this.children = null;
				compress( compress);
			}
			catch ( Exception e)
			{
				throw new ArchiveException( e);
			}
		}
		else
		{
			this.name = name;
			this.kind = DIRECTORY;
			this.data = null;
			children = new ArrayList();
		}
	}

	/**
	 * The array itself is stored as data, so later changes to it change the entry.
	 */
	public Jcar4Entry( String name, byte[] data, boolean compress) throws ArchiveException
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( new Date() );
		dosTime  = (((cal.get( Calendar.YEAR ) - 1980) << 9 ) & 0xfe00);
		dosTime |= (((cal.get( Calendar.MONTH ) + 1) << 5 ) & 0x01e0);
		dosTime |= (cal.get( Calendar.DAY_OF_MONTH ) & 0x001f);
		try
		{
			this.name = name;
			this.kind = FILE;
			this.data = data;
			this.children = null;
			compress( compress);

		}
		catch ( Exception e)
		{
			throw new ArchiveException( e);
		}
	}


	public Jcar4Entry( String name) throws ArchiveException
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( new Date() );
		dosTime  = (((cal.get( Calendar.YEAR ) - 1980) << 9 ) & 0xfe00);
		dosTime |= (((cal.get( Calendar.MONTH ) + 1) << 5 ) & 0x01e0);
		dosTime |= (cal.get( Calendar.DAY_OF_MONTH ) & 0x001f);

		this.name = name;
		this.kind = DIRECTORY;
		this.data = null;
		children = new ArrayList();
	}


	private void compress( boolean c) throws IOException
	{
		if ( compressedData == null && c)
		{
			try
			{
				// Splits data into 512-byte segments, rounding up: 1300 bytes give two full
				// segments and a last one of 276.
				int nSegments = data.length / 512;
				if ( data.length % 512 != 0) nSegments++;
				byte segments[][] = new byte[ nSegments][ 1024];
				int[] segmentLengths = new int[ nSegments];
				LOG.debug( "Generated segemnts " + segmentLengths.length);
				byte[] segmentBuffer = new byte[ 512];
				for ( int i = 0; i < nSegments; i++)
				{
					int currentSegementLength = (data.length - (i * 512) < 512 ? data.length - (i * 512) : 512);
					System.arraycopy( data, i * 512, segmentBuffer, 0, currentSegementLength);
					segmentLengths[ i] = LzmaEncoder.compress( segmentBuffer, segments[ i], 10, null, this);

					// A segment that does not shrink is stored raw, and bit 15 of its length marks
					// it; a raw 276-byte segment is recorded as 0x8114.
					if ( segmentLengths[ i] >= currentSegementLength)
					{
						LOG.debug( "  Unable to compress " + segmentLengths[ i] + ">=" + currentSegementLength);
						System.arraycopy( data, i * 512, segments[ i], 0, currentSegementLength);
						segmentLengths[ i] = currentSegementLength | 0x8000;
					}

					LOG.debug( "  Segement " + i + ":" + Integer.toHexString( segmentLengths[ i]));
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream( baos);
				try
				{
					// Layout: original length, segment count, one short length per segment (the
					// cast keeps the marker bit), then the segment bytes with the marker masked
					// off.
					dos.writeInt( data.length);
					dos.writeInt( nSegments);
					for ( int i = 0; i < nSegments; i++)
					{
						dos.writeShort( (short) segmentLengths[ i]);
					}
					for ( int i = 0; i < nSegments; i++)
					{
						int len = (segmentLengths[ i] & 0x00007fff);
						baos.write( segments[ i], 0, len);
					}
				}
				catch ( IOException e)
				{
					throw e;
				}
				finally
				{
					baos.close();
					dos.close();
				}
				compressedData = baos.toByteArray();
			}
			catch ( CompressionOverflowException e)
			{
				// compressedData stays null here, so the check below leaves the entry
				// uncompressed.
				LOG.debug( "Compressed file bigger than source data! Storing uncompressed." + e);
				compressed = false;
			}

			// Compression is kept only when the whole form, including the length table, is smaller
			// than the raw data.
			compressed = (compressedData != null && data.length > compressedData.length);

		}
		else compressed = c;
	}
	@Override
	public final void add( Triplet be) {
		
	}

	/**
	 * Reports a fixed 16384 whatever the entry holds.
	 */
	@Override
	public final int getSize() {
		return 128*128;
	}
}
