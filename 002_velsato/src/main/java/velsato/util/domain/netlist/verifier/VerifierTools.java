package velsato.util.domain.netlist.verifier;

import java.util.ArrayList;

/**
 * helper calculations to analyze the netlist
 */
public class VerifierTools
{
  	/**
	 * calculates shortest cycle path from given connector to target connector.
	 * Pathes between two dfd blocks are not taken into account
	 */
	public static PathResult getConnectionPath(
		ArrayList connections, 
		IConnector startConnector,
		IConnector endConnector,
		boolean afterFirstTime,
		boolean setDepthStrong)
	{
		// Numbering happens only on the first call for a start connector. Later calls with
		// afterFirstTime true reuse the numbers left on the connections, so they must pass the
		// same start. The walk then runs backwards from endConnector.
		PathResult result = new PathResult();
		
		if(!afterFirstTime)
		{
			//set depth of all connections to infinite
			int count = connections.size();
			for(int i = 0;i<count;i++)
			{
				IConn conn = (IConn)connections.get(i);
				conn.setPathNumber(IConn.CONN_UNSET_PATH_NUMBER);
			}
			
			//number all connections reachable from the start connector
			setPathNumbers(startConnector,0,setDepthStrong);
		}
		
		//go down path and write path to given array
		fillResultWithPath(result,endConnector,startConnector,setDepthStrong);
		
		return result;
	}
	

	
	/**
	 * sets all connections that are reachable from given point 
	 */
	private static void setPathNumbers(IConnector connector, int connectionNumber, boolean jumpOverGenericItem)
	{
		// Each connection keeps the smallest hop count from the start seen so far. It is revisited
		// only when a smaller count arrives, so cycles terminate.
		int count = connector.getConnList().size();
		for(int i = 0;i<count;i++)
		{
			IConn conn = (IConn)connector.getConnList().get(i);

			//number lower than actually set number or infinity -> set number to actual
			if(conn.getPathNumber() == IConn.CONN_UNSET_PATH_NUMBER ||
				conn.getPathNumber() > connectionNumber)
			{
				conn.setPathNumber(connectionNumber);
				
					
				IConnector pin1 = 
					conn.getPin(1);
				IConnector pin2 = 
					conn.getPin(2);
				
				// Continue from whichever pin is not the one just arrived at.
				if(pin1 != connector)
				{
					//set connections of following connection
					setPathNumbers(pin1,connectionNumber+1,jumpOverGenericItem);
				
					//dfd blocks should not be included in the path seek,
					//-> so only use not dfd blocks
					if(jumpOverGenericItem 
						&& !pin1.getItem().isVertex() 
						&& !pin1.getItem().isInterfaceInput()
						&& !pin1.getItem().isInterfaceOutput())
					{
						// Crossing an ordinary item: its output pins continue the numbering at +2
						// to count the hop through the item. A connection numbered 3 into the item
						// numbers the connections on its outputs from 5.
						int pinCount1 = pin1.getItem().getAllPins().size();
						for(int j = 0;j<pinCount1;j++)
						{
							IConnector p = (IConnector)pin1.getItem().getAllPins().get(j);
							if(pin1 == p)
							{
								continue;
							}

							if(p.getMode() != IConnector.MODE_OUTPUT)
							{
								continue;
							}

							setPathNumbers(p,connectionNumber+2,jumpOverGenericItem);
						}
					}
						
				}
				else
				{
					//set connections of following connection
					setPathNumbers(pin2,connectionNumber+1,jumpOverGenericItem);

					//dfd blocks should not be included in the path seek,
					//-> so only use not dfd blocks
					if(jumpOverGenericItem 
						&& !pin2.getItem().isVertex() 
						&& !pin2.getItem().isInterfaceInput()
						&& !pin2.getItem().isInterfaceOutput())
					{
						int pinCount2 = pin2.getItem().getAllPins().size();
						for(int j = 0;j<pinCount2;j++)
						{
							IConnector p = (IConnector)pin2.getItem().getAllPins().get(j);
							if(pin2 == p)
							{
								continue;
							}

							if(p.getMode() != IConnector.MODE_OUTPUT)
							{
								continue;
							}

							setPathNumbers(p,connectionNumber+2,jumpOverGenericItem);
						}
					}
				}
			}			
		}
	}
	
	
	/**
	 * searches through given pathnumber set and 
	 * fills in results 
	 */
	private static void fillResultWithPath(
		PathResult result, 
		IConnector startConnector, 
		IConnector endConnector,
		boolean jumpOverGenericItem)
	{
		// Walks backwards one step at a time, each step taking the connection with the lowest
		// number; numbers fall toward the origin, so the walk follows a shortest path.
		int bestIndeciesValue = Integer.MAX_VALUE;
		IConn bestConnection = null;
		
		
		//find best connection at startconnector
		int count = startConnector.getConnList().size();
		for(int i = 0;i<count;i++)
		{
			IConn conn = (IConn)startConnector.getConnList().get(i);
			
			if(conn.getPathNumber() != IConn.CONN_UNSET_PATH_NUMBER && conn.getPathNumber() < bestIndeciesValue)
			{
				bestIndeciesValue = conn.getPathNumber();
				bestConnection = conn;
			}
		}

		//for dfd blocks -> take input and search for it
		if(jumpOverGenericItem && !startConnector.getItem().isVertex() && !startConnector.getItem().isInterfaceInput()
		&& !startConnector.getItem().isInterfaceOutput())
		{
			// On an ordinary item the input pins are checked too, and the walk moves to the input
			// with the lower connection; this mirrors the +2 jump used while numbering.
			int pinCount = startConnector.getItem().getAllPins().size();
			for(int i = 0;i<pinCount;i++)
			{
				IConnector p = (IConnector)startConnector.getItem().getAllPins().get(i);
				if(startConnector == p)
				{
					continue;
				}

				if(p.getMode() != IConnector.MODE_INPUT)
				{
					continue;
				}

				//search through all connections
				int conCount = p.getConnList().size();
				for(int j = 0;j<conCount;j++)
				{
					IConn conn = (IConn)p.getConnList().get(j);
					
					if(conn.getPathNumber() != IConn.CONN_UNSET_PATH_NUMBER && conn.getPathNumber() < bestIndeciesValue)
					{
						bestIndeciesValue = conn.getPathNumber();
						bestConnection = conn;
						
						startConnector = p;
					}		
				}
			}
		}

		if(bestConnection != null)
		{
			// A connection already in the result stops the walk, so recursion ends even when
			// numbers do not strictly fall.
			if(!result.conns.contains(bestConnection))
			{
			  	result.conns.add(bestConnection);
		
		  		//only continue if not at endconnector
				IConnector nextConnector1 = bestConnection.getPin(1);
				IConnector nextConnector2 = bestConnection.getPin(2);
				// Here endConnector is the connector the numbering started from. The walk
				// continues from the pin on the far side, and reaching that connector sets
				// pathFound.
				if(nextConnector1 != startConnector && nextConnector1 != endConnector)
				{
					fillResultWithPath(result,nextConnector1,endConnector,jumpOverGenericItem);
				}
				else if(nextConnector2 != startConnector && nextConnector2 != endConnector)
				{
					fillResultWithPath(result,nextConnector2,endConnector,jumpOverGenericItem);
				}
				else if(nextConnector1 == endConnector || nextConnector2 == endConnector)
				{
					result.pathFound =true;
				}
			}
		}
	}
	
	
	/**
	 * get all pins that are connected to given pin. e.g.
	 * all pins where one of their connections has connected the given 
	 * pins with connection
	 */
	public static ArrayList getAllPins(IConnector pin)
	{
		// A pin without connections yields an empty list; otherwise its first connection is
		// enough, because the whole connected group is collected from it.
		if(pin.getConnList().size() > 0)
		{
			return getAllPins((IConn)pin.getConnList().get(0));
		}
		else 
		{
			return new ArrayList();
		}
	}
	
