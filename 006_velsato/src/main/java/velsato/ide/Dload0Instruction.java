package velsato.ide;

public final class Dload0Instruction extends velsato.ide.Bytecode{
	
	/**
	 * Sets tag to 38 and no label (-1)
	 */
	public Dload0Instruction(){
		this(-1);
	}

	/**
	 * Sets tag to 38 and the given label
	 * @param label : label for this instruction
	 */
	public Dload0Instruction(int label){
		// The tag 38 identifies this instruction; -1 means no label.
		super(38,label);
	}

}
