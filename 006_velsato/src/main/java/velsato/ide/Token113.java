package velsato.ide;

public final class Token113 extends velsato.ide.ConstantItem{

	/**
	 * Sets tag to 113 and no label (-1)
	 */
	public Token113(){
		this(-1);
	}
	
	/**
	 * Sets tag to 113 and the given label
	 * @param label : label for this constant
	 */
	public Token113(int label){
		// The tag 113 identifies this constant kind; -1 means no label.
		super(113,label);
	}
	
}
