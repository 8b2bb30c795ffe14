package velsato.util.domain.netlist.verifier;

import java.util.ArrayList;
import java.util.List;

import velsato.util.datatype.IDataType;
import velsato.util.domain.netlist.NetlistProblem;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * helper class that performs some tests on a diagram 
 * to prevent not compilable diagrams
 */
public class ChartVerifier implements IChartVerifier
{
	/**
	* resource bundle
	*/
	public static final ResourceBundle m_resourceBundle =
		ResourceBundleFactory.getResourceBundle("velsato.ide.editors.neteditor");

	
	
	/**
	 * flag set if a pin set contains more than one output
	 */
	private boolean m_tooMuchOutput;
		
	
	/**
	 * constructor
	 */
	public ChartVerifier()
	{
		
	}
	
	/**
	 * test given items and connections 
	 * and returns correspondending problem list 
	 */
	public List verify(ArrayList items, ArrayList connections)
	{
		// Problems are collected in three passes: items whose generic state changed give warnings,
		// pin sets without exactly one output give errors, and loops without a discrete pin give
		// errors.
		ArrayList problemList = new ArrayList();
		
		int count = items.size();
		
		//give a warning for all items whose generic state changed
		for(int i = 0;i<count;i++)
		{
			IItem item = (IItem)items.get(i);
			
			if(item.isGeneric() != item.wasGeneric())
			{
				String message =
					m_resourceBundle.getString("chartverifier.generic.created");
						
				//generate new warning message
				NetlistProblem problem = new NetlistProblem();
				
				problem.setMessage(message);
				problem.setWarning();
				problem.setData(item);

				problemList.add(problem);
			}
		}
		
		
		
				
		//create pin seta (all pins that are connected with each other)
		
		//pin sets containing pins of other pin sets (array of array)
		ArrayList pinSets = new ArrayList();
		
		//all pins that are already sorted to pinset
		ArrayList pins = new ArrayList();
		
		// A connection starts a new pin set only if neither of its pins is already in one;
		// getAllPins follows the whole connected group, so each pin lands in one set.
		count = connections.size();
		
		//all connections
		for(int i = 0;i<count;i++)
		{
			IConn connection = (IConn)connections.get(i);
			
			//loop path is set from external component, we should set it back to false
			connection.setLoopPath(false);
			
			//if both pins are not in pin list
			if(!pins.contains(connection.getPin(0)) && !pins.contains(connection.getPin(1)))
			{
				//add all connected pins to pinset 
				ArrayList pinSet = VerifierTools.getAllPins(connection.getPin(0));
				pins.addAll(pinSet);
				
				//add array to pin set
				pinSets.add(pinSet);
			}
		}

				
		
		//check each pin set if valid
		count = pinSets.size();
		for(int i = 0;i<count;i++)
		{
			ArrayList pinSet = (ArrayList)pinSets.get(i);
			
			//pinset is valid if only one output is contained
			m_tooMuchOutput = false;
			
			// getOutputPin sets m_tooMuchOutput when it returns null because of a second output,
			// which tells "several outputs" apart from "no output".
			IConnector outputPin = getOutputPin(pinSet);
			if(outputPin == null)
			{
				if(m_tooMuchOutput)
				{
					// Every output pin in the set gets the error, not only the second one found;
					// vertex pins are skipped.
					int outputLength = pinSet.size();
					for(int j = 0;j<outputLength;j++)
					{
						IConnector p = (IConnector) pinSet.get(j);
						
						//connector from item or unlinked connector
						if(p.getItem().isVertex())
						{
							continue;
						}

						if(p.getMode() == IConnector.MODE_OUTPUT)
						{
							String message = 
								m_resourceBundle.getString("chartverifier.net.has.already.output");
						
							p.addIncompatibilityMessage(message);
							p.setWarningLevel(IConnector.WARNING_LEVEL_HIGHT);
							
							NetlistProblem problem = new NetlistProblem();
							
							problem.setMessage(message);
							problem.setError();
							problem.setData(p);

							problemList.add(problem);
						}
					}
					
					
					
				}
				else
				{
					// No output at all: every non-vertex pin of the set gets the error.
					int inputLength = pinSet.size();
					for(int j = 0;j<inputLength;j++)
					{
						IConnector p = (IConnector) pinSet.get(j);
						
						//connector from item or unlinked connector
						if(p.getItem().isVertex())
						{
							continue;
						}
						
						String message = 
							m_resourceBundle.getString("chartverifier.net.has.no.output");
					
						p.addIncompatibilityMessage(message);
						p.setWarningLevel(IConnector.WARNING_LEVEL_HIGHT);
						
						NetlistProblem problem = new NetlistProblem();
						
						problem.setMessage(message);
						problem.setError();
						problem.setData(p);

						problemList.add(problem);
					}
				}
			}
			else 
			{
				IDataType dataType = outputPin.getDataType();
				
				if(dataType != null)
				{
					int inputLength = pinSet.size();
					for(int j = 0;j<inputLength;j++)
					{
						IConnector p = (IConnector) pinSet.get(j);
						
						if(p.getDataType() != null)
						{
							
						}
						else 
						{
							
						}
					}
				}
			}
		}
		
		
		
		
		
		//search path 
		count = pinSets.size();
		
		//all collected connections that are in loops
		ArrayList loopConnections = new ArrayList();
		
		//check each pin set if valid
		for(int i = 0;i<count;i++)
		{
			ArrayList pinSet = (ArrayList)pinSets.get(i);
			
			IConnector outputPin = getOutputPin(pinSet);
		
			//only if there is an output an looping is possible
			if(outputPin != null)
			{
				//if output goes out to interface, we do not have to check
				//for a loop, a loop is only internal possible
				if(outputPin.getItem().isInterfaceInput() || outputPin.getItem().isInterfaceOutput() )
				{
					continue;
				}
	
				// Only the first search numbers the connections from this output; later searches
				// for the same output reuse that numbering.
				boolean firstFindingDone = false;
				ArrayList collectedConnections = new ArrayList();
				
				//search for all pins at the pin set
				int outputPinLength = outputPin.getItem().getAllPins().size();
				for(int a = 0;a<outputPinLength;a++)
				{
					IConnector foundingPin = 
						(IConnector)outputPin.getItem().getAllPins().get(a);
					
					//call search path for all inputs 		
					if(foundingPin != outputPin)
					{
						//if reached, we have a loop not depending of
						//the node that receives the input 
						if(foundingPin.getMode() == IConnector.MODE_INPUT)
						{
							// A path from the output back to another input of the same item closes
							// a feedback loop through that item.
							PathResult result =
								VerifierTools.getConnectionPath(connections,outputPin,foundingPin,firstFindingDone,true);
							firstFindingDone = true;
							
							//path only counts if it contains no discrete delay
							boolean onlyContentFree = true;
							int pinLength = result.conns.size(); 
							for(int z = 0;z<pinLength;z++)
							{
								IConn connection = (IConn) result.conns.get(z);
								
								IConnector con = connection.getPin(1);
								if(con.getTimeDomain() == IConnector.TIMEDOMAIN_DISCRETE)
								{
									onlyContentFree = false;
									break;
								}
								
								con = connection.getPin(2);
								if(con.getTimeDomain() == IConnector.TIMEDOMAIN_DISCRETE)
								{
									onlyContentFree = false;
									break;
								}
							}
							
							
							if(onlyContentFree)
							{
								//found path (without discrete blocks)
								//->set connection warning marks for all connections of path
								int size = result.conns.size();
								for(int a2 = 0;a2<size;a2++)
								{
									IConn connection = (IConn) result.conns.get(a2);
								
									// A connection already marked by an earlier loop is not added
									// again, so it appears in at most one loop problem.
									if(!loopConnections.contains(connection))
									{
										connection.setLoopPath(true);
										loopConnections.add(connection);
										collectedConnections.add(connection);
									}
								}
							}
						}
					}
				}
				
				
				//if cycle containing, display error message containing all found paths
				if(collectedConnections.size() > 0)
				{
					
					String message = m_resourceBundle.getString("chartverifier.loop.found");
					
					NetlistProblem problem = new NetlistProblem();
					
					problem.setMessage(message);
					problem.setError();
					problem.setData(collectedConnections);

					problemList.add(problem);
				}
			}
		}
	
		return problemList;
	}

	
	/**
	 * get the single output pin of the pin set,
	 * null if there is none or more than one
	 */
	private IConnector getOutputPin(ArrayList pinSet)
	{
		IConnector outputPin = null;
		
		int count = pinSet.size();
		for(int j = 0;j<count;j++)
		{
			IConnector p = (IConnector) pinSet.get(j);
			
			// Returns on the second output, so the caller resets m_tooMuchOutput before each call
			// it evaluates.
			if(p.getMode() == IConnector.MODE_OUTPUT)
			{
				if(outputPin != null)
				{
					//found not unique output
					m_tooMuchOutput = true;
					return null;
				}
				
				outputPin = p;
			}
		}
		
		return outputPin;
	}
}
