package velsato.ide;

public final class LookupSwitchInstruction extends SwitchBytecode
{
	public int[] keys;

	public LookupSwitchInstruction(int alignment, int value)
	{
		super(171, alignment, value);
	}

	@Override
	public final void resolve(ConstantPool pool, Code methodDeclaration)
	{
		// offsets must be set; each offset is replaced by the element found at that position.
		int size = this.offsets.length;
		// The entries array is reused when its length already matches.
		if ((null == this.entries) || (this.entries.length != size))
		{
			this.entries = new Bytecode[size];
		}

		for (int i = 0; i < size; i++)
		{
			this.entries[i] = methodDeclaration.getByPosition(this.offsets[i]);
		}

		this.next = methodDeclaration.getByPosition(this.targetIndex);
	}

	@Override
	public final void write(ConstantPool pool)
	{
		// This is the inverse of resolve: every entry and the default entry must be non-null, and
		// each contributes its index.
		int size = this.entries.length;
		if (null == this.offsets)
		{
			this.offsets = new int[this.entries.length];
		}

		for (int i = 0; i < size; i++)
		{
			this.offsets[i] = this.entries[i].index;
		}

		this.targetIndex = this.next.index;
	}

	@Override
	public final int getSize()
	{
		// The size is one byte, the padding, two 4-byte values, then 8 bytes per keys element;
		// padding 2 with 3 elements gives 35. keys must be non-null.
		int i = 1 + getPadding() + 4 + 4;
		i += this.keys.length * 8;

		return i;
	}
}
