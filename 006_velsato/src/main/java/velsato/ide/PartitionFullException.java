package velsato.ide;

/**
 * Thrown if a partition is full.
 */
public final class PartitionFullException extends AbstractProjectException {
    /**
     * The version of the class for serialization.
     */
     private static final long serialVersionUID = 1L;

     /**
     * Constructor just passes on base classes constructor.
     */
     public PartitionFullException() {
        // Adds no state; the message, if any, is handled by the base class.
        super();
     }

     /**
      * Constructor just passes on base classes constructor.
      */
     public PartitionFullException(String string) {
        // The message is passed on unchanged.
        super(string);
     }
}
