package velsato.ide;

import java.util.HashMap;

/**
 * Maps editor names to editor classes. Lookup is case-sensitive.
 */
public final class EditorRegistry 
{
	/* static fields */
	
	private final static HashMap editorClasses = new HashMap();
	
	/* static inititalizer */
	
	static
	{
		editorClasses.put("java", JavaEditorView.class);
		editorClasses.put("HexEditor", HexEditorAdapter.class);
		editorClasses.put("TextEditor", TextEditorAdapter.class);
	}

	/* static methods */
	
	/**
	 * Return the editor class registered for the name.
	 * 
	 * @param editorName name of the editor
	 * @return the editor class, or null if none is registered
	 */
	
	public static Class findEditorClass(String editorName)
	{
		// Unknown names, including null, give null.
		return (Class)editorClasses.get(editorName);
	}
}
