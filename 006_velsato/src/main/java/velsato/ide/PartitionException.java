package velsato.ide;

/**
 * DeviceException subtype; the no-argument form carries no message.
 */
public final class PartitionException extends DeviceException { private static final long serialVersionUID = 1 ;
public PartitionException() { }
public PartitionException(String message) { super(message); }
}
