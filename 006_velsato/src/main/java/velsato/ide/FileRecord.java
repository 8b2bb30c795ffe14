package velsato.ide;

/**
 * This class represents a file record.
 */
public final class FileRecord {

  public String name;
  public String descriptor;
  public int accessFlags;
  public String owner;
  public int maxLocals;
  public long codeLength;

  // Public constructor.

  /**
   * Constructs a new File Record. Some of the given values are not stored.
   */
  public FileRecord(String name, String interfaceName, int numberOfInterfaces,
                    String descriptor, int accessFlags, String owner,
                    long header, long constantPool, int maxLocals, long codeLength) {
    // interfaceName, numberOfInterfaces, header and constantPool are accepted but never stored;
    // only the six public fields keep values.
    this.name = name;
    this.descriptor = descriptor;
    this.accessFlags = accessFlags;
    this.owner = owner;
    this.maxLocals = maxLocals;
    this.codeLength = codeLength;
  }
}
