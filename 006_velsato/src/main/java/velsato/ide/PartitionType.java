package velsato.ide;

/**
 * The partition types.
 */
public enum PartitionType {
    /**
     * The application partition
     */
    APPLICATION,
    /**
     * The boot loader partition.
     */
    BOOT,
    /**
     * The operating system partition.
     */
    OS, 
    /**
     * The lower-case name serves as the Partition path and as part of its label key, e.g. "romfs".
     */
    ROMFS
}
