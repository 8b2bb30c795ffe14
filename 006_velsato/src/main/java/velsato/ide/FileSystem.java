package velsato.ide;

import java.util.List;

/**
 * Defines a FileSystem.<br>
 * <br>
 * A file system provides the partitions of its device.
 *
 */
public interface FileSystem extends IdeMarker {

    /**
     * Returns all possible Partitions for this file system
     * @return a list of partitions
     */
    List getPartitions();

    /**
     * Returns a list of possible Partitions specified by one of the
     * given modes.
     * @param modes A list of modes or null if all partitions are wanted
     * @return list of partitions in the given modes
     */
    List getPartitions(List modes);

    /**
     * @return The owner of this file system
     */
    Device getProvider();

}
