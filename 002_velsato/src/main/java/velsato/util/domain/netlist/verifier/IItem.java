package velsato.util.domain.netlist.verifier;

import java.util.ArrayList;

/**
 * interface for verifier items 
 */
public interface IItem
{
	//static names for default items
	public static final String VERTEX_NAME = "Vertex";
	/**
	 * Vertices and interface items are pass-through or boundary items: VerifierTools never jumps
	 * across them to other pins of the same item.
	 */
	public static final String UNNAMED_COMPONENT_NAME = "unnamed";
	public static final String UNNAMED_INPUT_NAME = "in";
	public static final String UNNAMED_OUTPUT_NAME = "out";
	
	
	
	/**
	 * returns true if the item is vertex
	 */
	public boolean isVertex();
	
	/**
	 * returns true if the item is a input interface item
	 */
	public boolean isInterfaceInput();
	
	/**
	 * returns true if the item is a output interface item
	 */
	public boolean isInterfaceOutput();
	
	
	/**
	 * get all pins of the component
	 */
	public ArrayList getAllPins();
	
	/**
	 * returns true if the item is a generic item type
	 */
	public boolean isGeneric();
	
	
	/**
	 * returns true if the item was last time a generic item type
	 */
	public boolean wasGeneric();
}
