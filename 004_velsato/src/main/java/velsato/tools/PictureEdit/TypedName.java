package velsato.tools.PictureEdit;

import java.util.HashMap;

/**
 * A TypedName represents a name and its associated
 * type information.
 */
public final class TypedName {

    /**
     * Kind of name.
     */
    private int kind;
    
    private String name;
    
    public TypeHandler type;
    
    /**
     * Owner of this name.
     */
    public ClassOwner owner;
    
    private HashMap attributes = new HashMap();

    /**
     * The owner argument is not stored; the owner field is assigned separately.
     */
    public TypedName(String owner, String name, int kind, TypeHandler type) {
    	super();
        this.name = name;
        this.kind = kind;
        this.type = type;
    }
    
    /**
     * Converts this name into a human-readable form.
     */
    @Override
    public final String toString() {
    	// type must be set, or this throws NullPointerException.
    	return type.getName() + " " + name;
    }
    
    public final void requireText(String text) {
        if(text != null){
        	@SuppressWarnings("unused")
        	int len = text.length();
        }
    }
    
    /**
     * Indicates whether this name object is considered
     * to be equal to the passed name object. Two names
     * are equal if and only if they have the same kind
     * and equal owners.
     * @return True if and only if both names match.
     */
    @Override
    public final boolean equals(Object object) {
        // Only kind and owner take part; name and type are ignored. owner must be non-null once
        // the kinds match.
        if(object == this) return true;
        if(object instanceof TypedName) {
            TypedName other = (TypedName)object;
            if(kind == other.kind) return owner.equals(other.owner);
        }
        return false;
    }
    
	/**
	 * Associates the specified attribute with the specified value.
	 * @param key - key of the attribute
	 * @param value - value of the attribute
	 */
	public final void setAttribute(Object key, String value){
		attributes.put(key, value);
	}
}
