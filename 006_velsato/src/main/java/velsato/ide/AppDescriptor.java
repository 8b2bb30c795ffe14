package velsato.ide;

/**
 * Describes an application entry.
 */
public interface AppDescriptor {
    /**
     * @return the name
     */
    public String  getName();
    /**
     * @return the path
     */
    public String  getPath();
    /**
     * @return the version
     */
    public int     getVersion();
    /**
     * @return the vendor
     */
    public String  getVendor();
    /**
     * @return the flags
     */
    public int     getFlags();
    /**
     * @return the description
     */
    public String  getDescription();
    /**
     * @return the data size
     */
    public long    getLength();
    /**
     * @return the data offset
     */
    public long    getOffset();
    /**
     * @return the kind
     */
    public int     getKind();
    /**
     * @return the checksum
     */
    public long    getChecksum();
}
