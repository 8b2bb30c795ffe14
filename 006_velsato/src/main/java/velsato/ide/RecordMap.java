package velsato.ide;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Mapping for typed records.
 */
public final class RecordMap
{

  /**
   * Entries in the map. The key is the record type and the value is the record
   * entry.
   */
  private Hashtable entries = null;

  /**
   * Create a map with no records.
   */
  public RecordMap()
  {
    this.entries = new Hashtable();
  }

  /**
   * Remove a record, if it exists.
   * 
   * @param recordType
   *          the type
   */
  public final void removeRecord(byte recordType)
  {
    this.entries.remove(new Byte(recordType));
  }

  /**
   * Check if a record exists in the map.
   * 
   * @param recordType
   *          the type
   * @return <code>true</code> if the record exists
   */
  private boolean containsRecord(byte recordType)
  {
    return this.entries.containsKey(new Byte(recordType));
  }

  /**
   * Get the data for the specified record type.
   * 
   * @param recordType
   *          the type
   * @return the data or <code>null</code> if the record does not exist
   */
  public final byte[] getData(byte recordType)
  {
    byte[] data = null;
    if (containsRecord(recordType)) {
      // Autoboxing gives a Byte key that equals the new Byte keys used in removeRecord and
      // containsRecord.
      RecordEntry entry = (RecordEntry) this.entries.get(recordType);
      data = entry.data;
    }
    return data;
  }

  /**
   * Store a record in the map. If similar data to this type already exists, it
   * gets overwritten.
   * 
   * @param recordType
   *          the type
   * @param data
   *          the data
   */
  public final void putRecord(byte recordType, byte[] data)
  {
    // The length is kept as one byte, which is what toBytes writes. Null data throws
    // NullPointerException.
    RecordEntry entry = new RecordEntry(this, recordType, (byte) data.length, data);
    this.entries.put(recordType, entry);
  }

  /**
   * Copy an array of bytes from an offset.
   * 
   * @param length
   *          the length
   * @param bufOffset
   *          the offset
   * @return the copied array
   */
  private static byte[] copyBytes(int length, int bufOffset, byte[] buf)
  {
    byte[] copy = new byte[length];
    for (int i = 0; i < length; i++) {
      copy[i] = buf[bufOffset + i];
    }
    return copy;
  }

  /**
   * Parse the buffer for records, up to the terminating <code>0xff</code>.
   * 
   * @param buf
   *          the buffer to parse
   */
  public final void parse(byte[] buf)
  {
    // Records start after the four header bytes that toBytes writes. Each record is a type byte, a
    // length byte and that many data bytes. The buffer must hold a 0xff where a record would
    // begin, otherwise reading runs past its end and throws ArrayIndexOutOfBoundsException.
    int bufOffset = 4;
    while (buf[bufOffset] != ((byte) 0xff)) {
      byte recordType = buf[bufOffset++];
      int recordLength = buf[bufOffset++] & 0xff;
      byte[] data = copyBytes(recordLength, bufOffset, buf);
      putRecord(recordType, data);
      bufOffset += recordLength;
    }
  }

  /**
   * Compile the records to an array of bytes that is appropriate to be sent to
   * the device.
   * 
   * @return the data
   */
  public final byte[] toBytes()
  {
    // The buffer is a fixed 312 bytes: 4 header bytes, the records, then one terminator. So all
    // records together must fit in 307 bytes. For example, a single record with 10 data bytes
    // fills indexes 4 to 15 and puts the terminator at 16.
    byte[] buf = new byte[312];
    buf[0] = 99;
    buf[1] = -126;
    buf[2] = 0x53;
    buf[3] = 99;
    int counter = 4;
    // Hashtable iteration order is not defined, so records may come out in any order. parse does
    // not rely on order.
    for (Iterator iterator = this.entries.values().iterator(); iterator.hasNext();) {
      RecordEntry entry = (RecordEntry) iterator.next();
      buf[counter++] = entry.type;
      buf[counter++] = entry.length;
      for (int i = 0; i < (entry.length & 0xff); i++) {
        buf[counter++] = entry.data[i];
      }
    }
    // -1 is 0xff, the terminator parse stops at. Bytes after it stay zero.
    buf[counter] = -1;
    return buf;
  }

}
