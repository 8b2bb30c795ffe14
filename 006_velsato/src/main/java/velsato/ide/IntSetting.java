package velsato.ide;

/**
 * Named offset that is set once and resolved later, optionally relative to a
 * base offset.
 */
public final class IntSetting {
	/** Name of this setting. */
	public String name;
	/** Stored offset. */
	private int setting;
	/**
	 * Once set, the value is fixed: a second set throws and resolve succeeds.
	 */
	public boolean isSet = false;
	private boolean relative=true;

	/**
	 * Creates an unset setting with the given name.
	 * @param name the name of the setting
	 * @param parent not used
	 */
	public IntSetting(String name, ClassFile parent){
		this.name=name;
	}
	
	private IntSetting(){
	}

	/**
	 * Returns the stored offset, plus the given base if it was set as relative.
	 * @param parameter base offset
	 * @return the resolved offset
	 * @throws LabelException if no value is set
	 */
	public int resolve(int parameter)throws LabelException{
		// Resolving before set throws.
		if(!isSet)
			throw new LabelException();
		// Example: after set(8, true), resolve(100) gives 108; after set(8, false) it gives 8.
		if(relative)
			return setting + parameter;
		else
			return setting;
	}
	
	/**
	 * Sets value of this object and defines as resolved.
	 * @param setting : the offset
	 * @param isDirect : whether the offset is resolved relative to a base
	 * @throws LabelException : if {@link #isSet} is already true
	 */
	public void set(int setting,boolean isDirect)throws LabelException{
		if(isSet)
			throw new LabelException();
		this.setting=setting;
		this.isSet=true;
		this.relative=isDirect;
	}
}
