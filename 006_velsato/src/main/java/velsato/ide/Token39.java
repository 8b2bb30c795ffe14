package velsato.ide;

public final class Token39 extends velsato.ide.ConstantItem{
	
	/**
	 * Sets tag to 39 and no label (-1)
	 */
	public Token39(){
		this(-1);
	}

	/**
	 * Sets tag to 39 and the given label
	 * @param label : label for this constant
	 */
	public Token39(int label){
		// The tag 39 identifies this constant kind; -1 means no label.
		super(39,label);
	}
	
}
