package velsato.ide;

/**
 * ArchiveException2 subtype; the no-argument form carries no message.
 */
public final class PartitionException extends ArchiveException2 { private static final long serialVersionUID = 1 ;
public PartitionException() { }
public PartitionException(String message) { super(message); }
}
