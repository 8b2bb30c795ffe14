package velsato.ide;

public final class InvokeInterfaceInstruction extends PoolIndexInstruction {
	
	public int count;
	
	public InvokeInterfaceInstruction(final int index, final int index1, final int count) {
		
		super(185, index, index1);
		
		this.count = count;
	}
	
	/**
	 * Get the bytecode size.
	 * 
	 * @return the bytecode size in bytes.
	 */
	@Override
	public int getSize() {
		
		// 5 bytes in total (1 + 2 + 2), whatever value count holds.
		return 1 + 2 + 2;
	}
}
