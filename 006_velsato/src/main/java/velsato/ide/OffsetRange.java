package velsato.ide;

/**
 * Contains a start and an end offset.
 * This class is mutable.
 *
 */
public final class OffsetRange extends AbstractDataFileEntry {

    public OffsetRange(String name, byte[] data, IProjectEntry source) {
        super(name, data, source);
    }

    // Declare start and end offset
    public int startOffset;
    /**
     * Nothing here keeps the two offsets in order; callers set both.
     */
    public int endOffset;
}
