package velsato.ide;

public final class CaloadInstruction extends Bytecode {
	
	public CaloadInstruction() {
		
		// With no argument, index -1 is passed on.
		this(-1);
	}
	
	public CaloadInstruction(final int index) {
		
		super(52, index);
	}
}
