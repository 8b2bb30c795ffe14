/*
 * Presents one numbered flash bank of a device as a storage target whose start holds a header of
 * 128 big-endian 16-bit words: a signature, a format word, protection flags in word 5, a
 * free-block count in word 6, four-word archive entries from word 7 ending at a 65535 start word,
 * and 7-word name slots from word 56. ensureLoaded lazily opens a ChunkedInputStream and parses
 * that header into flag fields and a Vector of FlashArchiveFile entries, and most public methods
 * call it first. Transfers go through the DeviceConnection service: setRange announces the size,
 * and flush ends the transfer on success and failure alike.
 */
package velsato.ide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import velsato.editor.ValidationException;
import velsato.util.profile.Profile;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public final class ApplicationPartition implements ProjectSession, ITarget{
	public ResourceBundle messages = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.device");
	public String name;
	private DeviceConnection accessControl;
	public FileSystem device;
	private FlashSize geometry;
	public int format = 0;
	/**
	 * Entries parsed from the header, in header order; null until loadHeader succeeds and set back
	 * to null when it fails, which makes getChildren and findFreeSpace parse again.
	 */
	private Vector archives ;
	private boolean readable;
	private boolean writable;
	private boolean secured;
	private boolean hasSecureArchive;
	/**
	 * Set once a scanned entry has mode flag 1 set; only initHeader clears it.
	 */
	private boolean checked;
	/**
	 * Index of the block holding the last archive byte, from computeUsedBlocks; the free count in
	 * word 6 is the block count minus this minus one.
	 */
	private int usedBlocks;
	private int number;
	
	private ChunkedInputStream stream = null;
	/**
	 * Together with a non-null stream, marks that the header has already been parsed once.
	 */
	private boolean opened ;
	public ApplicationPartition(FileSystem place, FlashSize geometry, int number)
		throws DeviceException, ValidationException{
		this.number = number;
		this.device = place;
		// The connection is looked up as a service of the file system's provider and given the
		// geometry before any transfer.
		this.accessControl = (DeviceConnection) place.getProvider().getService(DeviceConnection.class);
		this.geometry = geometry;
		this.accessControl.setHandler(geometry);
		this.name = "Bank"+number;
		// At this point initHeader only resets the flag fields to readable, writable and
		// unsecured; its array is discarded and the device is not read until ensureLoaded.
		this.initHeader();

		int ver = -1;
		// The first eight characters of the profile's build string are parsed as a number; a null,
		// short or non-numeric string lands in the catch, whose fallback equals the threshold and
		// so also selects format 1.
		try { String s = place.getProvider().getProfile().getBuild();
			ver = Integer.parseInt(s.substring(0, 8));

		} catch (Exception ex) {
			ver = 20030414;
		}
		// builds from 20030414 on use header format 1
		if( ver >= 20030414 )
		{
			this.format = 1;
		}
	}

	@Override
	public final String getName() {
		return this.getModel().getProfile().getBinarySuffix();
	}
	@Override
	public final boolean isEnabled() {

		return true;
	}

	private void ensureLoaded() throws DeviceException, ValidationException
	{
		if( this.opened && this.stream != null)
			return;
		this.stream= new ChunkedInputStream(this);
		this.opened = true;

		this.loadHeader();
		return;
	}
	public final int getFreeSpace() {
		// Load failures are caught and the current fields are used; with no archive list the whole
		// usable size is reported.
		try {
			this.ensureLoaded();
		} catch (DeviceException ex) {
		} catch (ValidationException evi) {
		}
		int s= 0;
		if( this.archives== null) {
		} else
			for( Enumeration e= this.archives.elements(); e.hasMoreElements();)
			{
			ProjectSource f= (ProjectSource) e.nextElement();
			// Each entry's getVersion() value is subtracted from the usable size.
			s += f.getVersion();
			}
		return this.getUsableSize()-s;
	}
	/**
	 * Bank size minus the header reserve, which is the larger of one block and 256 bytes. Example:
	 * 64 blocks of 128 bytes give 8192 - 256 = 7936.
	 */
	private int getUsableSize() { return this.getSize() - (this.getBlockSize() > 256 ? this.getBlockSize() : 256); }
	public final int getBlockCount() { return this.geometry.getMajor(); }
	public final int getBlockSize() { return this.geometry.getMinor(); }

	/**
	 * Returns the whole bank as one image read from address 0; an unreadable bank still gets a
	 * flush before the exception.
	 */
	private byte[] readFlat() throws DeviceException, ValidationException {
		if( !this.isReadable())
		{
			this.accessControl.flush( );
			throw new DeviceException(this.messages.getString("error.target.not.readable"));
		}

		try {
			int s = this.getSize();
			this.accessControl.setRange(s,  1);
			byte[] a = new byte[s];
			this.stream.seek(0);
			this.stream.read(a);
			this.accessControl.flush( );
			return a;
		} catch (DeviceException  vm) {
			this.accessControl.flush( );
			throw vm;
		}
	}
	/**
	 * Builds an image that keeps the header and only the blocks occupied by kept archives, with
	 * 0xFF in the gaps between them; its length ends with the block holding the last kept byte.
	 */
	private byte[] readCompacted() throws ValidationException, DeviceException {
		if( !this.isReadable())
		{
			this.accessControl.flush( );
			throw new DeviceException(this.messages.getString("error.target.not.readable"));
		}

		this.stream.seek(0);

		int r= 0;

		// The header array is edited in memory only; the device header is not rewritten here.
		int[] hd= this.readHeader();
		int ld= 0;

		// Maps each kept entry's start address to its last byte; the TreeMap keeps them sorted by
		// start for the merge below.
		TreeMap usedBlocks= new TreeMap();
		for( int j= 7; j < 256; j+= 4)
		{
			if( hd[j] == 65535) break;
			// Entries whose mode has flag 2 set are left out of the image.
			if( (hd[j + 3] & 2) != 0){
				// drop the entry and its name slot, shift the following entries down
				int v1;
				// The name pointer is a byte address, so half of it is the word index of the
				// 7-word slot to clear; 0 or 65535 means no name.
				if( (v1 = hd[j + 2]) != 65535 && v1 != 0)
				{
					for( int m= v1/2, m2= m+7; m < m2; m++)
					hd[m]= 65535;
				}
				for( int m= j; hd[m] != 65535; m++)
				{ hd[m]= hd[m + 4];
					if (hd[m] == 65535)
					{
						for( int k= 1; k < 4; k++)
							hd[m + k]= 65535;
					}
				}
				// Stepping back four words makes the next pass examine the entry that was shifted
				// into this slot.
				j -= 4;
				continue;
			} else {
				// offs is one past the entry's last byte and ld tracks the largest last byte.
				// Example: start 256 and length 300 give last byte 555.
				int offs= hd[j] + hd[j + 1];
				if( offs - 1 > ld) ld= offs - 1;
				usedBlocks.put(new Integer(hd[j]), new Integer(offs - 1));
			}
		}

		// blocksFor(ld + 1) is the block holding ld, so +1 gives a count. Example: 128-byte blocks
		// and ld = 1000 give block 7, 8 blocks, 1024 bytes; word 6 becomes getBlockCount() - 8.
		int cpSize = (this.blocksFor(ld + 1) + 1) * this.getBlockSize();
		hd[6]= this.getBlockCount() - this.blocksFor(ld) - 1;

		byte[] buff= new byte[cpSize ];
		byte[] proto;
		System.arraycopy(proto= toBytes(hd), 0, buff, 0, proto.length);
		r += proto.length;


		try {
			this.accessControl.setRange(buff.length + hd.length, 1);

			while( !usedBlocks.isEmpty())
			{
				Integer k= (Integer) usedBlocks.firstKey();
				// bli and ble are the blocks holding the first and last byte of the range.
				// Example: 128-byte blocks, start 256 and last byte 555 give blocks 2 to 4.
				int bli= this.blocksFor(k.intValue() + 1);
				int ble= this.blocksFor(((Integer) usedBlocks.get(k)).intValue() + 1);
				usedBlocks.remove(k);
				// merge directly following ranges into one read
				while( !usedBlocks.isEmpty())
				{
					Integer k2= (Integer) usedBlocks.firstKey();
					int vv= (Integer) usedBlocks.get(k2);
					int b2= this.blocksFor(k2.intValue() + 1);
					// A range is merged only when it starts in the block right after the current
					// end block; a range starting in the same block or farther away begins a new
					// read.
					if( b2 == ble + 1)
					{
						ble= this.blocksFor(vv + 1);
						usedBlocks.remove(k2);
					}
					else break;
				}


				// Whole blocks are read and copied to the same offset in buff, so addresses in the
				// image match the bank. Continuing the example, 3 blocks or 384 bytes are read
				// from 256.
				byte[] data	= new byte[(ble - bli + 1 ) * this.getBlockSize()];
				this.stream.seek(bli * this.getBlockSize());
				this.stream.read(data);

				System.arraycopy(data, 0, buff, bli * this.getBlockSize(), data.length);
				// Bytes from the end of the previous copy (r) up to this range's first block are
				// set to 0xFF.
				for( int i= r; i < bli * this.getBlockSize(); i++)
					buff[i]= ( byte) 0xff;
				r= bli * this.getBlockSize() + data.length;
			}

			// The stream is rewound so later reads start at the header.
			this.stream.seek(0);
			this.accessControl.flush();
			return buff;
		} catch ( DeviceException vm) {
			this.accessControl.flush();
			throw vm;
		}
	}
	public final byte[] readData(boolean flat) throws ValidationException, DeviceException {
		this.ensureLoaded();
		if( flat) return this.readFlat();
		return this.readCompacted();
	}
	/**
	 * Restores an image starting at block 0; an image longer than the bank is refused before any
	 * write. Afterwards the stream is reset and the header parsed again, so the flags and archives
	 * match the new contents.
	 */
	public final void load(byte[] x) throws DeviceException, ValidationException {
		this.ensureLoaded();
		if( this.isWritable())
		{
			if( x.length > this.getSize())
			{
				throw new DeviceException(this.messages.getString("error.restore.to.velsato"));
			}

			try {
				this.accessControl.setRange(x.length, 0);
				this.writeSectors(x , 0);
				this.accessControl.flush( );
				this.stream.reset();
				this.loadHeader();
			} catch (DeviceException  vm) {
				this.accessControl.flush( );
				throw vm;
			}
		} else {
			this.accessControl.flush( );
			throw new DeviceException(this.messages.getString("error.target.not.writeable"));
		}
	}
	public final FileSystem getStorage() {
		return this.device;
	}
	/**
	 * Returns an empty header (signature, format word, zero words 3 to 6, 65535 elsewhere) and
	 * resets the flag fields to readable, writable, unsecured and unchecked, resetting the stream
	 * when one exists.
	 */
	private int[] initHeader() {
		int[]  header = new int[128];

		header[0]= ('J' <<8) | 'C';
		header[1]= ('S' <<8) | 'L';



		header[2]= this.format;


		for( int i= 3; i < 7; i++) header[i]= 0;
		for( int i= 7; i < 128; i++) header[i]= 65535;

		this.readable = true;
		this.writable = true;
		this.secured = false;
		this.hasSecureArchive = false;
		this.checked = false;
		if( this.stream != null)
			this.stream.reset();
		return header;
	}
	/**
	 * Word 5 flags: 1 means write-protected, 2 read-protected and 4 secured.
	 */
	private void loadHeader() throws DeviceException, ValidationException {
		int max_avr = -1;
		this.stream.seek(0);

		int h[] = this.readHeader();

		this.writable=   (h[5]&1)==0;
		this.readable =  (h[5]&2)==0;
		this.secured = (h[5]&4)==4;

		// max_avr becomes the count of entries before the first slot whose start word is 65535; if
		// every slot is filled it stays -1 and no entry is read.
		for( int j= 7; j < 128; j += 4)
			if( h[j]== 65535)
			{ max_avr= (j-7)/4;
			break;
			}
		this.hasSecureArchive= false;
		for( int i= 0; i < max_avr; i++)
		{
			int voff= h[7+i*4+1];
			// Only the first entry's mode word (word 10) can set hasSecureArchive.
			if( i == 0 && (h[10]&4) == 4)
				this.hasSecureArchive= true;

			if( !this.checked && (h[7+i*4+3]&1) == 1)
				this.checked= true;

			// The scan stops at the first entry whose length word is 0 or 65535, so later entries
			// are not checked for mode flag 1.
			if( voff !=  65535 && voff != 0 && i < max_avr) continue;
			if( h[127] != 65535);
			break;
		}
		try {
			this.archives= new Vector();
			// An unreadable bank gets an empty list and its entries are not parsed.
			if( this.readable) {
				for( int i= 0; i < max_avr; i++)
				{
				int p= 7 + i * 4;
				int off= h[p + 0];
				int sz= h[p + 1];
				int forn= h[p + 2];
				int mode= h[p + 3];

				// size not stored: compute it from the archive's contents
				if( sz == 65535 || sz == 0)
					{
					// Follows a chain of 16-bit links from the archive's start until a 0 link,
					// keeping the largest address seen; the words after that address give three
					// ranges, and the largest end sets the length.
					int lastIntegerNode= off;
					int maxNode= off;
					while( lastIntegerNode != 0)
					{ this.stream.seek( lastIntegerNode);
					lastIntegerNode= this.stream.readShort();
					maxNode= maxNode < lastIntegerNode ? lastIntegerNode : maxNode;
					}
					this.stream.seek(maxNode + 2);
					int u,k,l;
					u= this.stream.readShort();
					k= this.stream.readShort();
					l= this.stream.readShort();
					int m= this.stream.readShort();
					// Values above 32768 are negated modulo 65536, so 65535 becomes 1.
					if( m> 32768) m = 65536 - m;

					int scrt= 0;
					if( l != 0)
					{
						scrt= this.stream.readShort();
					}
					int kEnd= k + m;
					int scrf= l + scrt;
					this.stream.seek(u);
					int uEnd= u + this.stream.readShort() + 2;
					// The length runs from the start to the largest of the three ends, with ties
					// going to scrf. Example: start 256, kEnd 700, uEnd 600 and scrf 0 give 444.
					// It is stored back into h in memory only.
					sz= kEnd > uEnd && kEnd > scrf ? kEnd - off : (uEnd > kEnd && uEnd > scrf ? uEnd - off : scrf - off);
					h[p+1]= sz;
					}
					String name= "";
					// A name pointer of 0 or 65535 means no name: the word is set to 0 and the
					// entry gets an empty name.
					if( forn != 65535 && forn != 0)	{
						this.stream.seek( forn);
						name= this.stream.readUTF();
					} else {
						h[p+2]= 0;
					}

					AbstractFileEntry fe= new FlashArchiveFile(name, this.stream, off, sz, this);
					// Mode flags map to editor flags: visible when flag 2 is clear, selected when
					// flag 1 is clear and modified when flag 4 is set; refresh encodes them back
					// the same way. Only entries 0 and 1 may keep modified.
					boolean m= (mode&2)==0;
					boolean x= (mode&1)==0;
					boolean s= (mode&4)==4;
					if( i > 1) s = false;
					EditorFlags fs = fe.attributes;
					fs.setVisible(m);fs.setSelected(x);fs.setModified(s);
					this.archives.add(fe);
				}

				this.usedBlocks= this.computeUsedBlocks();

				// Word 6 is corrected in this in-memory copy only.
				int mfree= this.getBlockCount() - this.usedBlocks - 1;
				if( h[6] !=  mfree)
					h[6]= mfree;
			}
			return;
		} catch( DeviceException  ex) {
			// On any failure archives becomes null, so the next getChildren or findFreeSpace call
			// parses again.
			this.archives= null;
			throw ex;
		} catch (IOException e) {
			this.archives= null;
			throw new DeviceException (e);
		} catch ( ValidationException ve) {
			this.archives= null;
			throw ve;
		}
	}
	/**
	 * Load failures are ignored and the last known flag is returned; the constructor's initHeader
	 * call makes it true until a header is parsed.
	 */
	public final boolean isReadable() {
		try {
			this.ensureLoaded();
		} catch (DeviceException ex) {
		} catch (ValidationException evi) { }
		return this.readable;
	}
	public final boolean isWritable() {
		try {
			this.ensureLoaded();
		} catch (DeviceException ex) {
		} catch (ValidationException evi) { }
		return this.writable;
	}
	/**
	 * True when the bank's secured flag or the first archive's secure flag is set.
	 */
	public final boolean isSecure() {
		try {
			this.ensureLoaded();
		} catch (DeviceException ex) {
		} catch (ValidationException evi) { }
		return this.secured
		|| this.hasSecureArchive;
	}
	/**
	 * Updates the flag fields and rewrites the header with a new word 5. Example: readable false,
	 * writable true and secured true give 2 | 0 | 4 = 6. Only the 256 header bytes are written.
	 */
	public final void setAttributes(boolean readable, boolean writable, boolean secured) throws DeviceException {
	  try {
		this.ensureLoaded();
	  } catch (ValidationException evi) { throw new DeviceException(evi); }

		this.readable=  readable;
		this.writable= writable;
		this.secured =  secured;

		int[] h1= this.readHeader();
		h1[5] = (readable?0:2) | (writable?0:1) | (secured?4:0);

		this.writeHeader(h1);
	}
	/**
	 * Writes an empty header and clears the cached list; archive data past the header is not
	 * overwritten.
	 */
	public final boolean format()  throws DeviceException
	{
	  try {
		this.ensureLoaded();
	  } catch (ValidationException evi) { new DeviceException(evi); }

		int[] h1= this.initHeader();
		this.writeHeader(h1);
		if( this.archives !=  null)
			this.archives.clear();
		return true;
	}
	public final String getPath() {
		return this.name;
	}
	/**
	 * Returns the archives Vector itself, so edits to it are what refresh writes back; an
	 * unreadable bank instead gets a one-element list with a placeholder entry that has a
	 * localized name and no stream.
	 */
	public final List getChildren() throws DeviceException, ValidationException {
		this.ensureLoaded();
		if( this.archives == null)
			this.loadHeader();
		if( this.isReadable())
			return this.archives;
		else {
			List ll= new ArrayList();
			try {
				ll.add(new FlashArchiveFile(this.messages.getString("readprotected"), null, 0, 0, this));
			} catch(Exception ex) { }
			return ll;	
		}
	}
	public final int getSize() {
		return this.getBlockCount() * this.getBlockSize();
	}
	/**
	 * Decodes from address 0 in every case; if the first two words are not the signature
	 * constants, an empty header with words 2 to 6 set to zero is returned.
	 */
	private int[] readHeader() throws DeviceException {
		int[]  h = new int[128];

		h[0]= ('J' <<8) | 'C';
		h[1]= ('S' <<8) | 'L';

		byte[] b= new byte[128];

		this.stream.read(b);

		this.stream.seek(0);
		int k1= this.stream.readShort(), k2= this.stream.readShort();
		if( k1 != 19011 || k2 != 21324)
		{
			for( int i= 2; i < 7; i++) h[i]= 0;
			for( int i= 7; i < 128; i++) h[i]= 65535;

		} else {

			for( int i= 2; i < 7; i++) h[i]= this.stream.readShort();
			for( int i= 7; i < 128; i++) h[i]= this.stream.readShort();
		} return h;
	}
	/**
	 * Takes the largest start + length - 1 over all entries and converts it with blocksFor.
	 * Example: 128-byte blocks and an entry with start + length = 1001 give blocksFor(1000) = 7;
	 * no entries give 0.
	 */
	private int computeUsedBlocks() {
		int ld= 0;
		for( Iterator it= this.archives.iterator(); it.hasNext();)
		{
			 AbstractFileEntry a = (AbstractFileEntry) it.next();
			int n;

			if( (n= a.index + a.offset - 1) > ld)
				ld= n;
		}
		int tu= this.blocksFor(ld);
		return tu;
	}
	/**
	 * For addr > 0 this equals (addr - 1) / block size, the block holding byte addr - 1. Example
	 * with 128-byte blocks: 256 gives 1, 257 gives 2 and 0 gives 0.
	 */
	private int blocksFor(int addr) {
		if( addr == 0 ) return 0;
		int u= addr % this.getBlockSize();
		return u== 0 ?
		addr / this.getBlockSize() - 1
		: (addr - u) /  this.getBlockSize();
	}
	/**
	 * Packs each int as two big-endian bytes and drops bits above 16: 0x1234 becomes 0x12, 0x34,
	 * and 128 words become 256 bytes.
	 */
	private static byte[] toBytes(int[] s) {
		byte[]  a = new byte[s.length*2];
		int j= 0 ;
		for( int i= 0, ln = s.length; i < ln; i++, j += 2)
			{
			a[j]=  (byte) (s[i] >> 8);
			a[j + 1]=  (byte) (s[i]);
			}
		return a;
	}

	private void writeHeader(int[] h1) throws DeviceException {
		byte[] a= toBytes(h1);
		this.writeSectors( a, 0);
	}
	/**
	 * First-fit search for askfor bytes that returns a block index, not an address. Archives are
	 * visited by start address, and nextBlock holds the address just past the previous archive,
	 * starting at the header reserve.
	 */
	public final int findFreeSpace(int askfor) throws ValidationException, ProjectTooLargeException {
		try {
			this.ensureLoaded();
			if( this.archives == null)
				this.loadHeader();
		} catch (DeviceException ex) {
			throw new ValidationException(ex.getMessage());
		}

		// Requests larger than getFreeSpace fail early with ProjectTooLargeException.
		if( askfor > this.getFreeSpace())
			throw new ProjectTooLargeException(this, askfor);

		TreeMap map= new TreeMap();

		if( this.archives.isEmpty())
		{
}
		else
		{
			for( Enumeration e= this.archives.elements(); e.hasMoreElements();)
			{
				AbstractFileEntry fe= (AbstractFileEntry) e.nextElement();
				// Entries that share a start address keep only the last entry's length.
				map.put(fe.index, fe.offset);
			}
		}
		int nextBlock= this.getBlockSize() > 256 ? this.getBlockSize() : 256;

		int blocksFree= 0;
		while( !map.isEmpty())
		{
			Integer k= (Integer) map.firstKey();
			int j= k.intValue();
			int v= ((Integer) map.get(k)).intValue();
			map.remove(k);

			// a is the first block starting at or after nextBlock, and b is the block before the
			// one holding byte j - 1. Example: 128-byte blocks, nextBlock 256, an archive at 1024
			// and askfor 500 give blocks 2 to 6, 640 bytes, so 2 is returned.
			if( j - nextBlock >= askfor)
			{
				int a= this.blocksFor(nextBlock) + 1;
				int b= this.blocksFor(j) - 1;
				blocksFree= b - a + 1;
				if( blocksFree * this.getBlockSize() >= askfor) { return a;}
			}
			nextBlock= j + v;
		}

		// After the last archive the tail is tried, up to the usable size, with blockCount - 2 as
		// its last block.
		int maxAddr= this.getUsableSize();

		if( maxAddr - nextBlock >= askfor)
		{
			int a= this.blocksFor(nextBlock) + 1;
			int b= this.getBlockCount() - 1 - 1;
			if( (b - a + 1) * this.getBlockSize() >= askfor) return a;
			else throw new ValidationException(this.messages.getString("error.not.enough.space"));
		} else {
			throw new ValidationException(this.messages.getString("error.not.enough.space"));
		}
	}


	@Override
	public final String toString() {
		return this.name+" --- "+this.getSize()+" bytes" + ", (free: " + this.getFreeSpace() + " bytes) " + this.getBlockCount() + " blocks "+
		" ["+
		(this.isReadable() ? "r" :"-")+
		(this.isWritable() ? "w" :"-")+
		(this.isSecure() ? "s" :"-")+
		"]";
	}

	public final void addListener(ModelListener l) {
		this.accessControl.addListener(l);
	}

	public final void removeListener(ModelListener l) {
		this.accessControl.removeListener(l);
	}

	/**
	 * Returns the bank number given to the constructor.
	 */
	public final int getKind() {
		return this.number;
	}
	public final byte[] readSectors(int block, int count) throws DeviceException {
		try {
			this.ensureLoaded();
		} catch (ValidationException evi) { throw new DeviceException(evi); }

		// Rejects ranges past the last block, for example block 60 with count 5 on a 64-block
		// bank.
		if( block + count > this.getBlockCount())
			throw new DeviceException(this.messages.getString("error.sector.out.of.range")+" "+(block + count));

		return this.accessControl.readBytes( block, count, this);
	}
	private void writeSectors(byte[] data, int block) throws DeviceException {
		try {
			this.ensureLoaded();
		} catch (ValidationException evi) { throw new DeviceException(evi); }

		// Rounds up to whole blocks: 300 bytes in 128-byte blocks need 3.
		int count= (data.length+this.getBlockSize()-1)/this.getBlockSize();

		if( block + count > this.getBlockCount())
			throw new DeviceException(this.messages.getString("error.sector.out.of.range")+" "+(block + count));

		this.accessControl.writeBytes(data, block, this);
	}

	/**
	 * Sums the lengths of entries marked dirty; refresh uses the sum to announce the write size.
	 */
	private int getArchivedSize() {
		int s= 0;
		for( int i= 0; i < this.archives.size(); i++)
		{
			Object o = this.archives.get(i);
			if( o instanceof AbstractFileEntry)
			{
				AbstractFileEntry fe= (AbstractFileEntry) o;
				if( fe.dirty)
					s += fe.offset;
			}
		}
		return s;
	}

	/**
	 * Rebuilds the header from the in-memory archive list and writes it after any dirty archive
	 * data. The bank must be writable, and 12 or more entries are refused, so at most 11 fit.
	 */
	public final void refresh() throws DeviceException, ValidationException {
		this.ensureLoaded();

		if( this.archives == null)
			return;

		if( this.isWritable())
		{
			int s= this.archives.size();

			if( s + 1 > 12)	{
				throw new ValidationException( this.messages.getString("error.too.many.archives"));
			}

			// The flags are read before initHeader resets them, then restored into word 5 and into
			// the fields.
			boolean rd= this.isReadable(), wr= this.isWritable(), secu= this.isSecure();
			int[] h= this.initHeader();

			h[5]=  (rd ? 0:2)|(wr?0:1)|(secu?4:0);
			this.readable= rd;
			this.writable= wr;
			this.secured= secu;

			{
				this.accessControl.setRange(this.getArchivedSize() + h.length, 0);

				// archive names are stored in 7-word slots starting at word 56
				int xFree= 56;

				for( int i= 0; i < s; i++)
				{
					Object ent = this.archives.get( i);

					if( !(ent instanceof AbstractFileEntry))
						throw new ValidationException();

					AbstractFileEntry fe= (AbstractFileEntry) ent;
					// Entry i uses words 7 + 4i to 10 + 4i; 11 entries end at word 50, before the
					// name area.
					int cl= 7 + i * 4;
					h[cl + 0]= fe.index;
					h[cl + 1]= fe.offset;
					int f= 0;
					EditorFlags fs= fe.attributes;
					if( !fs.getVisible())  f |= 2;
					if( !fs.getSelected())	f |= 1;
					if( fs.getModified()) f |= 4;
					h[cl + 3]= f;

					String n= fe.name;
					if( n == null || n.equals(""))
					{
						h[cl + 2]= 0;
					}
					else {
						// Finds the first 7-word slot whose length word is still 65535; 10 slots
						// fit between word 56 and the end, and when none is left the name pointer
						// is 0.
						for( ; xFree < h.length && h[xFree] != 65535; xFree += 7)
							;

						if( xFree + 7 > h.length)
							h[cl + 2]= 0;
						else {
							// At most 12 bytes are stored, padded with 0xFF; the name is shortened
							// until its encoding fits, and the length word holds that length.
							while( n.getBytes().length > 12)
								n= n.substring(0, n.length() - 1);

							byte[] tab= n.getBytes();

							// The pointer is the slot's byte address, 112 for the first slot. A
							// 3-byte name stores 3, then its first two bytes in one word, the
							// third byte with 0xFF in the low byte, then four 65535 words.
							h[cl + 2]= xFree *2;
							int j= xFree;

							h[j++]=  tab.length;
							for( int r= 0; r < 12; r += 2)
							{
								if( r + 1 < tab.length)
									h[j++]=  (tab[r] & 255) <<8|tab[r + 1] & 255;
								else
									if( r < tab.length)
										h[j++]=  (tab[r] & 255) <<8 | 255;
									else
										h[j++]=  65535;
							}
						}
					}

					// Dirty entries are written from the block holding their start; on failure the
					// stream is reset and the transfer flushed before rethrowing, so the header is
					// not written.
					if( fe.dirty) {
						try {
							this.writeSectors(fe.getData(), fe.index/this.getBlockSize());
							fe.dirty = false;
						} catch ( DeviceException vm)
						{
							this.stream.reset();
							this.accessControl.flush();
							throw vm;
						}
					}
				}

				h[6]= this.getBlockCount() - this.computeUsedBlocks() - 1;

				this.writeHeader(h);


				this.stream.reset();
				this.accessControl.flush();

			}
		} else {
			throw new DeviceException(this.messages.getString("error.target.not.writeable"));
		}
	}
	public final void reset() {
		this.accessControl.reset();
	}
	@Override
	public final boolean supportsErase() {
		return true;
	}
	@Override
	public final boolean supportsSave() {
		return true;
	}
	@Override
	public final boolean supportsLoad() {
		return true;
	}
	@Override
	public final String getDescription() {
		// The key is built from the lower-cased partition type name, here partition.application.
		return this.messages.getString("partition."+this.getNode().name().toLowerCase());
	}
	@Override
	public final Device getModel() {
		return this.device.getProvider(); }
	@Override
	public final PartitionType getNode() {
		return PartitionType.APPLICATION; }
	public final Profile getProfile() {
		return this.getModel().getProfile();
	}
}
