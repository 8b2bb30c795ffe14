package velsato.ide;

/**
 * Takes the target device (port) that a protocol or communicator works on.
 */
public interface ClassVisitor {

	void visit(TargetDevice device);
}
