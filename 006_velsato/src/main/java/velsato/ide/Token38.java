package velsato.ide;

public final class Token38 extends velsato.ide.ConstantItem{
	
	/**
	 * Sets tag to 38 and no label (-1)
	 */
	public Token38(){
		this(-1);
	}

	/**
	 * Sets tag to 38 and the given label
	 * @param label : label for this constant
	 */
	public Token38(int label){
		// The tag 38 identifies this constant kind; -1 means no label.
		super(38,label);
	}

}