	/**
	 * get all pins that are connected to given connection 
	 * (are connected to one of the connected pins)
	 */
	private static ArrayList getAllPins(IConn conn)
	{
		// Each pin is collected once, in the order its connections were found.
		ArrayList pinList = new ArrayList();
		
		//to this list connected of given connection are added
		//and for each again the connected connections are added
		//[so the same calculation runs as if method is call recursivly]
		ArrayList actualConnectionList = new ArrayList();
		
		// The same list is passed as source and result; calculateConnectedConns only appends new
		// connections to it.
		actualConnectionList.add(conn);
		
		//fill up connection list in actual connection list
		calculateConnectedConns(actualConnectionList,actualConnectionList);
		
		//collects all connectors from the connections
		int count = actualConnectionList.size();
		for(int i = 0;i<count;i++)
		{
			conn = (IConn)actualConnectionList.get(i);
			
			//add each conncetcor to pin list
			for(int j = 1;j<=2;j++)
			{
				if(!pinList.contains(conn.getPin(j)))
				{
					pinList.add(conn.getPin(j));
				}
			}
		}
		
		return pinList;
	}
	
	
	/**
	 * calculate all connected connections to given connection
	 */
	private static void calculateConnectedConns(ArrayList sourceConns, ArrayList foundConns)
	{
		// Expands one ring at a time: connections on the pins of the current ring that are not yet
		// found form the next ring. Recursion stops when a ring adds nothing, so depth grows with
		// the number of rings.
		ArrayList newSourceConnection = new ArrayList();
		
		//add corresponding pins to all connections
		int count = sourceConns.size();
		for(int i = 0;i<count;i++)
		{
			IConn conn = (IConn)sourceConns.get(i);
			
			
			//for no of each pin all connected connections are added
			//to source connection that will be processed by next iteration
			for(int j = 1;j<=2;j++)
			{
				int pinCount = conn.getPin(j).getConnList().size();
				for(int a = 0;a<pinCount;a++)
				{
					IConn subConn = 
						(IConn)conn.getPin(j).getConnList().get(a);
					
					// Checking both lists keeps a connection shared by two pins of the ring from
					// being added twice.
					if(!foundConns.contains(subConn) && !newSourceConnection.contains(subConn))
					{
						newSourceConnection.add(subConn);
					}
				}
			}
		}
		
		//if elements inserted to new source connection list
		if(newSourceConnection.size() > 0)
		{
			//store new connections in found connections list and
			//search for further new connections
			foundConns.addAll(newSourceConnection);
			calculateConnectedConns(newSourceConnection,foundConns);
		}
	}
}
