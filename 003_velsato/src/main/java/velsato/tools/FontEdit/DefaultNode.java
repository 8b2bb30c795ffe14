/*
 * Final BaseNode subclass that adds nothing except a serialization version identifier.
 */
package velsato.tools.FontEdit;

public final class DefaultNode extends BaseNode {
	/** The serialVersion UID. */
	private static final long serialVersionUID  = 1L;
}
