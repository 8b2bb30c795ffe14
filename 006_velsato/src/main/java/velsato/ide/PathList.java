package velsato.ide;

import java.util.ArrayList;

/**
 * A list of paths.
 */
public final class PathList extends ArrayList
{
	private static final long serialVersionUID=1L;

	/**
	 * A plain ArrayList with no added behavior; the type only marks the list as holding paths.
	 */
	public PathList()
	{
		super();
	}
}
