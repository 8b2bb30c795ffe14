package velsato.util.domain.netlist.verifier;

import java.util.ArrayList;

/** 
* result of a path found at a loop search 
*/

public class PathResult 
{
	public ArrayList conns;
	/**
	 * Set only when the walk reaches the connector the numbering started from; conns may hold a
	 * partial path while it stays false.
	 */
	public boolean pathFound = false;
	      
	public PathResult()
	{
	  conns = new ArrayList();
	}
}
