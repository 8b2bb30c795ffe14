package velsato.ide;

/**
 * Contains both the name and the descriptor of a symbol (data member,
 * method or whatever).
 */
public final class NameDescriptor {
    /**
     * The name of the symbol.
     */
    public final String name;

    /**
     * The descriptor of the symbol's type.
     */
    public final String descriptor;

    /** Additional information attached to the symbol. */
   public CompileState extra;

    /**
	 * Constructs a NameDescriptor with given values.
	 * 
	 * @param theName the name of it's symbol
	 * @param theDescriptor the type of it's symbol (internal descriptor)
	 */
	public NameDescriptor(String theName, String theDescriptor) {
		super();

		// Name and descriptor are fixed here; extra starts null and may be set later.
		name = theName;
		descriptor = theDescriptor;
    }
}
