package velsato.ide;

public abstract class PoolIndexInstruction extends Bytecode {

	public int valueIndex;

	public Constant value;

	public PoolIndexInstruction(final int type, final int index, final int valueIndex) {
		super(type, index);
		this.valueIndex = valueIndex;
	}

	@Override
	public final void resolve(final ConstantPool pool, final Code code) {
		// Turns the stored index into an object. The pool entry there must be an Constant, or a
		// ClassCastException is thrown.
		this.value = (Constant) pool.get(this.valueIndex);
	}

	@Override
	public final void write(final ConstantPool pool) {
		// Re-reads the index from the pool, so it stays correct if entries moved since resolve.
		this.valueIndex = pool.getIndex(this.value);
	}
    
    @Override
    public int getSize() {
        return 3;
    }
}
