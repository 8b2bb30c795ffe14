package velsato.tools.FontEdit;

/**
 * Plain holder for the properties of a typed entry.
 */
public final class TypeInfo
{
	/**
	 * These are public fields with no checks, so any of them may be null.
	 */
	public String name;
	public String label;
    public LocalizedStrings kind;
    public String description;
    
	/**
	 * Flags default to 0.
	 */
	public int flags;
    
    static
    {
        String[] flagNames = { "boolean", "int",  "String", "MacAdress", "IPAdress" };
        int[] flagValues = { 1, 2, 3, 4, 5 };
        char[] modeChars = { 'r', 'w' };
        int[] modeValues = { 1, 2 };
    }
}
