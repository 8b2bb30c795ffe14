/*
 * Builds one shared table from type-name strings to figure objects when the class loads. Every
 * lookup of a name returns that same instance.
 */
package velsato.editor;

import java.util.Hashtable;

public final class TypeRegistry {

	/**
	 * Keys are case-sensitive, and get returns null for a name not listed.
	 */
	public static final Hashtable registry  = createRegistry();
 
	// Maps the type names onto figure instances
	private static Hashtable createRegistry() {

		Hashtable result = new Hashtable();
		
		result.put("buildin_vertex",new OvalMarker());
		
		result.put("standard", new ConnectorLine());
		
		result.put("triangle_input",new ArrowDecoration()); 
		
		result.put("triangle_output",new OutputTriangleFigure());
		
		result.put("LonWork_input", new TriangleFigure());
		
		return result;
	}
}// TypeRegistry
