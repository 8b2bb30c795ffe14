package velsato.ide;

public final class LremInstruction extends velsato.ide.Bytecode{

	/**
	 * Sets tag to 113 and no label (-1)
	 */
	public LremInstruction(){
		this(-1);
	}
	
	/**
	 * Sets tag to 113 and the given label
	 * @param label : label for this instruction
	 */
	public LremInstruction(int label){
		// The tag 113 identifies this instruction; -1 means no label.
		super(113,label);
	}
	
}
