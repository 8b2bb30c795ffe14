/*
 * Collects output in a growable byte buffer and lets callers leave fixed-width placeholders for
 * named labels whose values are not yet known. Bytes and placeholders are appended in call order,
 * targets are defined by name as the current offset or an explicit value, and resolveLabels then
 * patches every placeholder with its target's value. setLabelSize works only before the first
 * byte, and toByteArray copies whatever has been patched at that point.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LabelOutputStream extends OutputStream
{

	private static final Log LOG = LogFactory.getLog( "velsato.tools.linker.smart.operation.archive.Gimlin2ArrayOutputStream");

	/**
	 * The buffer starts at 512000 bytes and grows in steps of at least that much.
	 */
	static private int initialCapacity = 512000;
	static private int growSize = 512000;

	private byte[] buffer;
	public int count;

	private boolean use32BitLabels = true;

	/**
	 * Each map holds, per label name, the list of buffer offsets of placeholders reserved for it;
	 * widths are 4, 2 and 1 byte respectively.
	 */
	public HashMap labels32 = new HashMap( 5000);
	private HashMap labels16 = new HashMap( 1000);
	private HashMap labels8 = new HashMap( 1000);

	private HashMap targets = new HashMap( 100);
	/**
	 * Names defined through defineExternalLabel; resolveLabels does not warn when they are never
	 * referenced.
	 */
	private HashSet externalTargets = new HashSet( 3000);


	/**
	 * Allowed only while count is 0; after that it throws IllegalStateException.
	 */
	public final void setLabelSize( boolean use32BitLabels)
	{
		if ( count > 0) throw new IllegalStateException( BctResources.getMessage( "linker.gim2arraystream.cant.change.labelsize"));
		this.use32BitLabels = use32BitLabels;
	}

	public LabelOutputStream()
	{
		this( initialCapacity);
	}

	private LabelOutputStream( int size)
	{
		buffer = new byte[ size];
		count = 0;
	}


	/**
	 * Grows by exactly minIncrement and copies the whole old array; a negative increment throws.
	 */
	private void growBuffer( int minIncrement)
	{
		if ( minIncrement < 0) throw new IndexOutOfBoundsException();
		byte[] newBuffer = new byte[ buffer.length + minIncrement];
		System.arraycopy( buffer, 0, newBuffer, 0, buffer.length);
		buffer = newBuffer;
	}


	@Override
	public final void write( int b) throws IOException
	{
		appendByte( (byte) b);
	}


	public final void writeByte( int value)
	{
		appendByte( (byte) value);
	}


	/**
	 * Accepts only 0 to 65535, so a negative short has to be masked by the caller first.
	 */
	public final void writeShort( int value)
	{
		if ( value < 0 || value > 0xffff) throw new IndexOutOfBoundsException( "value=" + value);
		writeBytes( ByteCodec.shortToBytes( value));
	}


	public final void writeInt( int value)
	{
		writeBytes( ByteCodec.intToBytes( value));
	}


	public final void appendByte( byte b)
	{
		if ( count >= buffer.length) growBuffer( growSize);
		buffer[count++] = b;
	}


	public final void writeBytes( byte[] value)
	{
		writeBytesRange( value, 0, value.length);
	}


	/**
	 * Growing by growSize plus len guarantees one growth fits the copy; e.g. with 10 bytes free
	 * and len 20 the buffer grows by 512020. A len beyond what value holds past offset throws
	 * IndexOutOfBoundsException.
	 */
	public final void writeBytesRange( byte[] value, int offset, int len)
	{
		if ( len < 0 || len > value.length - offset) throw new IndexOutOfBoundsException();	
		if ( buffer.length - count < len) growBuffer( growSize + len);
		System.arraycopy( value, offset, buffer, count, len);
		count += len;
	}


	/**
	 * Records count as one use of name and skips bytesToReserve bytes without writing them, so
	 * they stay zero until resolveLabels patches them. All references to one name share a list,
	 * and growing by growSize + 4 covers the widest placeholder.
	 */
	private void addLabelReference( String name, HashMap labelMap, int bytesToReserve)
	{
		List labelReferenceList = null;

		if ( buffer.length - count < bytesToReserve) growBuffer( growSize + 4);
		labelReferenceList = (List) labelMap.get( name);
		if ( null == labelReferenceList)
		{
			labelReferenceList = new ArrayList();
			labelMap.put( name, labelReferenceList);
		}
		labelReferenceList.add( new Integer( count));
		count += bytesToReserve;
	}


	public final void addLabel16Reference( String name)
	{
		addLabelReference( name, labels16, 2);
	}


	public final void addLabel32Reference( String name)
	{
		addLabelReference( name, labels32, 4);
	}


	/**
	 * Reserves 4 bytes in labels32 when 32-bit labels are on, otherwise 2 bytes in labels16.
	 */
	public final void addLabelReference8( String name)
	{
		if ( use32BitLabels)
		{
			addLabelReference( name, labels32, 4);
		}
		else
		{
			addLabelReference( name, labels16, 2);
		}
	}


	/**
	 * The target is the current count, i.e. the offset of the next byte written.
	 */
	public final void defineLabel( String name)
	{
		defineTarget( name, count);
	}


	public final void defineExternalLabel( String name)
	{
		defineLabel( name);
		externalTargets.add( name);
	}


	/**
	 * A name can be defined once; a second definition throws IllegalStateException. The value need
	 * not be a buffer offset.
	 */
	public final void defineTarget( String name, int value)
	{
		if ( null != targets.get( name))
		{
			String message = BctResources.getMessage( "linker.gim2arraystream.target.exist");
			message += " (name='" + name + "' value='" + value + "')";
			throw new IllegalStateException( message);
		}
		targets.put( name, new Integer( value));
	}


	/**
	 * An undefined name makes the unboxing of null throw NullPointerException.
	 */
	public final int getTarget( String name)
	{
		return ((Integer) targets.get( name)).intValue();
	}



	/**
	 * Big-endian: value 0x00012345 becomes 00 01 23 45 starting at destAddress.
	 */
	private void patch32( int destAddress, int value)
	{
		buffer[destAddress + 0] = (byte) ((value >> 24) & 0xff);
		buffer[destAddress + 1] = (byte) ((value >> 16) & 0xff);
		buffer[destAddress + 2] = (byte) ((value >>  8) & 0xff);
		buffer[destAddress + 3] = (byte) ((value >>  0) & 0xff);
	}


	private void patch16( int destAddress, int value)
	{
		buffer[destAddress + 0] = (byte) ((value >> 8) & 0xff);
		buffer[destAddress + 1] = (byte) ((value >> 0) & 0xff);
	}


	private void patch8( int destAddress, int value)
	{
		buffer[destAddress + 0] = (byte) ((value) & 0xff);
	}


	/**
	 * Each referenced name must have a target or IllegalStateException is thrown; 32-bit
	 * placeholders take any value, 16- and 8-bit ones only values that fit, e.g. 70000 = 0x11170
	 * has bit 0x10000 set and fails the 16-bit check, as does any negative value. Patches made
	 * before a throw stay in the buffer.
	 */
	public final void resolveLabels()
	{
		Iterator labelNames = labels32.keySet().iterator();

		while (labelNames.hasNext())
		{
			String labelName = (String) labelNames.next();
			Iterator referencedAddresses;
			Integer targetValue;

			targetValue = (Integer) targets.get( labelName);
			if ( null == targetValue)
			{
				String message = BctResources.getMessage( "linker.gim2arraystream.target32.notfound");
				message += " (name='" + labelName + "')";
				throw new IllegalStateException( message);
			}

			referencedAddresses = ((List) labels32.get( labelName)).iterator();
			while (referencedAddresses.hasNext())
			{
				Integer referenceAddress = (Integer) referencedAddresses.next();
				patch32( referenceAddress.intValue(), targetValue.intValue());
			}
		}

		labelNames = labels16.keySet().iterator();
		while (labelNames.hasNext())
		{
			String labelName = (String) labelNames.next();
			Iterator referencedAddresses;
			Integer targetValue;

			targetValue = (Integer) targets.get( labelName);
			if ( null == targetValue)
			{
				String message = BctResources.getMessage( "linker.target16.not.found");
				message += " (name='" + labelName + "')";
				throw new IllegalStateException( message);
			}
			if ( (targetValue.intValue() & ~0xffff) != 0)
			{
				String message = BctResources.getMessage( "linker.gim2arraystream.value16.invalid");
				message += " (name='" + labelName + "' value=" + targetValue.intValue() + ")";
				throw new IllegalStateException( message);
			}

			referencedAddresses = ((List) labels16.get( labelName)).iterator();
			while (referencedAddresses.hasNext())
			{
				Integer referenceAddress = (Integer) referencedAddresses.next();
				patch16( referenceAddress.intValue(), targetValue.intValue());
			}
		}

		labelNames = labels8.keySet().iterator();
		while (labelNames.hasNext())
		{
			String labelName = (String) labelNames.next();
			Iterator referencedAddresses;
			Integer targetValue;

			targetValue = (Integer) targets.get( labelName);
			if ( null == targetValue)
			{
				String message = BctResources.getMessage( "linker.target16.not.found");
				message += " (name='" + labelName + "')";
				throw new IllegalStateException( message);
			}
			if ( (targetValue.intValue() & ~0xff) != 0)
			{
				String message = BctResources.getMessage( "linker.value8.invalid");
				message += " (name='" + labelName + "' value=" + targetValue.intValue() + ")";
				throw new IllegalStateException( message);
			}

			referencedAddresses = ((List) labels8.get( labelName)).iterator();
			while (referencedAddresses.hasNext())
			{
				Integer referenceAddress = (Integer) referencedAddresses.next();
				patch8( referenceAddress.intValue(), targetValue.intValue());
			}
		}

		// check if for every label at least one reference exists
		labelNames = targets.keySet().iterator();
		while (labelNames.hasNext())
		{
			String labelName = (String) labelNames.next();
			if ( null == labels8.get( labelName)  &&
					null == labels16.get( labelName) &&
					null == labels32.get( labelName) &&
					!externalTargets.contains( labelName))
			{
				LOG.warn( "no label for target '" + labelName + "' found!");
			}
		}

	}


	/**
	 * Returns a copy of exactly count bytes; placeholders not yet resolved read as zero.
	 */
	public final byte[] toByteArray()
	{
		byte[] newBuffer = new byte[count];
		System.arraycopy( buffer, 0, newBuffer, 0, count);
		return newBuffer;
	}

}
