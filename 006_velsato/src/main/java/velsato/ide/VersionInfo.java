package velsato.ide;

/**
 * A version info extending AbstractLoadableNode.
 * 
 */
public final class VersionInfo extends AbstractLoadableNode {
	/**
	 * Constructor of the VersionInfo.
	 */
	public VersionInfo(int type, int version) {
		// 201 is the node kind of a version info
		super(201, type, version);
	}
}
