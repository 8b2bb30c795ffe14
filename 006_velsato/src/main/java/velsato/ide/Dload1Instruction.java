package velsato.ide;

public final class Dload1Instruction extends velsato.ide.Bytecode{
	
	/**
	 * Sets tag to 39 and no label (-1)
	 */
	public Dload1Instruction(){
		this(-1);
	}

	/**
	 * Sets tag to 39 and the given label
	 * @param label : label for this instruction
	 */
	public Dload1Instruction(int label){
		// The tag 39 identifies this instruction; -1 means no label.
		super(39,label);
	}
	
}
