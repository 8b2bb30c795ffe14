package velsato.ide;

/**
 * Entry class for <code>RecordMap</code>.
 * 
 * @see RecordMap
 */
public final class RecordEntry
{

  /** The type identifier. */
  public byte type;

  /** The data length of the entry. */
  public byte length;

  /** The data. */
  public byte[] data;

  /**
   * Create an entry with the specified properties.
   * 
   * @param outerInstance
   *          the owning <code>RecordMap</code>
   * @param typeId
   *          the type
   * @param aLength
   *          the data length
   * @param someData
   *          the data
   */
  public RecordEntry(RecordMap outerInstance, byte typeId, byte aLength,
      byte[] someData)
  {
    // outerInstance is not stored. toBytes copies exactly length bytes from data, so length must
    // not exceed data.length.
    this.type = typeId;
    this.length = aLength;
    this.data = someData;
  }

}
